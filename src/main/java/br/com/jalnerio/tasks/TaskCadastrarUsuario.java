/*
 * Registers a user by posting the user and its equipment record to the user-registration service,
 * then hands either the user object the server returns or an error message to an IComunicacaoGeral
 * listener. onPreExecute shows a progress dialog on the UI thread. doInBackground makes the
 * network call on a worker thread and stores the outcome in fields. onPostExecute reads those
 * fields back on the UI thread, notifies the listener and hides the dialog. AsyncTask runs
 * onPostExecute only after doInBackground has returned, which is what lets the two phases share
 * these fields.
 */
package br.com.jalnerio.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

import br.com.jalnerio.R;
import br.com.jalnerio.base.IComunicacaoGeral;
import br.com.jalnerio.model.ObjetoResposta;
import br.com.jalnerio.model.Usuarios;
import br.com.jalnerio.model.UsuariosEquipamentos;
import br.com.jalnerio.util.Apoio;
import br.com.jalnerio.util.Comunicacao;

import java.util.HashMap;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class TaskCadastrarUsuario extends AsyncTask<Void, Boolean, Boolean> {

    private Context context = null;
    /**
     * Gets the server's message or the exception's message on failure; success leaves it as
     * initialized.
     */
    private String sMensagem = "";
    private IComunicacaoGeral comunicacaoGeral = null;
    private AlertDialog alertDialog = null;
    /**
     * Filled only when the service answers with a positive code; otherwise it stays null.
     */
    private Usuarios usuariosRetornado = null;
    private Usuarios usuariosEnviar = null;
    private UsuariosEquipamentos usuariosEquipamentosEnviar = null;

    public TaskCadastrarUsuario(Context context, IComunicacaoGeral comunicacaoGeral, Usuarios usuariosEnviar, UsuariosEquipamentos usuariosEquipamentosEnviar) {
        this.context = context;
        this.comunicacaoGeral = comunicacaoGeral;
        this.usuariosEnviar = usuariosEnviar;
        this.usuariosEquipamentosEnviar = usuariosEquipamentosEnviar;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.alertDialog = Apoio.criarProgressBar(context);
        // The finally block in onPostExecute hides this dialog on success and on failure.
        this.alertDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean bResultado = false;

        try {
            // An exception thrown here, by the request or by JSON parsing, goes to the catch
            // below, which turns it into sMensagem and leaves bResultado false.
            Apoio.verificaErroConexaoInternet(this.context);
            HashMap<String, Object> hashMapVars = new HashMap<String, Object>();
            // montaObjetoEnvioJSON serializes this map, so renaming the USUARIO or TOKEN key
            // changes the request body.
            hashMapVars.put("USUARIO", this.usuariosEnviar);
            hashMapVars.put("TOKEN", this.usuariosEquipamentosEnviar);
            ObjetoResposta objetoResposta = Comunicacao.chamaServico(Comunicacao.URL_CONEXAO_SERVIDOR + Comunicacao.SERVICO_CADASTRA_USUARIO,
                    "POST", Apoio.montaObjetoEnvioJSON(hashMapVars), 10, "application/json", true, true, true, true);
            // A code above zero, such as 1, means success; zero or a negative code keeps the
            // server's message instead.
            if (objetoResposta.iCodigo > 0) {
                this.usuariosRetornado = Apoio.criaGsonPadrao().fromJson(objetoResposta.sObjeto, Usuarios.class);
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
                // Both outcomes use id 0. The listener tells them apart by the boolean and the
                // payload type: a Usuarios here, a String below.
                this.comunicacaoGeral.comunicaGeral(getClass(), 0, true, this.usuariosRetornado);
            } else {
                this.comunicacaoGeral.comunicaGeral(getClass(), 0, false, this.sMensagem);
            }
        } catch (Exception ex) {
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogsSDCard(this.context), Apoio.getArqErr());
            DialogAlerta.show(this.context, Apoio.getMsgErr(getClass(), ex), this.context.getString(R.string.atencao), this.context.getString(R.string.ok));
        } finally {
            Apoio.escondeProgressBar(this.alertDialog);
        }
    }
}
