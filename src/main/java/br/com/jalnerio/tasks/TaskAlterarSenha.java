/*
 * Asks the server to change a user's password on a background thread and reports the outcome
 * through an IComunicacaoGeral callback. onPreExecute shows a progress dialog, doInBackground
 * packs the user object with the current and new passwords and posts them, and onPostExecute
 * passes the result flag and sMensagem to the callback before hiding the dialog. The task must be
 * executed from the UI thread.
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

import java.util.HashMap;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class TaskAlterarSenha extends AsyncTask<Void, Boolean, Boolean> {
    private Context context = null;
    private String sMensagem = "";
    private IComunicacaoGeral comunicacaoGeral = null;
    private AlertDialog alertDialog = null;
    private Usuarios usuarios = null;
    private String sSenha = "";
    private String sSenhaNova = "";

    public TaskAlterarSenha(Context context, IComunicacaoGeral comunicacaoGeral,
                            Usuarios usuarios, String sSenha, String sSenhaNova) {
        this.context = context;
        this.comunicacaoGeral = comunicacaoGeral;
        this.usuarios = usuarios;
        this.sSenha = sSenha;
        this.sSenhaNova = sSenhaNova;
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

            // The current and new passwords travel alongside the whole Usuarios object under
            // separate keys in the same request.
            HashMap<String, Object> mapParam = new HashMap<>();
            mapParam.put("USUARIO", usuarios);
            mapParam.put("SENHA_ATUAL", sSenha);
            mapParam.put("NOVA_SENHA", sSenhaNova);


            ObjetoResposta resposta = Comunicacao.chamaServico(Comunicacao.URL_CONEXAO_SERVIDOR + Comunicacao.SERVICO_ALTERAR_SENHA, "POST", Apoio.montaObjetoEnvioJSON(mapParam) ,10, "application/json" , true, true, true, true);

            // A positive iCodigo plus a true Boolean in sObjeto means success; a positive code
            // with false gives false with an empty message, and a code of 0 or below forwards the
            // server's text.
            if (resposta.iCodigo > 0) {
                Boolean objRetorno = Apoio.criaGsonPadrao().fromJson(resposta.sObjeto, Boolean.class);
                bRetorno = objRetorno.booleanValue();
            } else {
                sMensagem = resposta.sMensagem;
            }
        } catch (Exception e){
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
            // Any exception, including one from the connection check, leaves bRetorno false and
            // sets sMensagem to Apoio's error text.
            sMensagem = Apoio.getMsgErr(context, e);
        }
        return bRetorno;
    }

    @Override
    protected void onPostExecute(Boolean bRetorno) {
        super.onPostExecute(bRetorno);
        try{
            // On success sMensagem is still the initial empty string, so the callback should rely
            // on the flag.
            comunicacaoGeral.comunicaGeral(getClass(), 0, bRetorno, sMensagem);
        }catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e) ,Apoio.getPathLogsSDCard(context),Apoio.getArqErr());
            DialogAlerta.show(context, Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao), context.getString(R.string.ok));
        }finally {
            // Hides the dialog even when the callback throws.
            Apoio.escondeProgressBar(alertDialog);
        }
    }
}
