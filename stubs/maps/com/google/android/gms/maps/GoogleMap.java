// Stand-in for the Google Maps Android API, which no registry here serves: only the members that
// the app calls, plus a way for a run to list and tap markers. It keeps markers and draws no map.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0));
	private OnCameraChangeListener cameraListener;
	private OnMarkerClickListener markerListener;

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, markers);
		markers.add(marker);
		return marker;
	}

	public void clear() {
		markers.clear();
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void moveCamera(CameraUpdate update) {
		camera = new CameraPosition(update.target);
		if (cameraListener != null) {
			cameraListener.onCameraChange(camera);
		}
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerListener = listener;
	}

	/** Stand-in only: the markers on the map now. */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	/** Stand-in only: a user's tap on a marker; unhandled, it opens the info window. */
	public void tap(Marker marker) {
		// An unhandled tap here only opens the info window; the real map also moves the camera to
		// the marker.
		if (markerListener == null || !markerListener.onMarkerClick(marker)) {
			marker.showInfoWindow();
		}
	}
}
