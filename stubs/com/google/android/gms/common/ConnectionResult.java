package com.google.android.gms.common;

/**
 * Stand-in of Google Play services (the device's location service): why a client could not
 * connect; given when the device has no location service.
 */
public class ConnectionResult {
}
