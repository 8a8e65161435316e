/*
 * Sends the stored user code and an advert code to the server, reads back a Boolean answer and
 * reports it to an IComunicacaoGeral callback, with a progress dialog shown meanwhile. The result
 * of doInBackground is the server's answer itself, not just a success flag. So a false answer and
 * a failed call both take the failure branch in onPostExecute.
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

public class TaskVerificaAnuncioAdocao extends AsyncTask<Void, Boolean, Boolean> {
    private Context context = null;
    private String sMensagem = "";
    private IComunicacaoGeral comunicacaoGeral = null;
    private AlertDialog alertDialog = null;
    private long lCdAnuncio = 0;

    public TaskVerificaAnuncioAdocao(Context context, IComunicacaoGeral comunicacaoGeral, long lCdAnuncio) {
        this.context = context;
        this.comunicacaoGeral = comunicacaoGeral;
        this.lCdAnuncio = lCdAnuncio;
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


            HashMap<String, Object> map = new HashMap<>();

            // Unlike lCdAnuncio, the user code is not a constructor argument. It is read when the
            // task runs, through retornaConfigValorLongUsuario under the key CD_USUARIO.
            map.put("CD_USUARIO", Apoio.retornaConfigValorLongUsuario(context, "CD_USUARIO"));
            map.put("CD_ANUNCIO", lCdAnuncio);

            ObjetoResposta objResposta = Comunicacao.chamaServico(Comunicacao.URL_CONEXAO_SERVIDOR + Comunicacao.SERVICO_VERIFICA_ANUNCIO_PARA_ADOCAO, "POST", Apoio.montaObjetoEnvioJSON(map), 40, "application/json", true, true, true, true);

            if (objResposta.iCodigo > 0) {
                // The parsed value becomes the task result directly. If the answer is false,
                // sMensagem is still empty, so the failure branch delivers an empty message. A
                // JSON null would throw on unboxing and reach the catch.
                bRetorno = Apoio.criaGsonPadrao().fromJson(objResposta.sObjeto, Boolean.class);
            } else
                sMensagem = objResposta.sMensagem;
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
                // On this branch valor is always true, so the callback receives Boolean.TRUE as
                // its payload.
                comunicacaoGeral.comunicaGeral(getClass(), 0, true, valor);
            } else {
                // This covers a false answer, a non-positive iCodigo and a caught exception alike;
                // only the text of sMensagem differs.
                comunicacaoGeral.comunicaGeral(getClass(), 0, false, sMensagem);
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
            DialogAlerta.show(context, Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao), context.getString(R.string.ok));
        } finally {
            // Placed in finally so the progress dialog shown in onPreExecute is dismissed even if
            // the callback throws.
            Apoio.escondeProgressBar(alertDialog);
        }
    }
}
