/*
 * Files a report against an ad in the background and hands the outcome to a listener. The
 * constructor captures the ad code, a short reason flag and an optional free-text reason.
 * doInBackground adds the logged-in user's code from stored configuration, builds a key/value map
 * and POSTs it as JSON. onPostExecute passes only a success flag and message back, so callers see
 * no server payload. The progress dialog opened in onPreExecute is closed after the listener runs,
 * whatever the outcome.
 */
package br.com.jalnerio.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.jalnerio.R;
import br.com.jalnerio.base.IComunicacaoGeral;
import br.com.jalnerio.model.ObjetoResposta;
import br.com.jalnerio.util.Apoio;
import br.com.jalnerio.util.Comunicacao;

import java.util.HashMap;

import oblevex.android.DialogAlerta;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class TaskEnviarDenuncia extends AsyncTask<Void, Boolean, Boolean> {
	private Context context												=  null;
	private String sMensagem											=  "";
	private IComunicacaoGeral comunicacaoGeral							=  null;
	private ProgressDialog progressDialog								=  null;
	private long lCdAnuncio												= 0;
	/**
	 * Copied unchanged into FL_MOTIVO_DENUNCIA; this task does not validate the value.
	 */
	private short iFlMotivoDenuncia										= 0;
	/**
	 * Sent as DS_DENUNCIA_OUTROS exactly as given, including when it is null.
	 */
	private String sDsDenunciaOutros									= null;
	
	public TaskEnviarDenuncia(Context context, IComunicacaoGeral comunicacaoGeral, long lCdAnuncio, short iFlMotivoDenuncia, String sDsDenunciaOutros) {
		super();

		this.context = context;
		this.comunicacaoGeral = comunicacaoGeral;
		this.iFlMotivoDenuncia = iFlMotivoDenuncia;
		this.sDsDenunciaOutros = sDsDenunciaOutros;
		this.lCdAnuncio = lCdAnuncio;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		this.progressDialog = Apoio.criarProgressDialog(this.context);
		Apoio.progressDialogMensagem(this.progressDialog, this.context.getString(R.string.msg_enviando_denuncia));
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Boolean bRet = false;
		
		try {
			Apoio.verificaErroConexaoInternet(this.context);
			
			// The map keys are the field names sent to the service, so renaming one changes the
			// request the server receives.
			HashMap<String, Object> hmValores = new HashMap<>();
			hmValores.put("CD_ANUNCIO", this.lCdAnuncio);
			// The reporter is not passed in; it is read here from the stored CD_USUARIO setting on
			// the worker thread.
			hmValores.put("CD_USUARIO_DENUNCIOU", Apoio.retornaConfigValorLongUsuario(this.context, "CD_USUARIO"));
			hmValores.put("FL_MOTIVO_DENUNCIA", this.iFlMotivoDenuncia);
			hmValores.put("DS_DENUNCIA_OUTROS", this.sDsDenunciaOutros);
			
			ObjetoResposta objRetorno = Comunicacao.chamaServico(Comunicacao.URL_CONEXAO_SERVIDOR + Comunicacao.SERVICO_ENVIA_DENUNCIA, "POST", Apoio.montaObjetoEnvioJSON(hmValores), 
																10, "application/json", true, true, true, true);

			// A positive iCodigo means the report was accepted; any other value keeps the server's
			// message for the listener.
			if (objRetorno.iCodigo > 0)
				bRet = true;
			else
				this.sMensagem = objRetorno.sMensagem;
		 } catch (Exception e) { 
			LogTrace.escreve(Oblevex.localErro(this.getClass(),e), Apoio.getPathLogsSDCard(this.context), Apoio.getArqErr());
			// Exceptions from the map building, the call or the connectivity check all land here
			// and leave the result false.
			this.sMensagem = Apoio.getMsgErr(this.context, e);
		}
		
		return bRet;
	}

	@Override
	protected void onPostExecute(Boolean bResultado) {
		super.onPostExecute(bResultado);
		
		try {
			// sMensagem is still the empty string when the report succeeded.
			this.comunicacaoGeral.comunicaGeral(getClass(), 0, bResultado, this.sMensagem);
		} catch (Exception e) {
			LogTrace.escreve(Oblevex.localErro(this.getClass(),e), Apoio.getPathLogsSDCard(this.context), Apoio.getArqErr());
			DialogAlerta.show(this.context, Apoio.getMsgErr(this.getClass(),e), this.context.getString(R.string.atencao), this.context.getString(R.string.ok));
		} finally {
			// Runs even if the listener throws, so the dialog never outlives the task.
			Apoio.fecharProgressDialog(this.progressDialog);
		}
	}

}
