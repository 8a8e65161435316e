package com.facebook;

/**
 * Stand-in of the Facebook sign-in service: the answer of a Graph request, with its error when the
 * token is no longer the current login's.
 */
public class GraphResponse {

	private final FacebookException erro;

	GraphResponse(FacebookException erro) {
		this.erro = erro;
	}

	/**
	 * Gives a FacebookException; the SDK's getError returns a FacebookRequestError.
	 */
	public FacebookException getError() {
		return erro;
	}
}
