// Stand-in for the Google Maps Android API, which no registry here serves: only the members that
// the app calls, plus a way for a run to list and tap markers. It keeps markers and draws no map.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
	/**
	 * Works without the maps library being initialized first; the real factory fails until it is.
	 */
	public static BitmapDescriptor fromBitmap(Bitmap image) {
		return new BitmapDescriptor(image);
	}
}
