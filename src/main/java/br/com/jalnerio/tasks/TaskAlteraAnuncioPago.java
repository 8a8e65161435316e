/*
 * Sends a paid-announcement change to the server on a background thread and reports back through
 * an IComunicacaoGeral callback. onPreExecute shows a progress dialog, doInBackground builds a
 * parameter map and posts it, and onPostExecute hands either the returned count or an error
 * message to the callback, then hides the dialog. Results pass between those steps through fields,
 * and the task must be executed from the UI thread.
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

public class TaskAlteraAnuncioPago extends AsyncTask<Void, Boolean, Boolean> {
    private Context context = null;
    private String sMensagem = "";
    private IComunicacaoGeral comunicacaoGeral = null;
    private AlertDialog alertDialog = null;
    private long lCdAnuncio = 0;
    private int iNrPlataforma = 0;
    private String sDsData = null;
    private short iFlGratuito = 0;
    private double fVlPlano = 0;
    /**
     * Set only when the server reports success; otherwise it stays 0.
     */
    private int iQuantidadeAdocoes = 0;
    private short iFlRenovacao = 0;
    private String sDsLatitude = "";
    private String sDsLongitude = "";

    public TaskAlteraAnuncioPago(Context context, IComunicacaoGeral comunicacaoGeral,
                                 long lCdAnuncio, int iNrPlataforma, String sDsData,
                                 short iFlGratuito, double fVlPlano, short iFlRenovacao,
                                 String sDsLatitude, String sDsLongitude) {
        this.context = context;
        this.comunicacaoGeral = comunicacaoGeral;
        this.lCdAnuncio = lCdAnuncio;
        this.iNrPlataforma = iNrPlataforma;
        this.sDsData = sDsData;
        this.iFlGratuito = iFlGratuito;
        this.fVlPlano = fVlPlano;
        this.iFlRenovacao = iFlRenovacao;
        this.sDsLatitude = sDsLatitude;
        this.sDsLongitude = sDsLongitude;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Kept in a field so onPostExecute can hide it in its finally block.
        alertDialog = Apoio.criarProgressBar(context);
        alertDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean bRetorno = false;
        try{
            // Runs before the request is built; anything it throws skips the call and lands in the
            // catch below with bRetorno still false.
            Apoio.verificaErroConexaoInternet(context);
            HashMap<String, Object> mapParam = new HashMap<>();
            // The user code is looked up through Apoio when the task runs rather than passed to
            // the constructor.
            mapParam.put("CD_USUARIO", Apoio.retornaConfigValorLongUsuario(context, "CD_USUARIO"));
            mapParam.put("CD_ANUNCIO", lCdAnuncio);
            mapParam.put("NR_PLATAFORMA", iNrPlataforma);
            mapParam.put("DS_DATA", sDsData);
            mapParam.put("FL_GRATUITO", iFlGratuito);
            mapParam.put("VL_PLANO", fVlPlano);
            mapParam.put("FL_RENOVACAO", iFlRenovacao);
            mapParam.put("DS_LATITUDE", sDsLatitude);
            mapParam.put("DS_LONGITUDE", sDsLongitude);

            ObjetoResposta resposta = Comunicacao.chamaServico(Comunicacao.URL_CONEXAO_SERVIDOR + Comunicacao.SERVICO_ALTERA_ANUNCIO_PAGO, "POST", Apoio.montaObjetoEnvioJSON(mapParam) ,40, "application/json" , true, true, true, true);

            // A positive iCodigo counts as success and sObjeto is parsed as an Integer; a code of
            // 0 or below keeps bRetorno false and forwards the server's message.
            if (resposta.iCodigo > 0) {
                Integer objRetorno = Apoio.criaGsonPadrao().fromJson(resposta.sObjeto, Integer.class);
                iQuantidadeAdocoes = objRetorno.intValue();
                bRetorno = true;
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
            if (bRetorno){
                // Success passes the count as the payload and failure passes the message, so the
                // receiver tells them apart by the boolean.
                comunicacaoGeral.comunicaGeral(getClass(), 0, true, iQuantidadeAdocoes);
            }
            else {
                comunicacaoGeral.comunicaGeral(getClass(), 0, false, sMensagem);
            }
        }catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e) ,Apoio.getPathLogsSDCard(context),Apoio.getArqErr());
            DialogAlerta.show(context, Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao), context.getString(R.string.ok));
        }finally {
            // Hides the dialog whether or not the callback throws.
            Apoio.escondeProgressBar(alertDialog);
        }
    }
}
