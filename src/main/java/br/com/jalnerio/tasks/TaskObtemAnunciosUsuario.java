/*
 * Fetches a list of ObtemAnunciosUsuarioRetorno from SERVICO_OBTEM_ANUNCIO_USUARIO and delivers it
 * to an IComunicacaoGeral listener. The request is an ObtemAnuncios object built by the caller. A
 * progress dialog is shown before the background POST and hidden after it. In between,
 * doInBackground parses a positive reply into arrAnunciosUsuarioRetorno or keeps the server's
 * message.
 */
package br.com.jalnerio.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

import br.com.jalnerio.R;
import br.com.jalnerio.base.IComunicacaoGeral;
import br.com.jalnerio.model.ObjetoResposta;
import br.com.jalnerio.model.ObtemAnuncios;
import br.com.jalnerio.model.ObtemAnunciosUsuarioRetorno;
import br.com.jalnerio.util.Apoio;
import br.com.jalnerio.util.Comunicacao;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class TaskObtemAnunciosUsuario extends AsyncTask<Void, Boolean, Boolean> {
    private long lCdUsuario = 0;
    private Context context = null;
    private String sMensagem = "";
    private IComunicacaoGeral comunicacaoGeral = null;
    private AlertDialog alertDialog = null;
    /**
     * Null until a positive reply has been parsed.
     */
    private ArrayList<ObtemAnunciosUsuarioRetorno> arrAnunciosUsuarioRetorno = null;
    /**
     * Request body supplied by the caller; it is serialized as a whole, so whatever fields it
     * carries are what the server receives.
     */
    private ObtemAnuncios obtemAnuncios = null;

    public TaskObtemAnunciosUsuario(Context _context, IComunicacaoGeral _comunicacaoGeral, ObtemAnuncios _obtemAnuncios) {
        context = _context;
        comunicacaoGeral = _comunicacaoGeral;
        obtemAnuncios = _obtemAnuncios;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        alertDialog = Apoio.criarProgressBar(context);
        alertDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {

        boolean bRetorno = false;

        try {
            Apoio.verificaErroConexaoInternet(context);

            // Unlike the other tasks, no HashMap is built here: obtemAnuncios itself is passed to
            // montaObjetoEnvioJSON as the body.
            ObjetoResposta objetoResposta = Comunicacao.chamaServico(
                    Comunicacao.URL_CONEXAO_SERVIDOR + Comunicacao.SERVICO_OBTEM_ANUNCIO_USUARIO,
                    "POST",
                    Apoio.montaObjetoEnvioJSON(obtemAnuncios),
                    10,
                    "application/json",
                    true,
                    true,
                    true,
                    true);

            if( objetoResposta.iCodigo > 0 ) {
                Gson gson = Apoio.criaGsonPadrao();
                // The TypeToken subclass keeps ArrayList<ObtemAnunciosUsuarioRetorno> at runtime,
                // so Gson builds typed elements instead of generic maps.
                Type listType = new TypeToken<ArrayList<ObtemAnunciosUsuarioRetorno>>() { }.getType();
                arrAnunciosUsuarioRetorno = gson.fromJson(objetoResposta.sObjeto, listType);
                bRetorno = true;
            } else
                sMensagem = objetoResposta.sMensagem;
        } catch (Exception e) {
            // Any exception is logged and becomes the failure message, and the method still
            // returns false.
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
            sMensagem = Apoio.getMsgErr(context, e);
        }

        return bRetorno;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        try {

            // Delivers the list with true, or sMensagem with false, tagged with this class.
            if (aBoolean)
                comunicacaoGeral.comunicaGeral(this.getClass(), 0, true, arrAnunciosUsuarioRetorno);
            else
                comunicacaoGeral.comunicaGeral(this.getClass(), 0, false, sMensagem);

        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
            DialogAlerta.show(context, Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao), context.getString(R.string.ok));
        } finally {
            // Ensures the dialog is hidden even if the listener throws.
            Apoio.escondeProgressBar(alertDialog);
        }
    }
}
