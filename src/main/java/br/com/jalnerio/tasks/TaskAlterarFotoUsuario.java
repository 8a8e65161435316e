/*
 * Posts the given Usuarios object to the photo-change service on a background thread and reports
 * the outcome through an IComunicacaoGeral callback. A progress dialog is shown in onPreExecute,
 * the request runs in doInBackground, and onPostExecute passes the result flag and sMensagem to
 * the callback before hiding the dialog; the task must be executed from the UI thread.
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

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class TaskAlterarFotoUsuario extends AsyncTask<Void, Boolean, Boolean> {
    private Context context = null;
    private String sMensagem = "";
    private IComunicacaoGeral comunicacaoGeral = null;
    private AlertDialog alertDialog = null;
    private Usuarios usuarios = null;


    public TaskAlterarFotoUsuario(Context context, IComunicacaoGeral comunicacaoGeral,
                                 Usuarios usuarios) {
        this.context = context;
        this.comunicacaoGeral = comunicacaoGeral;
        this.usuarios = usuarios;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        alertDialog = Apoio.criarProgressBar(context);
        alertDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean bRetorno = false;
        try{
            Apoio.verificaErroConexaoInternet(context);

            // Only the Usuarios object is sent here; unlike the paid-announcement task, no user
            // code is looked up separately.
            ObjetoResposta resposta = Comunicacao.chamaServico(Comunicacao.URL_CONEXAO_SERVIDOR + Comunicacao.SERVICO_ALTERAR_FOTO_USUARIO, "POST", Apoio.montaObjetoEnvioJSON(usuarios) ,10, "application/json" , false, false, true, true);

            // Success needs both a positive iCodigo and a true Boolean in sObjeto; a positive code
            // with false yields false while sMensagem stays empty.
            if (resposta.iCodigo > 0) {
                Boolean objRetorno = Apoio.criaGsonPadrao().fromJson(resposta.sObjeto, Boolean.class);
                bRetorno = objRetorno.booleanValue();
           } else {
                sMensagem = resposta.sMensagem;
            }
        } catch (Exception e){
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
            sMensagem = Apoio.getMsgErr(context, e);
        }
        return bRetorno;
    }

    @Override
    protected void onPostExecute(Boolean bRetorno) {
        super.onPostExecute(bRetorno);
        try{
            // Flag and message go to the callback in every case, so on success the message is the
            // initial empty string.
            comunicacaoGeral.comunicaGeral(getClass(), 0, bRetorno, sMensagem);

        }catch(Exception e){
            LogTrace.escreve(Oblevex.localErro(getClass(), e) ,Apoio.getPathLogsSDCard(context),Apoio.getArqErr());
            DialogAlerta.show(context, Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao), context.getString(R.string.ok));
        }finally {
            // Hides the dialog even when the callback throws.
            Apoio.escondeProgressBar(alertDialog);
        }
    }
}
