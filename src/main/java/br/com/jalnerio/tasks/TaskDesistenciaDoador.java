/*
 * Tells the server that the donor is withdrawing from an ad. It sends the ad id together with the
 * user id from stored configuration, and reports success or an error message to an
 * IComunicacaoGeral listener. A progress dialog is shown first, the POST runs on a worker thread,
 * and the callback and dismissal run on the UI thread.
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

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class TaskDesistenciaDoador extends AsyncTask<Void, Boolean, Boolean> {

    private Context context = null;
    private String sMensagem = "";
    private IComunicacaoGeral comunicacaoGeral = null;
    private AlertDialog alertDialog = null;
    /**
     * The only input passed in; the user id is read when the request is built.
     */
    private long lCdAnuncio = 0;

    public TaskDesistenciaDoador(Context context, IComunicacaoGeral comunicacaoGeral, long lCdAnuncio) {
        this.context = context;
        this.comunicacaoGeral = comunicacaoGeral;
        this.lCdAnuncio = lCdAnuncio;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.alertDialog = Apoio.criarProgressBar(this.context);
        this.alertDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean bResultado = false;

        try {
            Apoio.verificaErroConexaoInternet(this.context);
            HashMap<String, Object> hashMapVars = new HashMap<String, Object>();
            hashMapVars.put("CD_ANUNCIO", this.lCdAnuncio);
            // Read on the worker thread from stored configuration under CD_USUARIO, so it holds
            // the value stored when the task runs, not when it was created.
            hashMapVars.put("CD_USUARIO", Apoio.retornaConfigValorLongUsuario(this.context, "CD_USUARIO"));
            ObjetoResposta objetoResposta = Comunicacao.chamaServico(Comunicacao.URL_CONEXAO_SERVIDOR + Comunicacao.SERVICO_DESISTENCIA_DOADOR,
                    "POST", Apoio.montaObjetoEnvioJSON(hashMapVars), 10, "application/json", true, true, true, true);
            // No response payload is parsed here; a positive code alone marks success.
            if (objetoResposta.iCodigo > 0) {
                bResultado = true;
            } else {
                this.sMensagem = objetoResposta.sMensagem;
            }
        } catch (Exception ex) {
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogsSDCard(this.context), Apoio.getArqErr());
            this.sMensagem = Apoio.getMsgErr(this.context, ex);
        }

        return bResultado;
    }

    @Override
    protected void onPostExecute(Boolean bResultado) {
        super.onPostExecute(bResultado);

        try {
            // The listener always receives sMensagem. On success it still holds its initializer,
            // so success must be judged from bResultado.
            this.comunicacaoGeral.comunicaGeral(getClass(), 0, bResultado, this.sMensagem);
        } catch (Exception ex) {
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogsSDCard(this.context), Apoio.getArqErr());
            // Reached only if the listener throws; the error is logged and shown in an alert.
            DialogAlerta.show(this.context, Apoio.getMsgErr(getClass(), ex), this.context.getString(R.string.atencao), this.context.getString(R.string.ok));
        } finally {
            // Hides the dialog even when the callback fails.
            Apoio.escondeProgressBar(this.alertDialog);
        }
    }
}
