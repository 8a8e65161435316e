package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Stand-in of the Facebook sign-in service: a completed login and its token.
 */
public class LoginResult {

	private final AccessToken accessToken;

	LoginResult(AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public AccessToken getAccessToken() {
		return accessToken;
	}
}
