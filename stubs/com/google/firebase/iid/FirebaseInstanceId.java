package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in of Firebase instance id (the push service's device token): makes a token of its own on
 * first use and keeps it.
 */
public class FirebaseInstanceId {

	private static final FirebaseInstanceId instancia = new FirebaseInstanceId();
	private String sToken = null;

	public static FirebaseInstanceId getInstance() {
		return instancia;
	}

	public synchronized String getToken() {
		// Never null here, unlike the real getToken before a token exists.
		if (sToken == null)
			sToken = UUID.randomUUID().toString().replace("-", "");
		return sToken;
	}
}
