/*
 * Sends an AdocaoSolicitacao object, serialized whole as the JSON body, to the adoption-request
 * service, and tells an IComunicacaoGeral listener whether it was accepted. A progress dialog
 * covers the request. The worker thread stores a boolean and a message. On the UI thread,
 * onPostExecute forwards them and closes the dialog.
 */
package br.com.jalnerio.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

import br.com.jalnerio.R;
import br.com.jalnerio.base.IComunicacaoGeral;
import br.com.jalnerio.model.AdocaoSolicitacao;
import br.com.jalnerio.model.ObjetoResposta;
import br.com.jalnerio.util.Apoio;
import br.com.jalnerio.util.Comunicacao;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class TaskEnviarAdocaoSolicitacao extends AsyncTask<Void, Boolean, Boolean> {

    /**
     * Serialized as the complete request body; nothing else is sent.
     */
    private AdocaoSolicitacao adocaoSolicitacao = null;
    private Context context = null;
    private String sMensagem = "";
    private IComunicacaoGeral comunicacaoGeral = null;
    private AlertDialog alertDialog = null;

    public TaskEnviarAdocaoSolicitacao(Context context, IComunicacaoGeral comunicacaoGeral, AdocaoSolicitacao adocaoSolicitacao) {
        this.context = context;
        this.comunicacaoGeral = comunicacaoGeral;
        this.adocaoSolicitacao = adocaoSolicitacao;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.alertDialog = Apoio.criarProgressBar(context);
        this.alertDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean bResultado = false;

        try {
            // An exception from here to the end of the try is caught below, logged, and turned
            // into sMensagem, with bResultado left false.
            Apoio.verificaErroConexaoInternet(this.context);
            ObjetoResposta objetoResposta = Comunicacao.chamaServico(Comunicacao.URL_CONEXAO_SERVIDOR + Comunicacao.SERVICO_CADASTRA_SOLICITACAO_ADOCAO,
                    "POST", Apoio.montaObjetoEnvioJSON(adocaoSolicitacao), 10, "application/json", true, true, true, true);
            // A positive code, such as 1, is success; 0 or below keeps the server's message for
            // the listener.
            if (objetoResposta.iCodigo > 0) {
                bResultado = true;
            }else {
                this.sMensagem = objetoResposta.sMensagem;
            }
        } catch (Exception ex) {
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogsSDCard(this.context), Apoio.getArqErr());
            this.sMensagem = Apoio.getMsgErr(this.context, ex);
        }

        return bResultado;
    }

    @Override
    protected void onPostExecute(Boolean bResultado) {
        super.onPostExecute(bResultado);

        try {
            // The same id 0 and String payload are used for success and failure, so the boolean is
            // the only reliable outcome signal.
            this.comunicacaoGeral.comunicaGeral(getClass(), 0, bResultado, this.sMensagem);
        } catch (Exception ex) {
            // Listener exceptions are logged and shown in an alert rather than thrown on the UI
            // thread.
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogsSDCard(this.context), Apoio.getArqErr());
            DialogAlerta.show(this.context, Apoio.getMsgErr(getClass(), ex), this.context.getString(R.string.atencao), this.context.getString(R.string.ok));
        } finally {
            // Closes the dialog from onPreExecute whatever happened above.
            Apoio.escondeProgressBar(this.alertDialog);
        }
    }

}
