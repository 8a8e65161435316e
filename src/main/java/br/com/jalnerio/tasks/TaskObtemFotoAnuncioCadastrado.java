/*
 * Downloads one stored ad photo entry, picked by lCdAnuncioFoto and iFlVideo, and returns its
 * content to the listener as a String. The progress dialog is optional. bDetalhes decides both
 * whether onPreExecute creates and shows it and whether onPostExecute dismisses it, so the two
 * checks must stay in step. doInBackground posts both ids as one JSON map and keeps either the
 * decoded string or the error text in a field. onPostExecute then reports that field through
 * comunicaGeral.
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

public class TaskObtemFotoAnuncioCadastrado extends AsyncTask<Void, Boolean, Boolean> {

    private Context context = null;
    private String sMensagem = "";
    private IComunicacaoGeral comunicacaoGeral = null;
    private long lCdAnuncioFoto = 0;
    private short iFlVideo = 0;
    /**
     * Null whenever bDetalhes is false, so every use sits behind that flag.
     */
    private AlertDialog alertDialog = null;
    /**
     * Filled only on success; stays empty when the request fails.
     */
    private String sImagemBase64 = "";
    private boolean bDetalhes = false;

    public TaskObtemFotoAnuncioCadastrado(Context context, IComunicacaoGeral comunicacaoGeral, long lCdAnuncioFoto, short iFlVideo , boolean bDetalhes) {
        this.context = context;
        this.comunicacaoGeral = comunicacaoGeral;
        this.lCdAnuncioFoto = lCdAnuncioFoto;
        this.iFlVideo = iFlVideo;
        this.bDetalhes = bDetalhes;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(bDetalhes){
            alertDialog = Apoio.criarProgressBar(context);
            alertDialog.show();
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean bRetorno = false;
        try {
            Apoio.verificaErroConexaoInternet(context);
            // Both ids go into one map that montaObjetoEnvioJSON turns into the request body; the
            // short iFlVideo is boxed as a Short.
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("CD_ANUNCIO_FOTO", lCdAnuncioFoto);
            hashMap.put("FL_VIDEO", iFlVideo);
            ObjetoResposta objetoResposta = Comunicacao.chamaServico(Comunicacao.URL_CONEXAO_SERVIDOR + Comunicacao.SERVICO_OBTEM_ANUNCIO_FOTO_JSON,
                    "POST", Apoio.montaObjetoEnvioJSON(hashMap), 10, "application/json", true, true, true, true);

            // A non-positive code keeps the server's message and leaves sImagemBase64 empty.
            if(objetoResposta.iCodigo > 0){
                // sObjeto carries a JSON string literal, so Gson is used to unquote and unescape
                // it instead of passing sObjeto on as it is.
                sImagemBase64 = Apoio.criaGsonPadrao().fromJson(objetoResposta.sObjeto, String.class);
                bRetorno = true;
            } else {
                sMensagem = objetoResposta.sMensagem;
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
           // bRetorno is never null, because doInBackground returns a primitive, so the unboxing
           // here cannot throw.
           if(bRetorno){
               comunicacaoGeral.comunicaGeral(getClass(), 0, true, sImagemBase64);
           } else {
               comunicacaoGeral.comunicaGeral(getClass(), 0, false, sMensagem);
           }
        } catch (Exception e){
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
            DialogAlerta.show(context, Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao), context.getString(R.string.ok));
        } finally {
            // Same flag as in onPreExecute; without this check dismiss would be called on a null
            // dialog when bDetalhes is false. This task calls dismiss directly instead of
            // Apoio.escondeProgressBar.
            if(bDetalhes){
                alertDialog.dismiss();
            }
       }
    }
}
