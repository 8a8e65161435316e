/*
 * Loads the conversations across all of the logged-in user's ads and passes them to the listener,
 * following the same flow as the per-ad task but without an ad filter. The only request parameter
 * is the user id, read from stored configuration while the task runs. onPreExecute shows a
 * progress dialog. doInBackground fills either arrListaConversasGeral or sMensagem. onPostExecute
 * reports the matching one through comunicaGeral and hides the dialog in finally.
 */
package br.com.jalnerio.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

import br.com.jalnerio.R;
import br.com.jalnerio.base.IComunicacaoGeral;
import br.com.jalnerio.model.ListaConversasChatAnuncioGeral;
import br.com.jalnerio.model.ObjetoResposta;
import br.com.jalnerio.util.Apoio;
import br.com.jalnerio.util.Comunicacao;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class TaskObtemMensagensAnuncioGeral extends AsyncTask<Void, Boolean, Boolean> {
    private long lCdAnuncio = 0;
    private Context context = null;
    private IComunicacaoGeral comunicacaoGeral = null;
    private AlertDialog alertDialog = null;
    String sMensagem = "";
    /**
     * Null until a positive response code has been parsed.
     */
    private ArrayList<ListaConversasChatAnuncioGeral> arrListaConversasGeral = null;

    public TaskObtemMensagensAnuncioGeral(Context context, IComunicacaoGeral comunicacaoGeral) {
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
            HashMap<String, Object> hashMap = new HashMap<String, Object>() ;
            // The user id is the sole key in the map, so the server receives no ad id for this
            // request.
            hashMap.put("CD_USUARIO", Apoio.retornaConfigValorLongUsuario(context, "CD_USUARIO"));
            ObjetoResposta objetoResposta = Comunicacao.chamaServico(Comunicacao.URL_CONEXAO_SERVIDOR + Comunicacao.SERVICO_OBTEM_MENSAGENS_ANUNCIO_GERAL,
                    "POST", Apoio.montaObjetoEnvioJSON(hashMap), 10, "application/json", true, true, true, true);
            // A code above zero is success; otherwise the server's message is kept for the failure
            // callback.
            if(objetoResposta.iCodigo > 0){
                Gson gson= Apoio.criaGsonPadrao();
                // The TypeToken keeps ListaConversasChatAnuncioGeral as the element type, which a
                // raw class literal would lose through erasure.
                arrListaConversasGeral = gson.fromJson(objetoResposta.sObjeto, new TypeToken<ArrayList<ListaConversasChatAnuncioGeral>>(){}.getType());
                bRetorno = true;
            } else {
                sMensagem = objetoResposta.sMensagem;
            }
        } catch (Exception e){
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
            // Both the connection check and the service call land here; the message sent to the
            // listener comes from the exception rather than the server.
            sMensagem = Apoio.getMsgErr(context, e);
        }
        return bRetorno;
    }

    @Override
    protected void onPostExecute(Boolean bRetorno) {
        super.onPostExecute(bRetorno);
        try{
            if(bRetorno){
                // The listener receives the list on success and a String on failure, so it must
                // cast according to the flag.
                comunicacaoGeral.comunicaGeral(getClass(), 0, true, arrListaConversasGeral);
            } else {
                comunicacaoGeral.comunicaGeral(getClass(), 0, false, sMensagem);
            }
        } catch (Exception e){
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
            DialogAlerta.show(context, Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao), context.getString(R.string.ok));
        } finally {
            // Hides the dialog whether the callback succeeded or threw.
            Apoio.escondeProgressBar(alertDialog);
        }
    }
}
