package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

/**
 * Stand-in of the Facebook sign-in service: takes the activity results the screen hands on and
 * gives the login's result to the callback registered for it.
 */
public class CallbackManager {

	/**
	 * The SDK's CallbackManager is an interface; this class keeps one login callback.
	 */
	private FacebookCallback<LoginResult> callbackLogin = null;

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	public void registraCallbackLogin(FacebookCallback<LoginResult> callback) {
		callbackLogin = callback;
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != LoginManager.REQUEST_CODE_LOGIN || callbackLogin == null)
			return false;

		LoginManager.getInstance().concluiLogin(resultCode, data, callbackLogin);
		return true;
	}
}
