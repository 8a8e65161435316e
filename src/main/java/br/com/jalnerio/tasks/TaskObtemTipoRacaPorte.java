/*
 * Fetches the RetornoTipoRacaPorte data from the server in one request, stores the raw JSON in
 * preferences under OFFLINE_TIPO_RACA_PORTE, and passes the parsed object to the listener. No
 * parameters are sent. A progress dialog is shown in onPreExecute. doInBackground leaves either
 * retornoTipoRacaPorte or sMensagem set, and onPostExecute reports the matching one and hides the
 * dialog in finally.
 */
package br.com.jalnerio.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

import br.com.jalnerio.R;
import br.com.jalnerio.base.IComunicacaoGeral;
import br.com.jalnerio.model.ObjetoResposta;
import br.com.jalnerio.model.RetornoTipoRacaPorte;
import br.com.jalnerio.util.Apoio;
import br.com.jalnerio.util.Comunicacao;

import com.google.gson.Gson;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class TaskObtemTipoRacaPorte extends AsyncTask<Void, Boolean, Boolean> {
    private Context context = null;
    private String sMensagem = "";
    private IComunicacaoGeral comunicacaoGeral = null;
    private AlertDialog alertDialog = null;
    /**
     * Null unless the code was positive and parsing succeeded.
     */
    private RetornoTipoRacaPorte retornoTipoRacaPorte = null;

    public TaskObtemTipoRacaPorte(Context context, IComunicacaoGeral comunicacaoGeral) {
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
        try{
            Apoio.verificaErroConexaoInternet(context);
            // A null payload is handed to montaObjetoEnvioJSON because this request has no
            // parameters.
            ObjetoResposta objetoResposta = Comunicacao.chamaServico(Comunicacao.URL_CONEXAO_SERVIDOR + Comunicacao.SERVICO_OBTEM_TIPO_RACA_PORTE,
                    "POST", Apoio.montaObjetoEnvioJSON(null), 10, "application/json", true, true, true, true);

            if(objetoResposta.iCodigo > 0 ){
                Gson gson = Apoio.criaGsonPadrao();
                // Saved before parsing, so a parse failure still leaves the new raw text in
                // preferences while the listener receives an error.
                Apoio.gravaPrefsValorString(context, "OFFLINE_TIPO_RACA_PORTE", objetoResposta.sObjeto);
                // The response is a single object, not a generic collection, so the class literal
                // is enough and no TypeToken is needed.
                retornoTipoRacaPorte = gson.fromJson(objetoResposta.sObjeto, RetornoTipoRacaPorte.class);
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
            if(bRetorno){
                // Success sends the RetornoTipoRacaPorte object, and failure sends the message
                // String.
                comunicacaoGeral.comunicaGeral(getClass(), 0, true, retornoTipoRacaPorte);
            } else {
                comunicacaoGeral.comunicaGeral(getClass(), 0, false, sMensagem);
            }
        } catch (Exception e){
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
            DialogAlerta.show(context, Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao), context.getString(R.string.ok));
        } finally {
            // Runs after either branch, so the dialog closes even if the listener throws.
            Apoio.escondeProgressBar(alertDialog);
        }

    }
}
