/*
 * Fetches a Configuracoes object for an ad, a user and an adoption flag from the configuration
 * service, and delivers it or an error message to an IComunicacaoGeral listener. A progress dialog
 * is shown first. The POST runs on a worker thread and stores its result in fields. The callback
 * and the dialog dismissal then run on the UI thread.
 */
package br.com.jalnerio.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

import br.com.jalnerio.R;
import br.com.jalnerio.base.IComunicacaoGeral;
import br.com.jalnerio.model.Configuracoes;
import br.com.jalnerio.model.ObjetoResposta;
import br.com.jalnerio.util.Apoio;
import br.com.jalnerio.util.Comunicacao;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class TaskConfiguracoes extends AsyncTask<Void, Boolean, Boolean> {

    private Context context = null;
    private String sMensagem = "";
    private IComunicacaoGeral comunicacaoGeral = null;
    private AlertDialog alertDialog = null;
    /**
     * Set only when the service returns a positive code; on failure the callback gets sMensagem
     * instead.
     */
    private Configuracoes configuracoesRetorno = null;
    private long lCdAnuncio = 0;
    private long lCdUsuario = 0;
    private short iFlAdocao = 0;

    public TaskConfiguracoes(Context context, long lCdAnuncio, long lCdUsuario, short iFlAdocao, IComunicacaoGeral comunicacaoGeral) {
        this.context = context;
        this.comunicacaoGeral = comunicacaoGeral;
        this.lCdAnuncio = lCdAnuncio;
        this.lCdUsuario = lCdUsuario;
        this.iFlAdocao = iFlAdocao;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.alertDialog = Apoio.criarProgressBar(this.context);
        this.alertDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean bResultado = false;

        try {
            // A failure here or in any later step of this try is caught below, logged, and turned
            // into sMensagem, with bResultado left false.
            Apoio.verificaErroConexaoInternet(this.context);

            HashMap<String, Object> hashMapVars = new HashMap<String, Object>();
            // These three keys become the field names of the posted JSON, so each value is sent
            // exactly as the constructor received it.
            hashMapVars.put("CD_ANUNCIO", this.lCdAnuncio);
            hashMapVars.put("CD_USUARIO", this.lCdUsuario);
            hashMapVars.put("FL_ADOCAO", this.iFlAdocao);

            ObjetoResposta objetoResposta = Comunicacao.chamaServico(Comunicacao.URL_CONEXAO_SERVIDOR + Comunicacao.SERVICO_CONFIGURACOES,
                    "POST", Apoio.montaObjetoEnvioJSON(hashMapVars), 10, "application/json", true, true, true, true);
            // A positive code, such as 1, means success; 0 or below keeps the server's message.
            if (objetoResposta.iCodigo > 0) {
                // A TypeToken over a plain class yields the same Type as Configuracoes.class, so
                // the parse result is identical either way.
                this.configuracoesRetorno = Apoio.criaGsonPadrao().fromJson(objetoResposta.sObjeto, new TypeToken<Configuracoes>() {}.getType());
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
            if (bResultado) {
                // Both outcomes use id 0, with a Configuracoes payload on success and a String on
                // failure.
                this.comunicacaoGeral.comunicaGeral(getClass(), 0, true, this.configuracoesRetorno);
            } else {
                this.comunicacaoGeral.comunicaGeral(getClass(), 0, false, this.sMensagem);
            }
        } catch (Exception ex) {
            // Exceptions thrown by the listener are logged and shown in an alert built with the
            // atencao and ok strings.
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogsSDCard(this.context), Apoio.getArqErr());
            DialogAlerta.show(this.context, Apoio.getMsgErr(getClass(), ex), this.context.getString(R.string.atencao), this.context.getString(R.string.ok));
        } finally {
            // Hides the dialog opened in onPreExecute, whatever the outcome.
            Apoio.escondeProgressBar(this.alertDialog);
        }
    }
}
