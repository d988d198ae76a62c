// Stand-in for the Google Maps Android API, which no registry here serves: only the members that
// the app calls, plus a way for a run to list and tap markers. It keeps markers and draws no map.
package com.google.android.gms.maps.model;

public final class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		// Stored as given; the real LatLng clamps latitude and wraps longitude.
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
