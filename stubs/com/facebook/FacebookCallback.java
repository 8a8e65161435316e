package com.facebook;

/**
 * Stand-in of the Facebook sign-in service: the outcome of a login, handed on by the
 * CallbackManager the callback was registered with.
 */
public interface FacebookCallback<RESULT> {

	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
