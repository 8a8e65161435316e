package com.google.android.gms.location;

import android.location.LocationManager;

/**
 * Stand-in of Google Play services (the device's location service): how often and after what move
 * updates are wanted, and from which of the device's providers (high accuracy: GPS, else network).
 */
public class LocationRequest {

	public static final int PRIORITY_HIGH_ACCURACY = 100;

	private int iPrioridade = 0;
	private long lIntervalo = 0;
	private long lIntervaloMinimo = 0;
	private float fDeslocamentoMinimo = 0;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setPriority(int iPrioridade) {
		this.iPrioridade = iPrioridade;
		return this;
	}

	public LocationRequest setInterval(long lIntervalo) {
		this.lIntervalo = lIntervalo;
		return this;
	}

	public LocationRequest setFastestInterval(long lIntervaloMinimo) {
		this.lIntervaloMinimo = lIntervaloMinimo;
		return this;
	}

	public LocationRequest setSmallestDisplacement(float fDeslocamentoMinimo) {
		this.fDeslocamentoMinimo = fDeslocamentoMinimo;
		return this;
	}

	String getProvedor() {
		return iPrioridade == PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
	}

	long getIntervaloMinimo() {
		// With no fastest interval this is 0: setInterval(10000) alone asks for updates as often
		// as the provider gives them.
		return Math.min(lIntervalo, lIntervaloMinimo);
	}

	float getDeslocamentoMinimo() {
		return fDeslocamentoMinimo;
	}
}
