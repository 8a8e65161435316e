/*
 * Posts the sEmail string to the SERVICO_ESQUECI_SENHA service behind a progress dialog and
 * reports the outcome to the IComunicacaoGeral listener. Here the response body itself decides
 * success, because it is read as a JSON boolean. onPostExecute always sends sMensagem whatever the
 * result, and it hides the dialog in its finally block.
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

import com.google.gson.Gson;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class TaskBuscaEmailRecuperarSenha extends AsyncTask<Void, Boolean, Boolean>
{
    private String sEmail;
    private Context context;
    private String sMensagem;
    private IComunicacaoGeral comunicacaoGeral;
    private AlertDialog alertDialog;

    public TaskBuscaEmailRecuperarSenha(Context context, IComunicacaoGeral comunicacaoGeral, String sEmail)
    {
        this.sEmail = "";
        this.context = null;
        this.sMensagem = "";
        this.comunicacaoGeral = null;
        this.alertDialog = null;

        this.context = context;
        this.comunicacaoGeral = comunicacaoGeral;
        this.sEmail = sEmail;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        this.alertDialog = Apoio.criarProgressBar(context);
        this.alertDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
        boolean bRetorno = false;
        try
        {
            //Gera o erro de conexao caso não tenha a internet
            Apoio.verificaErroConexaoInternet(context);

            ObjetoResposta resposta = Comunicacao.chamaServico(Comunicacao.URL_CONEXAO_SERVIDOR + Comunicacao.SERVICO_ESQUECI_SENHA,
                                                               "POST",
                                                               Apoio.montaObjetoEnvioJSON(this.sEmail),
                                                               10,
                                                               "application/json",
                                                               true, true, true, true);
            if (resposta.iCodigo > 0)
            {
                Gson gson = Apoio.criaGsonPadrao();
                // Success needs both a positive iCodigo and a body that deserializes to true. For
                // example, code 1 with body false gives false with an empty sMensagem, since no
                // message is copied on this path.
                bRetorno = gson.fromJson(resposta.sObjeto, Boolean.class);
            }
            else
            {
                // Apart from an exception, this failure path is the only one that sets a message.
                this.sMensagem = resposta.sMensagem;
            }
        }
        catch (Exception ex)
        {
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
            // The payload is always the message String, which is empty after a success, so the
            // listener must decide from the boolean alone.
            this.comunicacaoGeral.comunicaGeral(this.getClass(), 0, resultado, this.sMensagem);
        }
        catch (Exception ex)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
            DialogAlerta.show(context, Apoio.getMsgErr(getClass(), ex), context.getString(R.string.atencao), context.getString(R.string.ok));
        }
        finally
        {
            // Runs whether or not the listener throws, so the dialog is always dismissed.
            Apoio.escondeProgressBar(this.alertDialog);
        }
    }
}
