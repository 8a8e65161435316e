package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in of Google Play services (the device's location service): a client that connects to the
 * device's android.location.LocationManager. connect answers on the main thread, in onConnected,
 * or in onConnectionFailed when the device has no location service; disconnect ends the updates
 * requested through it.
 */
public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle bundle);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final GoogleApiClient client;

		public Builder(Context context) {
			client = new GoogleApiClient(context);
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			client.callbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			client.listenerFalha = listener;
			return this;
		}

		/** Location is the only API served. */
		public Builder addApi(Object api) {
			// The api is ignored, so every client serves location; Play services connects only the
			// APIs added.
			return this;
		}

		public GoogleApiClient build() {
			return client;
		}
	}

	private final Context context;
	private ConnectionCallbacks callbacks = null;
	private OnConnectionFailedListener listenerFalha = null;
	private LocationManager locationManager = null;
	/** Updates asked through this client: the app's listener and the one given to the LocationManager. */
	public final Map<LocationListener, android.location.LocationListener> mapAtualizacoes = new HashMap<>();

	private GoogleApiClient(Context context) {
		this.context = context;
	}

	public void connect() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Connects to the framework LocationManager, not Play services;
				// onConnectionSuspended is never called here.
				locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				if (locationManager == null) {
					if (listenerFalha != null)
						listenerFalha.onConnectionFailed(new ConnectionResult());
				} else if (callbacks != null) {
					callbacks.onConnected(null);
				}
			}
		});
	}

	public void disconnect() {
		if (locationManager != null) {
			for (android.location.LocationListener listener : mapAtualizacoes.values())
				locationManager.removeUpdates(listener);
		}
		mapAtualizacoes.clear();
		locationManager = null;
	}

	public boolean isConnected() {
		return locationManager != null;
	}

	public LocationManager getLocationManager() {
		return locationManager;
	}
}
