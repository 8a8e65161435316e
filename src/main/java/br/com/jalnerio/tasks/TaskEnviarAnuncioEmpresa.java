/*
 * Sends an AnuncioEmpresa object, serialized whole as the JSON body, to the service that registers
 * a company for advertising, and tells an IComunicacaoGeral listener the outcome. Unlike the other
 * tasks it uses a ProgressDialog. It is created and given the msg_enviando_contato text before the
 * request, and closed through fecharProgressDialog afterwards. The worker thread stores a boolean
 * and a message, which onPostExecute forwards.
 */
package br.com.jalnerio.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.jalnerio.R;
import br.com.jalnerio.base.IComunicacaoGeral;
import br.com.jalnerio.model.AnuncioEmpresa;
import br.com.jalnerio.model.ObjetoResposta;
import br.com.jalnerio.util.Apoio;
import br.com.jalnerio.util.Comunicacao;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class TaskEnviarAnuncioEmpresa extends AsyncTask<Void, Boolean, Boolean> {

    private AnuncioEmpresa anuncioEmpresa = null;
    private Context context = null;
    private String sMensagem = "";
    private IComunicacaoGeral comunicacaoGeral = null;
    /**
     * Created in onPreExecute and closed in the finally block of onPostExecute.
     */
    private ProgressDialog progressDialog = null;

    public TaskEnviarAnuncioEmpresa(Context context, IComunicacaoGeral comunicacaoGeral, AnuncioEmpresa anuncioEmpresa) {
        this.context = context;
        this.comunicacaoGeral = comunicacaoGeral;
        this.anuncioEmpresa = anuncioEmpresa;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        this.progressDialog = Apoio.criarProgressDialog(this.context);
        // The dialog text is set from a string resource, so it follows the device language.
        Apoio.progressDialogMensagem(this.progressDialog, this.context.getString(R.string.msg_enviando_contato));
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean bResultado = false;

        try {
            // This check and the request share the catch below, which logs the exception and turns
            // it into sMensagem.
            Apoio.verificaErroConexaoInternet(this.context);
            ObjetoResposta objetoResposta = Comunicacao.chamaServico(Comunicacao.URL_CONEXAO_SERVIDOR + Comunicacao.SERVICO_CADASTRA_EMPRESA_PARA_ANUNCIO,
                    "POST", Apoio.montaObjetoEnvioJSON(this.anuncioEmpresa), 10, "application/json", true, true, true, true);
            // A code above zero, such as 1, means success; zero or negative keeps the server's
            // message.
            if (objetoResposta.iCodigo > 0) {
                bResultado = true;
            } else {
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
            // Id 0 and sMensagem are sent on both outcomes, so the listener must read the boolean
            // to tell success from failure.
            this.comunicacaoGeral.comunicaGeral(getClass(), 0, bResultado, this.sMensagem);
        } catch (Exception ex) {
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogsSDCard(this.context), Apoio.getArqErr());
            // Shown only when the listener throws, after the error has been logged.
            DialogAlerta.show(context, Apoio.getMsgErr(getClass(), ex), this.context.getString(R.string.atencao), this.context.getString(R.string.ok));
        } finally {
            // Closes the dialog on every path, including a failing callback.
            Apoio.fecharProgressDialog(this.progressDialog);
        }
    }
}
