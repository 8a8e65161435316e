/*
 * Fetches a list of UsuariosConversas from the server for one advert and a pair of user codes, and
 * hands it to an IComunicacaoGeral callback. The request runs on a background thread while a
 * progress dialog is shown. doInBackground fills either arrUsuarioConversas or sMensagem.
 * onPostExecute then reads the one chosen by the boolean result on the UI thread, so the fields
 * carry the outcome from the worker thread to the UI thread.
 */
package br.com.jalnerio.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

import br.com.jalnerio.R;
import br.com.jalnerio.base.IComunicacaoGeral;
import br.com.jalnerio.model.ObjetoResposta;
import br.com.jalnerio.model.UsuariosConversas;
import br.com.jalnerio.util.Apoio;
import br.com.jalnerio.util.Comunicacao;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class TaskObtemUsuarioConversa extends AsyncTask<Void, Boolean, Boolean> {
    private long lCdAnuncio = 0;
    private long lCdUsuarioOrigem = 0;
    private long lCdUsuarioDestino = 0;
    private Context context = null;
    private String sMensagem = "";
    private IComunicacaoGeral comunicacaoGeral = null;
    private ArrayList<UsuariosConversas> arrUsuarioConversas = null;
    private AlertDialog alertDialog = null;

    public TaskObtemUsuarioConversa(Context context, IComunicacaoGeral comunicacaoGeral, long lCdAnuncio, long lCdUsuarioOrigem, long lCdUsuarioDestino) {
        this.context = context;
        this.comunicacaoGeral = comunicacaoGeral;
        this.lCdAnuncio = lCdAnuncio;
        this.lCdUsuarioOrigem = lCdUsuarioOrigem;
        this.lCdUsuarioDestino = lCdUsuarioDestino;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // This runs on the UI thread before doInBackground starts, and the dialog is kept in a
        // field so onPostExecute can dismiss it.
        alertDialog = Apoio.criarProgressBar(context);
        alertDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean bRetorno = false;

        try {
            // Any exception from this check, the service call or the parsing is logged by the
            // catch below and turned into sMensagem, which leaves bRetorno false.
            Apoio.verificaErroConexaoInternet(context);

            HashMap<String, Object> map = new HashMap<>();

            map.put("CD_ANUNCIO", lCdAnuncio);
            map.put("CD_USUARIO_ORIGEM", lCdUsuarioOrigem);
            map.put("CD_USUARIO_DESTINO", lCdUsuarioDestino);

            ObjetoResposta objResposta = Comunicacao.chamaServico(Comunicacao.URL_CONEXAO_SERVIDOR + Comunicacao.SERVICO_OBTEM_CONVERSA_USUARIO, "POST", Apoio.montaObjetoEnvioJSON(map), 10, "application/json", true, true, true, true);

            // Only a positive iCodigo counts as success; zero or a negative value passes the
            // server's own message on instead.
            if (objResposta.iCodigo > 0) {

                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // UsuariosConversas objects rather than untyped maps.
                arrUsuarioConversas = Apoio.criaGsonPadrao().fromJson(objResposta.sObjeto, new TypeToken<ArrayList<UsuariosConversas>>() {
                }.getType());
                bRetorno = true;

            } else {

                sMensagem = objResposta.sMensagem;

            }
        } catch (Exception e) {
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

                // Both branches pass this class and code 0. The payload is the parsed list on
                // success and the message text on failure.
                comunicacaoGeral.comunicaGeral(getClass(), 0, true, arrUsuarioConversas);

            } else {

                comunicacaoGeral.comunicaGeral(getClass(), 0, false, sMensagem);

            }
        } catch (Exception e) {
            // An exception thrown by the callback itself is logged and shown in an alert, so it
            // does not escape onPostExecute.
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
            DialogAlerta.show(context, Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao), context.getString(R.string.ok));
        } finally {

            // This sits in finally so the progress dialog is dismissed even when the callback
            // throws.
            Apoio.escondeProgressBar(alertDialog);
        }
    }
}
