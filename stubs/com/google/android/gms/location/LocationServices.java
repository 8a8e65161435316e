package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in of Google Play services (the device's location service): the fused location API hands
 * on to the device's android.location.LocationManager, so the locations it gives (its last known
 * one first) reach the listener on the main thread.
 */
public class LocationServices {

	public static final Object API = new Object();

	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

	public static class FusedLocationProviderApi {

		@SuppressLint("MissingPermission")
		public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request, final LocationListener listener) {
			LocationManager locationManager = client.getLocationManager();
			removeLocationUpdates(client, listener);

			final android.location.LocationListener listenerDispositivo = new android.location.LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					listener.onLocationChanged(location);
				}
			};
			client.mapAtualizacoes.put(listener, listenerDispositivo);

			final Location ultimaLocalizacao = locationManager.getLastKnownLocation(request.getProvedor());
			if (ultimaLocalizacao != null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (client.mapAtualizacoes.get(listener) == listenerDispositivo)
							listener.onLocationChanged(ultimaLocalizacao);
					}
				});
			}

			// Only one framework provider is asked, picked by priority, where the fused API blends
			// GPS, network and other sources.
			locationManager.requestLocationUpdates(request.getProvedor(), request.getIntervaloMinimo(), request.getDeslocamentoMinimo(), listenerDispositivo, Looper.getMainLooper());
		}

		public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
			android.location.LocationListener listenerDispositivo = client.mapAtualizacoes.remove(listener);
			if (listenerDispositivo != null)
				client.getLocationManager().removeUpdates(listenerDispositivo);
		}
	}
}
