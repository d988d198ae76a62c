// Stand-in for the Google Maps Android API, which no registry here serves: only the members that
// the app calls, plus a way for a run to list and tap markers. It keeps markers and draws no map.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

import java.util.List;

public final class Marker {
	private final List<Marker> map;
	private final MarkerOptions options;
	private boolean infoWindowShown;

	public Marker(MarkerOptions options, List<Marker> map) {
		this.options = options;
		this.map = map;
	}

	public String getTitle() {
		return options.title;
	}

	public String getSnippet() {
		return options.snippet;
	}

	public void setSnippet(String snippet) {
		options.snippet = snippet;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public void setPosition(LatLng position) {
		options.position = position;
	}

	public void remove() {
		map.remove(this);
	}

	public void showInfoWindow() {
		// The flag is never cleared here, though the real map shows one info window at a time.
		infoWindowShown = true;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	/** Stand-in only: the marker's icon as drawn. */
	public Bitmap getIcon() {
		return options.icon.bitmap;
	}
}
