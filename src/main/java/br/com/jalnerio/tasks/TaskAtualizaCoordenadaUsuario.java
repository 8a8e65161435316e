/*
 * Sends the stored user code and the two coordinate strings to the
 * SERVICO_ATUALIZA_COORDENADA_USUARIO service in the background, then tells the IComunicacaoGeral
 * listener whether the server accepted them. No progress dialog is shown, so the screen stays
 * usable while the request runs. doInBackground leaves its outcome in the return value and
 * sMensagem. onPostExecute turns these into a single listener call.
 */
package br.com.jalnerio.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

import br.com.jalnerio.R;
import br.com.jalnerio.base.IComunicacaoGeral;
import br.com.jalnerio.model.ObjetoResposta;
import br.com.jalnerio.util.Apoio;
import br.com.jalnerio.util.Comunicacao;

import java.util.HashMap;
import java.util.Map;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class TaskAtualizaCoordenadaUsuario extends AsyncTask<Void, Boolean, Boolean>
{
    private Context context;
    private String sMensagem;
    private IComunicacaoGeral comunicacaoGeral;
    private AlertDialog alertDialog;
    /**
     * The coordinates are kept and sent as the strings the caller passed; no parsing or range
     * check happens here.
     */
    private String sDsLatitude;
    private String sDsLongitude;

    public TaskAtualizaCoordenadaUsuario(Context context, IComunicacaoGeral comunicacaoGeral, String sDsLatitude, String sDsLongitude)
    {
        this.context = null;
        this.sMensagem = "";
        this.comunicacaoGeral = null;
        this.alertDialog = null;
        this.sDsLatitude = "";
        this.sDsLongitude = "";

        this.context = context;
        this.comunicacaoGeral = comunicacaoGeral;
        this.sDsLatitude = sDsLatitude;
        this.sDsLongitude = sDsLongitude;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
        boolean bRetorno = false;
        try
        {
            //Gera o erro de conexao caso não tenha a internet
            Apoio.verificaErroConexaoInternet(context);

            Map<String, Object> mapDados = new HashMap<>();

            // The user code is read from stored user settings when the background step runs, not
            // passed in by the caller.
            mapDados.put("CD_USUARIO",  Apoio.retornaConfigValorLongUsuario(context, "CD_USUARIO"));
            mapDados.put("DS_LATITUDE",  this.sDsLatitude);
            mapDados.put("DS_LONGITUDE",  this.sDsLongitude);

            ObjetoResposta resposta = Comunicacao.chamaServico(Comunicacao.URL_CONEXAO_SERVIDOR + Comunicacao.SERVICO_ATUALIZA_COORDENADA_USUARIO,
                                                               "POST",
                                                               Apoio.montaObjetoEnvioJSON(mapDados),
                                                               10,
                                                               "application/json",
                                                               true, true, true, true);
            // Only a positive iCodigo is success; otherwise the server's message is kept for the
            // listener.
            if (resposta.iCodigo > 0)
            {
                bRetorno = true;
            }
            else
            {
                this.sMensagem = resposta.sMensagem;
            }
        }
        catch (Exception ex)
        {
            // A missing connection or any other exception is logged and turned into a message,
            // which leaves the result false.
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
            this.sMensagem = Apoio.getMsgErr(context, ex);
        }

        return bRetorno;
    }

    @Override
    protected void onPostExecute(Boolean resultado)
    {
        super.onPostExecute(resultado);

        try
        {
            if (resultado)
            {
                // On success the payload is just true. On failure it is the message String, so
                // listeners must check the boolean before using the payload.
                this.comunicacaoGeral.comunicaGeral(this.getClass(), 0, true, true);
            }
            else
            {
                this.comunicacaoGeral.comunicaGeral(this.getClass(), 0, false, this.sMensagem);
            }
        }
        catch (Exception ex)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
            // If the listener itself throws, the error is logged and shown to the user in an alert
            // dialog on the UI thread instead of propagating.
            DialogAlerta.show(context, Apoio.getMsgErr(getClass(), ex), context.getString(R.string.atencao), context.getString(R.string.ok));
        }
    }
}
