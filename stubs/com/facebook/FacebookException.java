package com.facebook;

/**
 * Stand-in of the Facebook sign-in service (no SDK here): the error its callbacks and Graph
 * answers report.
 */
public class FacebookException extends RuntimeException {

	public FacebookException(String sMensagem) {
		super(sMensagem);
	}
}
