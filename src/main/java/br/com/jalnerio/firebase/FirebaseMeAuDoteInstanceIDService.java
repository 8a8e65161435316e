/*
 * Keeps the stored messaging token current: when Firebase reports a token refresh, the new
 * instance ID token is read and saved under Const.PREFS_TOKEN.
 */
package br.com.jalnerio.firebase;

import br.com.jalnerio.constant.Const;
import br.com.jalnerio.util.Apoio;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class FirebaseMeAuDoteInstanceIDService extends FirebaseInstanceIdService {
	private static final String TAG = "FirebaseIDService";
	@Override
	public void onTokenRefresh() {
		try {
			String refreshedToken = FirebaseInstanceId.getInstance().getToken();
			Apoio.gravaPrefsValorString(getApplicationContext(), Const.PREFS_TOKEN, refreshedToken);
		} catch (Exception erro) {
			// Any failure is written to the app's error log file rather than thrown, so the token
			// save is simply skipped.
			LogTrace.escreve(Oblevex.localErro(this.getClass(), erro), Apoio.getPathLogsSDCard(getApplicationContext()),
					Apoio.getArqErr());
		}
	}
}
