/*
 * Fetches one user's data from the server on a background thread while a progress dialog covers
 * the screen, then hands the result to the caller through IComunicacaoGeral. onPreExecute shows
 * the dialog. doInBackground calls the service and leaves either the parsed Usuarios or an error
 * text in a field. onPostExecute runs on the UI thread, reads whichever field was set and reports
 * success or failure through the same callback. The dialog is hidden in the finally block even
 * when the callback throws.
 */
package br.com.jalnerio.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

import br.com.jalnerio.R;
import br.com.jalnerio.base.IComunicacaoGeral;
import br.com.jalnerio.model.ObjetoResposta;
import br.com.jalnerio.model.Usuarios;
import br.com.jalnerio.util.Apoio;
import br.com.jalnerio.util.Comunicacao;

import com.google.gson.Gson;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class TaskObtemDadosUsuario extends AsyncTask<Void, Boolean, Boolean> {
    private long lCdUsuario = 0;
    private Context context = null;
    private String sMensagem = "";
    private IComunicacaoGeral comunicacaoGeral = null;
    private AlertDialog alertDialog = null;
    /**
     * Set only when the response code is positive, and read only when doInBackground returned
     * true.
     */
    private Usuarios usuarios = null;

    public TaskObtemDadosUsuario(Context context, IComunicacaoGeral comunicacaoGeral, long lCdUsuario) {
        this.context = context;
        this.comunicacaoGeral = comunicacaoGeral;
        this.lCdUsuario = lCdUsuario;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        alertDialog = Apoio.criarProgressBar(context);
        alertDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Stays false on any exception or a non-positive code, so onPostExecute takes the failure
        // branch and reports sMensagem.
        boolean bRetorno = false;
        try {
            Apoio.verificaErroConexaoInternet(context);
            // The bare user id is serialized as the request body, while the sibling tasks wrap
            // their parameters in a map.
            ObjetoResposta objetoResposta = Comunicacao.chamaServico(Comunicacao.URL_CONEXAO_SERVIDOR + Comunicacao.SERVICO_DADOS_USUARIO,
                    "POST", Apoio.montaObjetoEnvioJSON(lCdUsuario), 10, "application/json", true, true, true, true);
            // A code above zero means success; zero or negative keeps the server's own message for
            // the listener.
            if(objetoResposta.iCodigo > 0){
                Gson gson = Apoio.criaGsonPadrao();
                usuarios = gson.fromJson(objetoResposta.sObjeto, Usuarios.class);
                bRetorno = true;
            } else {
                sMensagem = objetoResposta.sMensagem;
            }
        } catch (Exception e){
            // The connection check and the call both throw into here, so every failure is logged
            // and turned into a readable message.
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
            sMensagem = Apoio.getMsgErr(context, e);
        }

        return bRetorno;
    }

    @Override
    protected void onPostExecute(Boolean bRetorno) {
        super.onPostExecute(bRetorno);
        try{
            if(bRetorno){
                // Listeners tell tasks apart by class. The last argument is a Usuarios on success
                // and a String on failure, so a receiver must cast according to the flag.
                comunicacaoGeral.comunicaGeral(getClass(), 0, true, usuarios);
            } else {
                comunicacaoGeral.comunicaGeral(getClass(), 0, false, sMensagem);
            }

        } catch (Exception e){
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
            DialogAlerta.show(context, Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao), context.getString(R.string.ok));
        } finally {
            Apoio.escondeProgressBar(alertDialog);
        }
    }
}
