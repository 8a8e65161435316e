/*
 * Registers a volunteer on the server from a worker thread and reports success or failure to the
 * listener. Instead of a ProgressDialog, it shows an AlertDialog built by Apoio.criarProgressBar
 * before the work and hides it with escondeProgressBar afterwards. The Voluntarios object is
 * serialized as given. The task adds no fields of its own, and a failure reaches the caller only
 * through sMensagem.
 */
package br.com.jalnerio.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

import br.com.jalnerio.R;
import br.com.jalnerio.base.IComunicacaoGeral;
import br.com.jalnerio.model.ObjetoResposta;
import br.com.jalnerio.model.Voluntarios;
import br.com.jalnerio.util.Apoio;
import br.com.jalnerio.util.Comunicacao;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class TaskEnviarVoluntario extends AsyncTask<Void, Boolean, Boolean> {
	/**
	 * Serialized whole as the request body; the task never reads or changes its fields.
	 */
	private Voluntarios voluntarios										=  null;
	private Context context												=  null;
	private String sMensagem											=  "";
	private IComunicacaoGeral comunicacaoGeral							=  null;
	private AlertDialog alertDialog										= null;
	
	public TaskEnviarVoluntario(Context context, IComunicacaoGeral comunicacaoGeral, Voluntarios voluntarios) {
		super();

		this.context = context;
		this.comunicacaoGeral = comunicacaoGeral;
		this.voluntarios = voluntarios;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		// show() is called here because criarProgressBar only builds the dialog, and
		// escondeProgressBar in onPostExecute is its matching hide.
		this.alertDialog = Apoio.criarProgressBar(this.context);
		this.alertDialog.show();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Boolean bRet = false;
		
		try {
			Apoio.verificaErroConexaoInternet(this.context);
			ObjetoResposta objRetorno = Comunicacao.chamaServico(Comunicacao.URL_CONEXAO_SERVIDOR + Comunicacao.SERVICO_CADASTRA_VOLUNTARIO, "POST", Apoio.montaObjetoEnvioJSON(this.voluntarios), 
																10, "application/json", true, true, true, true);

			// For example, iCodigo 5 returns true and leaves sMensagem empty, while iCodigo 0
			// returns false with the server's reason.
			if (objRetorno.iCodigo > 0)
				bRet = true;
			else
				this.sMensagem = objRetorno.sMensagem;
		 } catch (Exception e) { 
			LogTrace.escreve(Oblevex.localErro(this.getClass(),e), Apoio.getPathLogsSDCard(this.context), Apoio.getArqErr());
			// Caught errors become user text here; the listener sees the same false result as a
			// server rejection.
			this.sMensagem = Apoio.getMsgErr(this.context, e);
		}
		
		return bRet;
	}

	@Override
	protected void onPostExecute(Boolean bResultado) {
		super.onPostExecute(bResultado);
		
		try {
			// The code argument is always 0 here, so the listener tells callers apart by the class
			// passed as the first argument.
			this.comunicacaoGeral.comunicaGeral(getClass(), 0, bResultado, this.sMensagem);
		} catch (Exception e) {
			LogTrace.escreve(Oblevex.localErro(this.getClass(),e), Apoio.getPathLogsSDCard(this.context), Apoio.getArqErr());
			DialogAlerta.show(this.context, Apoio.getMsgErr(this.getClass(),e), this.context.getString(R.string.atencao), this.context.getString(R.string.ok));
		} finally {
			// Hiding the dialog in finally covers both a normal callback and one that throws.
			Apoio.escondeProgressBar(this.alertDialog);
		}
	}

}
