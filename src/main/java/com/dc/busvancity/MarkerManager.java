/*
 * Keeps the map's stop and bus markers, together with lookups from each marker to its data. Stop
 * markers are stored in stopMarkersMap under the stop number with a prefix, "S" for starred or "N"
 * for non-starred, so each group can be cleared on its own. Each bus marker maps to its Bus; its
 * title is the route number and its snippet the vehicle number. The clear methods remove markers
 * from the map and from the lookups together. After a redraw, showNewInfoWindow uses these keys
 * and titles to find the marker that replaces one clicked earlier. Nearby stops are read from
 * MainActivity.db.
 */
package com.dc.busvancity;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class MarkerManager {

	/**
	 * Adding a stop again under the same prefix replaces the lookup entry, but the earlier marker
	 * stays on the map.
	 */
	private HashMap<String, Marker> stopMarkersMap;
	private HashMap<Marker, Bus> busMarkersMap;
	/**
	 * Set by showNewInfoWindow or by callers, and read by reDrawNonStarredNearbyStops to reopen an
	 * info window.
	 */
	private Marker lastClickedMarker;
	private GoogleMap gMap;
	/**
	 * The four arrow bitmaps are copied for each bus before text is drawn on them; the stop
	 * bitmaps are used as given.
	 */
	private Bitmap stop, starredStop, north, south, west, east;
	/**
	 * Multiplier for the bus label's text size and offsets, e.g. 15 * scale px text.
	 */
	private float scale;
	private int color;

	MarkerManager(GoogleMap gMap, Bitmap stop, Bitmap starredStop,
			Bitmap north, Bitmap south, Bitmap west, Bitmap east, float scale,
			int color) {

		this.stopMarkersMap = new HashMap<String, Marker>();
		this.busMarkersMap = new HashMap<Marker, Bus>();

		this.gMap = gMap;

		this.stop = stop;
		this.starredStop = starredStop;

		this.north = north;
		this.south = south;
		this.west = west;
		this.east = east;

		this.scale = scale;
		this.color = color;
	}

	/**
	 * The title is the bare stop number; showNewInfoWindow treats a five-character title as a
	 * stop.
	 */
	public void addStarredStop(LatLng location, int stopNumber, String stopName) {
		Marker stopMarker = gMap.addMarker(new MarkerOptions()
				.position(location)
				.title(String.valueOf(stopNumber))
				.icon(BitmapDescriptorFactory.fromBitmap(starredStop)));
		stopMarkersMap.put("S" + String.valueOf(stopNumber), stopMarker);
	}

	public void addStop(LatLng location, int stopNumber, String stopName) {
		Marker stopMarker = gMap.addMarker(new MarkerOptions()
				.position(location)
				.title(String.valueOf(stopNumber))
				.icon(BitmapDescriptorFactory.fromBitmap(stop)));
		stopMarkersMap.put("N" + String.valueOf(stopNumber), stopMarker);
	}

	/**
	 * Each bus gets a flat marker centred on its position, with its direction's arrow as the icon.
	 * An empty array adds nothing. Calling this again for the same buses adds a second set of
	 * markers unless clearRoute runs first.
	 */
	public void addBuses(Bus[] buses) {
		Bus bus;
		Marker busMarker;
		if (buses.length > 0) {
			for (int i = 0; i < buses.length; i++) {
				bus = buses[i];
				busMarker = gMap
						.addMarker(new MarkerOptions()
								.position(
										new LatLng(bus.getLatitude(), bus
												.getLongitude()))
								.title(bus.getRouteNo())
								.snippet(bus.getVehicleNo())
								.flat(true)
								.anchor(0.5f, 0.5f)
								.icon(createBusMarkerImage(bus)));
				busMarkersMap.put(busMarker, bus);
			}
		}
	}

	/**
	 * Matches on the marker title, which is the route number exactly as the service sent it, zero
	 * padding included.
	 */
	public void clearRoute(String routeNo) {
		Set<Marker> allMarkers = busMarkersMap.keySet();
		Iterator<Marker> markerIterator = allMarkers.iterator();
		Marker marker;
		ArrayList<Marker> markersToRemove = new ArrayList<Marker>();

		while (markerIterator.hasNext()) {
			marker = markerIterator.next();
			if (marker.getTitle().equals(routeNo)) {
				markersToRemove.add(marker);
				marker.remove();
			}
		}
		// Entries leave busMarkersMap only after the scan, since removing them while iterating its
		// key set would throw ConcurrentModificationException.
		for (Marker markerToRemove : markersToRemove) {
			busMarkersMap.remove(markerToRemove);
		}
	}

	public Bus getBus(Marker marker) {
		return busMarkersMap.get(marker);
	}

	/**
	 * Moves an existing marker and rebinds it to the new Bus; the icon is not redrawn, so a change
	 * of direction doesn't show.
	 */
	public void setBus(Marker marker, Bus bus) {
		busMarkersMap.put(marker, bus);
		marker.setPosition(new LatLng(bus.getLatitude(), bus.getLongitude()));
	}

	public void clear() {
		// Clears every overlay on the map, including markers this class didn't add, before both
		// lookups are emptied.
		gMap.clear();
		busMarkersMap.clear();
		stopMarkersMap.clear();
	}

	public void clearStops() {
		Collection<Marker> stopMarkers = stopMarkersMap.values();
		Iterator<Marker> stopMarkerIterator = stopMarkers.iterator();
		Marker stopMarker;

		while (stopMarkerIterator.hasNext()) {
			stopMarker = stopMarkerIterator.next();
			stopMarker.remove();
		}
		// The values view is backed by stopMarkersMap, so clearing it empties the map itself.
		stopMarkers.clear();
	}

	/**
	 * Removes only "S" entries, collecting their keys first and deleting them after the scan for
	 * the same reason as clearRoute.
	 */
	public void clearStarredStops() {
		Set<String> stops = stopMarkersMap.keySet();
		Iterator<String> stopsIterator = stops.iterator();
		String stop;
		Marker starredStopMarker;
		ArrayList<String> stopsToRemove = new ArrayList<String>();

		while (stopsIterator.hasNext()) {
			stop = stopsIterator.next();
			if (stop.startsWith("S")) {
				starredStopMarker = stopMarkersMap.get(stop);
				starredStopMarker.remove();
				stopsToRemove.add(stop);
			}
		}
		for (String stopToRemove : stopsToRemove) {
			stopMarkersMap.remove(stopToRemove);
		}
	}

	public void clearNonStarredNearbyStops() {
		Set<String> stops = stopMarkersMap.keySet();
		Iterator<String> stopsIterator = stops.iterator();
		String stop;
		Marker nonStarredStopMarker;
		ArrayList<String> stopsToRemove = new ArrayList<String>();

		while (stopsIterator.hasNext()) {
			stop = stopsIterator.next();
			if (stop.startsWith("N")) {
				nonStarredStopMarker = stopMarkersMap.get(stop);
				nonStarredStopMarker.remove();
				stopsToRemove.add(stop);
			}
		}
		for (String stopToRemove : stopsToRemove) {
			stopMarkersMap.remove(stopToRemove);
		}
	}

	public Marker getLastClickedMarker() {
		return lastClickedMarker;
	}

	public void setLastClickedMarker(Marker lastMarker) {
		this.lastClickedMarker = lastMarker;
	}

	/**
	 * Cursor columns are read by position: 0 stop number, 1 name, 2 latitude, 3 longitude.
	 * moveToFirst reads the first row and moveToNext the rest, so every row becomes one "N" stop
	 * marker.
	 */
	public void addNonStarredNearbyStops(LatLng location) {
		while (MainActivity.db == null) {
		} // wait for db to be initialized
		Cursor nearbyNonStarredStops = MainActivity.db
				.getNearbyNonStarredStops(location.latitude,
						location.longitude);

		if (nearbyNonStarredStops.moveToFirst()) {
			int stopNumber = nearbyNonStarredStops.getInt(0);
			String stopName = nearbyNonStarredStops.getString(1);
			float stopLatitude = nearbyNonStarredStops.getFloat(2);
			float stopLongitude = nearbyNonStarredStops.getFloat(3);
			addStop(new LatLng(stopLatitude, stopLongitude), stopNumber,
					stopName);
		}

		while (nearbyNonStarredStops.moveToNext()) {
			int stopNumber = nearbyNonStarredStops.getInt(0);
			String stopName = nearbyNonStarredStops.getString(1);
			float stopLatitude = nearbyNonStarredStops.getFloat(2);
			float stopLongitude = nearbyNonStarredStops.getFloat(3);
			addStop(new LatLng(stopLatitude, stopLongitude), stopNumber,
					stopName);
		}
		nearbyNonStarredStops.close();
	}

	public Marker reDrawNonStarredNearbyStops(LatLng location) {
		// Clearing before adding drops stops that are no longer near the location.
		this.clearNonStarredNearbyStops();
		this.addNonStarredNearbyStops(location);
		// The window is reopened only if the last clicked stop is again among the new non-starred
		// stops; the new marker is returned, otherwise null.
		if (lastClickedMarker != null
				&& stopMarkersMap.containsKey("N" + lastClickedMarker.getTitle())) {
			return this.showNewInfoWindow(lastClickedMarker);
		}
		return null;
	}

	public Marker showNewInfoWindow(Marker prevMarker) {
		Marker currentMarker = null;
		String prevTitle = prevMarker.getTitle();
		String prevSnippet = prevMarker.getSnippet();
		// Example: title "50123" is looked up as "N50123" and then as "S50123". Any other length
		// is treated as a bus.
		if (prevTitle.length() == 5) { // stop
			currentMarker = stopMarkersMap.get("N" + prevTitle);
			if (currentMarker == null) {
				currentMarker = stopMarkersMap.get("S" + prevTitle);
			}
			if (currentMarker != null) {
				currentMarker.showInfoWindow();
				this.setLastClickedMarker(currentMarker);
			}
		} else { // bus
			// Buses are matched by vehicle number from the old marker's snippet, in hash order,
			// and the first match is returned.
			Set<Marker> markers = busMarkersMap.keySet();
			Iterator<Marker> iterator = markers.iterator();
			while (iterator.hasNext()) {
				currentMarker = iterator.next();
				if (busMarkersMap.get(currentMarker).getVehicleNo().equals(
						prevSnippet)) {
					currentMarker.showInfoWindow();
					this.setLastClickedMarker(currentMarker);
					return currentMarker;
				}
			}
			return null;
		}
		return currentMarker;
	}

	/**
	 * Draws the route number, with leading zeros removed, onto a copy of the arrow bitmap for the
	 * bus's direction. The direction is compared ignoring case and must be north, south, west or
	 * east, or bmp stays null.
	 */
	private BitmapDescriptor createBusMarkerImage(Bus bus) {
		String routeNo = bus.getRouteNo();
		Bitmap.Config conf = north.getConfig();
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(color);
		textPaint.setTextSize(15 * scale);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setShadowLayer(1f, 0f, 1f, Color.BLACK);
		while (routeNo.startsWith("0")) {
			routeNo = routeNo.substring(1);
		}
		Rect textBounds = new Rect();
		textPaint.getTextBounds(routeNo, 0, routeNo.length(),
				textBounds);
		// getConfig can return null for some bitmap formats, so ARGB_8888 is used to give copy a
		// valid config.
		if (conf == null) {
			conf = Bitmap.Config.ARGB_8888;
		}
		Bitmap bmp = null;
		int textX = 30;
		int textY = 30;
		if (bus.getDirection().equalsIgnoreCase("north")) {
			bmp = north.copy(conf, true);
			// The text is centred from its bounds, with y as the baseline: a 60 px bitmap with
			// 20×14 text gives x 20 and y 37, then plus 5 * scale for north.
			textX = (bmp.getWidth() - textBounds.width()) / 2;
			textY = (bmp.getHeight() + textBounds.height()) / 2
					+ (int) (5 * scale);
		}
		if (bus.getDirection().equalsIgnoreCase("south")) {
			bmp = south.copy(conf, true);
			textX = (bmp.getWidth() - textBounds.width()) / 2;
			textY = (bmp.getHeight() + textBounds.height()) / 2
					- (int) (5 * scale);
		}
		if (bus.getDirection().equalsIgnoreCase("west")) {
			bmp = west.copy(conf, true);
			textX = (bmp.getWidth() - textBounds.width()) / 2
					+ (int) (2 * scale);
			textY = (bmp.getHeight() + textBounds.height()) / 2;
		}
		if (bus.getDirection().equalsIgnoreCase("east")) {
			bmp = east.copy(conf, true);
			textX = (bmp.getWidth() - textBounds.width()) / 2
					- (int) (3 * scale);
			textY = (bmp.getHeight() + textBounds.height()) / 2;
		}
		Canvas canvas = new Canvas(bmp);
		canvas.drawText(routeNo, textX, textY, textPaint);
		return BitmapDescriptorFactory.fromBitmap(bmp);
	}
}
