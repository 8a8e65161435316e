package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in of Firebase instance id (the push service's device token): starting this service tells
 * the app that the token was (re)made, through onTokenRefresh.
 */
public class FirebaseInstanceIdService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		onTokenRefresh();
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	public void onTokenRefresh() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
