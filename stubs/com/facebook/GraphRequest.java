package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * Stand-in of the Facebook sign-in service: the "me" request answers, on the main thread, the JSON
 * (id, name, email) of the identity that logged in with the token, limited to the requested
 * "fields" when given.
 */
public class GraphRequest {

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken token;
	private final GraphJSONObjectCallback callback;
	private Bundle parametros = new Bundle();

	private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
		this.token = token;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
		return new GraphRequest(token, callback);
	}

	public void setParameters(Bundle parametros) {
		this.parametros = parametros;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				executa();
			}
		});
	}

	private void executa() {
		// No request goes to the Graph API: the answer is built from the token, and a token other
		// than the current one gets an error.
		if (token == null || token != AccessToken.getCurrentAccessToken()) {
			callback.onCompleted(null, new GraphResponse(new FacebookException("Token de acesso inválido")));
			return;
		}

		String sCampos = parametros.getString("fields", "id,name,email");
		JSONObject objeto = new JSONObject();
		try {
			for (String sCampo : sCampos.split(",")) {
				sCampo = sCampo.trim();
				if (sCampo.equals("id"))
					objeto.put("id", token.sId);
				else if (sCampo.equals("name"))
					objeto.put("name", token.sNome);
				else if (sCampo.equals("email") && token.sEmail != null)
					objeto.put("email", token.sEmail);
			}
		} catch (Exception erro) {
			callback.onCompleted(null, new GraphResponse(new FacebookException(erro.getMessage())));
			return;
		}
		callback.onCompleted(objeto, new GraphResponse(null));
	}
}
