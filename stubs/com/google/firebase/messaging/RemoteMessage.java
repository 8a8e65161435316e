package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in of Firebase Cloud Messaging (the push service): one push, its data being the extras it
 * was delivered with.
 */
public class RemoteMessage {

	private final Map<String, String> mapDados = new HashMap<>();

	RemoteMessage(Bundle extras) {
		if (extras != null) {
			for (String sChave : extras.keySet())
				mapDados.put(sChave, String.valueOf(extras.get(sChave)));
		}
	}

	public Map<String, String> getData() {
		return mapDados;
	}
}
