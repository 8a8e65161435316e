/*
 * Deletes an ad on the server from a worker thread, sending its code and the reason given by the
 * user. The constructor stores both values. doInBackground checks connectivity, builds a two-entry
 * map and POSTs it as JSON. onPostExecute reports the outcome through comunicaGeral and hides the
 * progress AlertDialog shown in onPreExecute. The listener receives only a boolean and a message,
 * never data from the response.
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

public class TaskExcluirAnuncio extends AsyncTask<Void, Boolean, Boolean> {
	private Context context												=  null;
	private String sMensagem											=  "";
	private IComunicacaoGeral comunicacaoGeral							=  null;
	private AlertDialog alertDialog										=  null;
	/**
	 * Sent as CD_ANUNCIO; the task does not check it, so 0 is sent as-is if the caller passes it.
	 */
	private long lCdAnuncio											= 0;
	/**
	 * Sent under DS_MOTIVO_EXCLUSAO exactly as received, including null.
	 */
	private String sMotivoExclusao										= null;
	
	public TaskExcluirAnuncio(Context context, IComunicacaoGeral comunicacaoGeral, long lCdAnuncio, String sMotivoExclusao) {
		super();

		this.context = context;
		this.comunicacaoGeral = comunicacaoGeral;
		this.lCdAnuncio = lCdAnuncio;
		this.sMotivoExclusao = sMotivoExclusao;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		// Built and shown before the background work so the user sees progress during the request.
		this.alertDialog = Apoio.criarProgressBar(this.context);
		this.alertDialog.show();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Boolean bRet = false;
		
		try {
			Apoio.verificaErroConexaoInternet(this.context);
			
			HashMap<String, Object> hmValores = new HashMap<>();
			// The keys must match the service's field names; the values are boxed as Long and
			// String for serialization.
			hmValores.put("CD_ANUNCIO", this.lCdAnuncio);
			hmValores.put("DS_MOTIVO_EXCLUSAO", this.sMotivoExclusao);
			
			ObjetoResposta objRetorno = Comunicacao.chamaServico(Comunicacao.URL_CONEXAO_SERVIDOR + Comunicacao.SERVICO_EXCLUIR_ANUNCIO, "POST", Apoio.montaObjetoEnvioJSON(hmValores), 
																10, "application/json", true, true, true, true);

			// Success means a positive iCodigo, for example 1; the server's message is kept only
			// when the code is 0 or below.
			if (objRetorno.iCodigo > 0)
				bRet = true;
			else
				this.sMensagem = objRetorno.sMensagem;
		 } catch (Exception e) { 
			LogTrace.escreve(Oblevex.localErro(this.getClass(),e), Apoio.getPathLogsSDCard(this.context), Apoio.getArqErr());
			// Both network and serialization failures end here with bRet still false.
			this.sMensagem = Apoio.getMsgErr(this.context, e);
		}
		
		return bRet;
	}

	@Override
	protected void onPostExecute(Boolean bResultado) {
		super.onPostExecute(bResultado);
		
		try {
			// sMensagem is still the empty string after a successful deletion.
			this.comunicacaoGeral.comunicaGeral(getClass(), 0, bResultado, this.sMensagem);
		} catch (Exception e) {
			LogTrace.escreve(Oblevex.localErro(this.getClass(),e), Apoio.getPathLogsSDCard(this.context), Apoio.getArqErr());
			DialogAlerta.show(this.context, Apoio.getMsgErr(this.getClass(),e), this.context.getString(R.string.atencao), this.context.getString(R.string.ok));
		} finally {
			// In finally, so the dialog is hidden on every path through onPostExecute.
			Apoio.escondeProgressBar(this.alertDialog);
		}
	}

}
