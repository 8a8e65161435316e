package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in of Firebase Cloud Messaging (the push service): a push reaches the app by starting this
 * service with the push's extras; handleIntent then makes a RemoteMessage of them for
 * onMessageReceived.
 */
public class FirebaseMessagingService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null)
			handleIntent(intent);
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	public void handleIntent(Intent intent) {
		// Every extra becomes message data; real pushes keep notification fields out of getData.
		onMessageReceived(new RemoteMessage(intent.getExtras()));
	}

	public void onMessageReceived(RemoteMessage remoteMessage) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
