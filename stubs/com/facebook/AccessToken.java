package com.facebook;

/**
 * Stand-in of the Facebook sign-in service: the token of one login, carrying the identity that
 * logged in. Only the token of the current login (until logOut) is valid for Graph requests.
 */
public class AccessToken {

	private static AccessToken tokenAtual = null;

	final String sId;
	final String sNome;
	final String sEmail;

	public AccessToken(String sId, String sNome, String sEmail) {
		this.sId = sId;
		this.sNome = sNome;
		this.sEmail = sEmail;
	}

	/**
	 * Package-private here; the Facebook SDK's getter is public.
	 */
	static AccessToken getCurrentAccessToken() {
		return tokenAtual;
	}

	public static void setCurrentAccessToken(AccessToken token) {
		tokenAtual = token;
	}
}
