/*
 * Fetches a single float from SERVICO_OBTEM_VALOR_BONIFICACAO and reports it to an
 * IComunicacaoGeral listener. The request uses the user code returned by
 * Apoio.retornaConfigValorLongUsuario. The usual progress dialog wraps a background POST. A
 * positive reply is parsed as a Float into fVlBonificacao, and onPostExecute sends either that
 * value or sMensagem.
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

import com.google.gson.Gson;

import java.util.HashMap;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class TaskObtemBonificacao extends AsyncTask<Void, Boolean, Boolean> {

    private Context context = null;
    private String sMensagem = "";
    private IComunicacaoGeral comunicacaoGeral = null;
    private AlertDialog alertDialog = null;
    /**
     * This is a primitive float, so a null parse result cannot be stored: unboxing it throws, and
     * the catch reports a failure instead.
     */
    private float fVlBonificacao = 0;

    public TaskObtemBonificacao(Context _context, IComunicacaoGeral _comunicacaoGeral) {
        context = _context;
        comunicacaoGeral = _comunicacaoGeral;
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

            HashMap<String, Object> mapEnvio = new HashMap<>();
            // The user code is read when the task runs rather than passed to the constructor, so
            // it is whatever Apoio.retornaConfigValorLongUsuario returns for CD_USUARIO at that
            // moment.
            mapEnvio.put("CD_USUARIO", Apoio.retornaConfigValorLongUsuario(context, "CD_USUARIO"));

            // The fourth argument is 40 here, where the other tasks pass 10.
            ObjetoResposta objetoResposta = Comunicacao.chamaServico(
                    Comunicacao.URL_CONEXAO_SERVIDOR + Comunicacao.SERVICO_OBTEM_VALOR_BONIFICACAO,
                    "POST",
                    Apoio.montaObjetoEnvioJSON(mapEnvio),
                    40,
                    "application/json",
                    true,
                    true,
                    true,
                    true);

            if (objetoResposta.iCodigo > 0) {
                Gson gson = Apoio.criaGsonPadrao();
                fVlBonificacao = gson.fromJson(objetoResposta.sObjeto, Float.class);
                bRetorno = true;
            } else
                sMensagem = objetoResposta.sMensagem;
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
            sMensagem = Apoio.getMsgErr(context, e);
        }

        return bRetorno;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        try {
            // The ternary boxes the float, so the listener gets a Float with true or the message
            // String with false.
            comunicacaoGeral.comunicaGeral(this.getClass(), 0, aBoolean, aBoolean ? fVlBonificacao : sMensagem);
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
            DialogAlerta.show(context, Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao), context.getString(R.string.ok));
        } finally {
            // Hides the dialog on every path.
            Apoio.escondeProgressBar(alertDialog);
        }
    }
}
