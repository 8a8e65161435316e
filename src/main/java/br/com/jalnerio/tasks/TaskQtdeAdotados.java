/*
 * Asks the server for a single count and forwards it as a long to an IComunicacaoGeral callback.
 * Unlike the sibling tasks, it shows no progress dialog, so there is no onPreExecute and no
 * finally block. The flow is just the background call followed by the UI-thread callback.
 */
package br.com.jalnerio.tasks;

import android.content.Context;
import android.os.AsyncTask;

import br.com.jalnerio.R;
import br.com.jalnerio.base.IComunicacaoGeral;
import br.com.jalnerio.model.ObjetoResposta;
import br.com.jalnerio.util.Apoio;
import br.com.jalnerio.util.Comunicacao;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class TaskQtdeAdotados extends AsyncTask<Void, Boolean, Boolean> {
    private Context context = null;
    private String sMensagem = "";
    private IComunicacaoGeral comunicacaoGeral = null;

    /**
     * This field stays 0 unless the response parses, and the callback only sees it when the result
     * is true.
     */
    private long lQuantidadeAdotados = 0;

    public TaskQtdeAdotados(Context context, IComunicacaoGeral comunicacaoGeral) {
        this.context = context;
        this.comunicacaoGeral = comunicacaoGeral;
    }


    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean bRetorno = false;

        try {
            Apoio.verificaErroConexaoInternet(context);

            ObjetoResposta objResposta = Comunicacao.chamaServico(Comunicacao.URL_CONEXAO_SERVIDOR + Comunicacao.SERVICO_QTDE_ADOTADOS, "POST", Apoio.montaObjetoEnvioJSON(null), 10, "application/json", true, true, true, true);

            if (objResposta.iCodigo > 0) {
                // Gson returns a Long that is unboxed into the primitive field. A JSON null would
                // throw on unboxing and be handled by the catch below.
                lQuantidadeAdotados = Apoio.criaGsonPadrao().fromJson(objResposta.sObjeto, Long.class);

                bRetorno = true;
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
                // The primitive count is boxed to a Long when handed to the callback as its
                // payload.
                comunicacaoGeral.comunicaGeral(getClass(), 0, true, lQuantidadeAdotados);
            } else {
                comunicacaoGeral.comunicaGeral(getClass(), 0, false, sMensagem);
            }
        } catch (Exception e) {
            // No dialog needs closing here, so a failing callback only leads to logging and an
            // alert.
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
            DialogAlerta.show(context, Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao), context.getString(R.string.ok));
        }
    }
}
