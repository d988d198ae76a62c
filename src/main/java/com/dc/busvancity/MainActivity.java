/*
 * Drives the main screen: the map with stop and bus markers, and the list of stops with their
 * departures. onCreate opens the database, builds a MarkerManager over the map and attaches a
 * StopRowAdapter to the list. Robospice requests may run between onStart and onStop. onResume
 * reloads the starred stops and starred routes, and each location fix fetches nearby stops. Both
 * stop lists pass through loadEstimates, which waits for every per-stop departures request before
 * showStops rebuilds the list. starredRows, nearbyRows and routesOnMap are shared by these
 * callbacks, so a reply that arrives late is checked against them before it changes the screen.
 */
package com.dc.busvancity;

import android.app.Activity;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.octo.android.robospice.GsonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The main screen: the map with stop and bus markers above the list of starred and nearby stops
 * with their live departures.
 */
public class MainActivity extends Activity implements LocationListener,
		GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerClickListener {

	/**
	 * Static, so other screens and the tests reach the same database. Each onCreate replaces it
	 * with a new instance, and tests may swap in a subclass.
	 */
	public static TranslinkDatabase db;
	/**
	 * Passed as the result limit of NearbyStopsRequest, so the list holds at most this many nearby
	 * rows below the starred ones.
	 */
	static final int MAX_NEARBY_STOPS = 5;

	/**
	 * Started in onStart and stopped in onStop, so every execute call belongs to the started
	 * period.
	 */
	private SpiceManager spiceManager = new SpiceManager(GsonSpringAndroidSpiceService.class);
	private GoogleMap map;
	private MarkerManager markerManager;
	private StopRowAdapter adapter;
	/**
	 * The starred and nearby rows are kept apart, so reloading one kind leaves the other's rows in
	 * place; showStops joins them.
	 */
	private ArrayList<StopRow> starredRows = new ArrayList<StopRow>();
	private ArrayList<StopRow> nearbyRows = new ArrayList<StopRow>();
	/**
	 * The route numbers whose buses are on the map. loadStarredRoutes replaces the whole set, and
	 * late bus replies check it before drawing.
	 */
	private Set<String> routesOnMap = new HashSet<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		db = new TranslinkDatabase(this);
		setContentView(R.layout.activity_main);

		map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
		Resources res = getResources();
		// The icons are a plain stop, a starred stop and buses heading north, south, west and
		// east, followed by the screen density and white.
		markerManager = new MarkerManager(map, BitmapFactory.decodeResource(res, R.drawable.stop),
				BitmapFactory.decodeResource(res, R.drawable.starred_stop),
				BitmapFactory.decodeResource(res, R.drawable.bus_north),
				BitmapFactory.decodeResource(res, R.drawable.bus_south),
				BitmapFactory.decodeResource(res, R.drawable.bus_west),
				BitmapFactory.decodeResource(res, R.drawable.bus_east),
				res.getDisplayMetrics().density, Color.WHITE);
		map.setOnCameraChangeListener(this);
		map.setOnMarkerClickListener(this);

		adapter = new StopRowAdapter(this, R.layout.stop_row, new ArrayList<StopRow>());
		((ListView) findViewById(R.id.stop_list)).setAdapter(adapter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		spiceManager.start(this);
		((LocationManager) getSystemService(LOCATION_SERVICE)).requestLocationUpdates(
				LocationManager.GPS_PROVIDER, 30000, 50, this);
	}

	@Override
	protected void onStop() {
		((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
		spiceManager.shouldStop();
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both loads run on every resume, so stars changed on another screen show when the user
		// returns here.
		loadStarredStops();
		loadStarredRoutes();
	}

	/** The starred stops' markers and rows. */
	private void loadStarredStops() {
		Cursor c = db.getStarredStops();
		// The array is sized from the row count. The loop reads one row per index and then calls
		// moveToNext, so it expects the cursor to start on its first row. Columns are read by
		// position: 0 is the stop number, and 2 and 3 are the latitude and longitude.
		int[] stopNumbers = new int[c.getCount()];
		// Cleared first, so a stop that is no longer starred loses its star marker.
		markerManager.clearStarredStops();
		for (int i = 0; i < stopNumbers.length; i++, c.moveToNext()) {
			stopNumbers[i] = c.getInt(0);
			markerManager.addStarredStop(new LatLng(c.getDouble(2), c.getDouble(3)),
					stopNumbers[i], c.getString(1));
		}
		c.close();
		// Non-starred stops are redrawn around the current camera centre once the starred set has
		// changed.
		markerManager.reDrawNonStarredNearbyStops(map.getCameraPosition().target);
		// An unknown stop number comes back as a null slot in the array, and loadEstimates skips
		// it.
		spiceManager.execute(new StarredStopsRequest(stopNumbers), new Listener<Stop[]>() {
			@Override
			public void onRequestSuccess(Stop[] stops) {
				loadEstimates(StopList.STARRED_STOPS, stops);
			}
		});
	}

	/** The buses of each starred route; a route no longer starred leaves the map. */
	private void loadStarredRoutes() {
		Set<String> starredRoutes = new HashSet<String>();
		Cursor c = db.getStarredRouteNums();
		// Same cursor rule as in loadStarredStops: reading starts at the current row and stops at
		// the end of the cursor.
		for (; !c.isAfterLast(); c.moveToNext()) {
			starredRoutes.add(c.getString(0));
		}
		c.close();
		// Routes still starred keep their markers until their fresh buses arrive.
		for (String routeNo : routesOnMap) {
			if (!starredRoutes.contains(routeNo)) {
				markerManager.clearRoute(routeNo);
			}
		}
		// The set is replaced before the requests go out, so each callback compares against the
		// newest starred set.
		routesOnMap = starredRoutes;
		for (final String routeNo : starredRoutes) {
			spiceManager.execute(new BusesOnRouteRequest(routeNo), new Listener<Bus[]>() {
				@Override
				public void onRequestSuccess(Bus[] buses) {
					// The old markers are cleared before the new ones are added, so repeated
					// resumes do not stack markers. The contains check drops replies for a route
					// that was unstarred while its request was running.
					markerManager.clearRoute(routeNo);
					if (routesOnMap.contains(routeNo)) {
						markerManager.addBuses(buses);
					}
				}
			});
		}
	}

	/** Fetches the departures of each stop, then shows them all as one StopList. */
	private void loadEstimates(final int type, final Stop[] stops) {
		// LinkedHashSet keeps the order in which the stops arrived and drops any duplicate.
		// pending is a one-element array so the anonymous listeners can decrement it.
		final Set<Stop> loaded = new LinkedHashSet<Stop>();
		final int[] pending = {stops.length};
		for (Stop stop : stops) {
			// A null slot has nothing to fetch, so it counts as done at once.
			if (stop == null) {
				pending[0]--;
				continue;
			}
			loaded.add(stop);
			// Nearby stops use RealTimeRequest. Every other type uses RealTimeStarRequest.
			SpiceRequest<Stop> request = type == StopList.NEARBY_STOPS ? new RealTimeRequest(stop)
					: new RealTimeStarRequest(stop);
			spiceManager.execute(request, new Listener<Stop>() {
				@Override
				public void onRequestFailure(SpiceException e) {
					// A failure counts as a finished request, so one stop whose departures failed
					// does not hold back the list; that stop is still shown with whatever schedule
					// it holds.
					onRequestSuccess(null);
				}

				@Override
				public void onRequestSuccess(Stop stop) {
					// The returned Stop is not read: the rows come from the objects in loaded.
					// Example: three stops, one of them null. pending starts at 3, the loop brings
					// it to 2, and the second reply brings it to 0, so the list is shown once.
					if (--pending[0] == 0) {
						showStops(new StopList(type, loaded));
					}
				}
			});
		}
		// When every slot is null or the array is empty, no reply will ever come, so the list is
		// shown here, and the previous rows of this type are cleared.
		if (pending[0] == 0) {
			showStops(new StopList(type, loaded));
		}
	}

	/** The list holds the starred rows, then the nearby ones. */
	private void showStops(StopList stopList) {
		// Only the rows of this list's type are replaced. The other list's rows stay as they were.
		ArrayList<StopRow> rows = stopList.getType() == StopList.STARRED_STOPS ? starredRows : nearbyRows;
		rows.clear();
		for (Stop stop : stopList) {
			ArrayList<String> lines = new ArrayList<String>();
			for (Map.Entry<String, Schedule[]> route : stop.getSchedule().entrySet()) {
				String minutes = "";
				for (Schedule schedule : route.getValue()) {
					// Negative countdowns are skipped. The first kept countdown is preceded by two
					// spaces and each later one by a comma, so route 004 with countdowns -1, 9 and
					// 19 gives "004  9, 19 min".
					if (schedule.getExpectedCountdown() >= 0) {
						minutes += (minutes.isEmpty() ? "  " : ", ") + schedule.getExpectedCountdown();
					}
				}
				// A route with no upcoming departure gets no line.
				if (!minutes.isEmpty()) {
					lines.add(route.getKey() + minutes + " min");
				}
			}
			// The stop number is wrapped in bold markup, and a row counts as starred only when it
			// comes from the starred list.
			rows.add(new StopRow(stop.getName(), "<b>" + stop.getStopNo() + "</b>", lines,
					stopList.getType() == StopList.STARRED_STOPS));
		}
		// Starred rows always come first, followed by the nearby rows.
		ArrayList<StopRow> all = new ArrayList<StopRow>(starredRows);
		all.addAll(nearbyRows);
		adapter.refill(all);
	}

	/** A location fix: the map moves there and the nearby stops are fetched. */
	@Override
	public void onLocationChanged(Location location) {
		// The camera jumps without animation, and the camera-change listener then redraws the
		// non-starred stops around the new centre.
		map.moveCamera(CameraUpdateFactory.newLatLng(
				new LatLng(location.getLatitude(), location.getLongitude())));
		spiceManager.execute(new NearbyStopsRequest(location.getLatitude(), location.getLongitude(),
				MAX_NEARBY_STOPS), new Listener<Stop[]>() {
			@Override
			public void onRequestSuccess(Stop[] stops) {
				loadEstimates(StopList.NEARBY_STOPS, stops);
			}
		});
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		// The target is the centre of the camera, so stop markers follow every pan.
		markerManager.reDrawNonStarredNearbyStops(position.target);
	}

	@Override
	public boolean onMarkerClick(final Marker marker) {
		// getBus returns null for any marker that is not a bus, so every other marker is treated
		// as a stop whose title is its stop number.
		Bus bus = markerManager.getBus(marker);
		if (bus != null) {
			spiceManager.execute(new BusMarkerRequest(bus.getVehicleNo()), new Listener<Bus>() {
				@Override
				public void onRequestSuccess(Bus bus) {
					// The marker's bus is replaced by the fresh lookup before its info window
					// opens.
					markerManager.setBus(marker, bus);
					markerManager.showNewInfoWindow(marker);
				}
			});
		} else {
			spiceManager.execute(new StopMarkerRequest(marker.getTitle()), new Listener<String>() {
				@Override
				public void onRequestSuccess(String estimates) {
					marker.setSnippet(estimates);
					marker.showInfoWindow();
					// The marker is recorded only after its departures text has been set and its
					// window shown.
					markerManager.setLastClickedMarker(marker);
				}
			});
		}
		// Returning true consumes the tap, so the map's default centring and info window do not
		// run; the window opens only once its data has arrived.
		return true;
	}

	/** The star box of a stop row. */
	public void onStarClicked(View view) {
		// The stop number is read from the stopNo view that shares the check box's parent, so this
		// handler needs both views in the same row layout.
		String stopNo = ((TextView) ((View) view.getParent()).findViewById(R.id.stopNo)).getText().toString();
		if (((CheckBox) view).isChecked()) {
			db.starStop(stopNo);
		} else {
			db.unStarStop(stopNo);
		}
		// The starred markers and rows are reloaded at once. The nearby rows are not refetched
		// here.
		loadStarredStops();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_search, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.search) {
			// Opens the search dialog. Its result is returned as whether the menu item was
			// handled.
			return onSearchRequested();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	/** A request whose failure leaves the screen as it was. */
	private abstract static class Listener<T> implements RequestListener<T> {
		/**
		 * Failures are ignored, so whatever the screen showed before stays in place.
		 */
		@Override
		public void onRequestFailure(SpiceException e) {
		}
	}
}
