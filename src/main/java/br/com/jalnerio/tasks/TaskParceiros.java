/*
 * Loads the list of Parceiros from the server and delivers it to an IComunicacaoGeral callback. It
 * follows a fixed order: show a progress dialog, call the service on a background thread, then
 * report on the UI thread and hide the dialog. Success depends only on a positive iCodigo. On
 * failure the callback gets either the server's message or the text built from a caught exception.
 */
package br.com.jalnerio.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

import br.com.jalnerio.R;
import br.com.jalnerio.base.IComunicacaoGeral;
import br.com.jalnerio.model.ObjetoResposta;
import br.com.jalnerio.model.Parceiros;
import br.com.jalnerio.util.Apoio;
import br.com.jalnerio.util.Comunicacao;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class TaskParceiros extends AsyncTask<Void, Boolean, Boolean> {
    private Context context = null;
    private String sMensagem = "";
    private IComunicacaoGeral comunicacaoGeral = null;
    private AlertDialog alertDialog = null;

    private ArrayList<Parceiros> arrParceirosRetorno = null;

    public TaskParceiros(Context context, IComunicacaoGeral comunicacaoGeral) {
        this.context = context;
        this.comunicacaoGeral = comunicacaoGeral;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        alertDialog = Apoio.criarProgressBar(context);
        alertDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean bRetorno = false;

        try {
            Apoio.verificaErroConexaoInternet(context);

            // No parameter map is built for this service; null is passed to montaObjetoEnvioJSON
            // as the body source.
            ObjetoResposta objResposta = Comunicacao.chamaServico(Comunicacao.URL_CONEXAO_SERVIDOR + Comunicacao.SERVICO_PARCEIROS, "POST", Apoio.montaObjetoEnvioJSON(null), 10, "application/json", true, true, true, true);

            if (objResposta.iCodigo > 0) {
                // The TypeToken keeps the Parceiros element type so the list holds typed objects,
                // not generic maps.
                arrParceirosRetorno = Apoio.criaGsonPadrao().fromJson(objResposta.sObjeto, new TypeToken<ArrayList<Parceiros>>() {
                }.getType());

                bRetorno = true;
            } else {
                sMensagem = objResposta.sMensagem;
            }
        } catch (Exception e) {
            // Failures from the connection check, the call or the parsing all end here. bRetorno
            // stays false and the callback receives this message instead of the list.
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
            sMensagem = Apoio.getMsgErr(context, e);
        }

        return bRetorno;
    }

    @Override
    protected void onPostExecute(Boolean valor) {
        super.onPostExecute(valor);

        try {
            if (valor) {
                // If the response parsed, this list is what the callback receives, along with the
                // class, code 0 and true.
                comunicacaoGeral.comunicaGeral(getClass(), 0, true, arrParceirosRetorno);
            } else {
                comunicacaoGeral.comunicaGeral(getClass(), 0, false, sMensagem);
            }
        } catch (Exception e) {
            // An exception thrown inside the callback is logged and shown to the user instead of
            // propagating.
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
            DialogAlerta.show(context, Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao), context.getString(R.string.ok));
        } finally {
            // The dialog is hidden whether the callback succeeds or throws.
            Apoio.escondeProgressBar(alertDialog);
        }
    }
}
