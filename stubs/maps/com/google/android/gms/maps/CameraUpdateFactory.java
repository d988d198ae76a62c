// Stand-in for the Google Maps Android API, which no registry here serves: only the members that
// the app calls, plus a way for a run to list and tap markers. It keeps markers and draws no map.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
	public static CameraUpdate newLatLng(LatLng latLng) {
		// Works without the maps library being initialized first; the real factory fails until it
		// is.
		return new CameraUpdate(latLng);
	}
}
