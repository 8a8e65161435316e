package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in of Google Play services (the device's location service): receives the locations the
 * device's LocationManager gives.
 */
public interface LocationListener {
	void onLocationChanged(Location location);
}
