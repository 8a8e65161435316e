package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.lang.reflect.Method;
import java.util.Collection;

/**
 * Stand-in of the Facebook sign-in service. The identity that signs in is the one the start or a
 * test set with setUsuario (id, name, e-mail); with none set the login is cancelled. As with the
 * real service, the outcome comes back to the activity's onActivityResult, which hands it to its
 * CallbackManager and so to the registered callback.
 */
public class LoginManager {

	public static final int REQUEST_CODE_LOGIN = 64206;

	private static final LoginManager instancia = new LoginManager();
	private static String sIdUsuario = null;
	private static String sNomeUsuario = null;
	private static String sEmailUsuario = null;

	public static LoginManager getInstance() {
		return instancia;
	}

	/** Identity of the Facebook user who signs in from now on; a null id makes logins cancel. */
	public static void setUsuario(String sId, String sNome, String sEmail) {
		sIdUsuario = sId;
		sNomeUsuario = sNome;
		sEmailUsuario = sEmail;
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}

	/**
	 * The permissions are ignored and no Facebook login screen opens, unlike the SDK; the result
	 * is posted straight back.
	 */
	public void logInWithReadPermissions(final Activity activity, Collection<String> permissoes) {
		final Intent dados = new Intent();
		final int iResultado = sIdUsuario == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
		if (sIdUsuario != null) {
			dados.putExtra("id", sIdUsuario);
			dados.putExtra("name", sNomeUsuario);
			dados.putExtra("email", sEmailUsuario);
		}

		// The result arrives after the caller returns, as it does from the sign-in screen.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					// Reflection calls the activity's protected onActivityResult, where the system
					// would deliver the result of a started activity.
					Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					onActivityResult.setAccessible(true);
					onActivityResult.invoke(activity, REQUEST_CODE_LOGIN, iResultado, dados);
				} catch (Exception erro) {
					throw new RuntimeException(erro);
				}
			}
		});
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		callbackManager.registraCallbackLogin(callback);
	}

	public void concluiLogin(int resultCode, Intent dados, FacebookCallback<LoginResult> callback) {
		if (resultCode != Activity.RESULT_OK || dados == null || dados.getStringExtra("id") == null) {
			callback.onCancel();
			return;
		}

		AccessToken token = new AccessToken(dados.getStringExtra("id"), dados.getStringExtra("name"), dados.getStringExtra("email"));
		AccessToken.setCurrentAccessToken(token);
		callback.onSuccess(new LoginResult(token));
	}
}
