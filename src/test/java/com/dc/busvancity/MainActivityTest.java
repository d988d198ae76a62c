/*
 * Exercises MainActivity end to end against the local API server with its clock fixed at 12:04, so
 * countdowns are repeatable. Each test starts from a launched activity whose starred stop row and
 * three markers have loaded: stop 50003 and the two buses of starred route 099. Tests then deliver
 * fixes, pause and resume, move the camera or tap markers, and use Host.await to wait for the
 * replies.
 */
package com.dc.busvancity;

import static com.dc.busvancity.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The main screen's jobs, against the API stand-in with its clock at 12:04. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private ListAdapter stops;
	private GoogleMap map;

	@Before
	public void start() throws Exception {
		Host.startApi("12:04");
		controller = Host.launch();
		activity = controller.get();
		stops = ((ListView) activity.findViewById(R.id.stop_list)).getAdapter();
		map = ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMap();
		// The starting state is one starred row, for stop 50003, and three markers: that stop plus
		// the two buses of starred route 099.
		Host.await(() -> stops.getCount() == 1 && map.getMarkers().size() == 3);
	}

	@Test
	public void startOpensDatabaseAndShowsMapListAndSearch() {
		// Stop 50003 comes already starred in the shipped database.
		assertTrue(MainActivity.db.isStopStarred("50003"));
		assertNotNull(activity.findViewById(R.id.map));
		assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.search).isVisible());
	}

	@Test
	public void locationFixListsNearbyStopsWithDepartures() throws Exception {
		Host.locate(49.2838, -123.1178);
		// One starred row plus MAX_NEARBY_STOPS nearby rows.
		Host.await(() -> stops.getCount() == 1 + MainActivity.MAX_NEARBY_STOPS);
		View row = row(1);
		assertEquals("Granville St @ W Georgia St", text(row, R.id.stopName));
		assertEquals("50002", text(row, R.id.stopNo));
		assertFalse(((CheckBox) row.findViewById(R.id.starred_button)).isChecked());
		LinearLayout lines = (LinearLayout) row.findViewById(R.id.estimates);
		Set<String> shown = new HashSet<String>();
		for (int i = 0; i < lines.getChildCount(); i++) {
			shown.add(text(lines.getChildAt(i), R.id.route_number_estimates) + "|"
					+ text(lines.getChildAt(i), R.id.estimates_for_route));
		}
		// 004's bus that left a minute ago (countdown -1) is not shown.
		assertEquals(new HashSet<String>(Arrays.asList("  4|  9, 19 min", " 14|  5, 13, 21 min")), shown);
		// The trailing space of this stop name is kept as the database returns it.
		assertEquals("W Hastings St @ Granville St ", text(row(4), R.id.stopName));
		// A recycled line starts again from the layout's padding.
		EstimateArrayAdapter adapter = new EstimateArrayAdapter(activity, R.layout.estimate_row,
				new ArrayList<String>(Arrays.asList("004  9 min", "014  5 min")));
		View line = adapter.getView(0, null, null);
		int padding = line.findViewById(R.id.route_number_estimates).getPaddingLeft();
		// Binding the second line into the same view, then the first again, checks that reuse
		// resets the padding rather than adding to it.
		adapter.getView(1, line, null);
		assertEquals(padding, adapter.getView(0, line, null).findViewById(R.id.route_number_estimates).getPaddingLeft());
	}

	@Test
	public void starredStopsAreListedAndRefreshedOnReturn() throws Exception {
		View row = row(0);
		assertEquals("Burrard Stn Bay 2 ", text(row, R.id.stopName));
		assertTrue(((CheckBox) row.findViewById(R.id.starred_button)).isChecked());
		assertEquals(2, ((LinearLayout) row.findViewById(R.id.estimates)).getChildCount());

		// Starring the stop in the database alone changes nothing on screen. Pause and resume run
		// onResume, which reloads the starred rows.
		MainActivity.db.starStop("50001");
		controller.pause().resume();
		Host.await(() -> stops.getCount() == 2);
		assertEquals("W Hastings St @ Granville St ", text(row(0), R.id.stopName));
		assertTrue(((CheckBox) row(0).findViewById(R.id.starred_button)).isChecked());
	}

	@Test
	public void starBoxStarsAndUnstarsTheStop() throws Exception {
		Host.locate(49.2838, -123.1178);
		Host.await(() -> stops.getCount() == 6);
		CheckBox star = (CheckBox) row(1).findViewById(R.id.starred_button);
		// The click reaches onStarClicked, which writes to the database before returning, so the
		// assertions need no wait.
		star.performClick();
		assertTrue(MainActivity.db.isStopStarred("50002"));
		star.performClick();
		assertFalse(MainActivity.db.isStopStarred("50002"));
	}

	@Test
	public void stopMarkersFollowStarsAndTheMap() throws Exception {
		// Before any fix the map shows starred stop 50003 and route 099's buses, which share the
		// title 099.
		assertEquals(new TreeSet<String>(Arrays.asList("50003", "099")), titles());
		Host.locate(49.2838, -123.1178);
		// After the fix the camera has moved, so the nearby non-starred stops are drawn as well.
		assertEquals(new TreeSet<String>(Arrays.asList("50001", "50002", "50003", "50004", "50005", "50006",
				"50007", "099")), titles());
		final Cursor[] nearby = new Cursor[1];
		// The subclass records the nearby cursor, so the test can check that the redraw closes it.
		MainActivity.db = new TranslinkDatabase(activity) {
			@Override
			public Cursor getNearbyNonStarredStops(double latitude, double longitude) {
				return nearby[0] = super.getNearbyNonStarredStops(latitude, longitude);
			}
		};
		// Far from the first fix, only stop 50010 is near enough to be drawn besides the starred
		// stop and the buses.
		map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(49.2675, -123.2470)));
		assertEquals(new TreeSet<String>(Arrays.asList("50003", "50010", "099")), titles());
		assertTrue(nearby[0].isClosed());
	}

	@Test
	public void stopMarkerTapShowsDepartures() throws Exception {
		Host.locate(49.2838, -123.1178);
		// Stop 50007 has no departures, so its snippet is the empty-case message.
		Marker stop = marker("50001"), empty = marker("50007");
		map.tap(stop);
		map.tap(empty);
		// Both taps are in flight together, so the wait covers both replies.
		Host.await(() -> empty.isInfoWindowShown() && stop.isInfoWindowShown());
		assertEquals(new HashSet<String>(Arrays.asList("4 in 9, 19 mins.", "14 in 5, 13, 21 mins.")),
				new HashSet<String>(Arrays.asList(stop.getSnippet().split("\n"))));
		assertEquals("No buses departing here soon.", empty.getSnippet());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void starredRoutesShowTheirBuses() throws Exception {
		Marker bus = marker("9901");
		assertEquals("099", bus.getTitle());
		// The bus marker does not use the raw west icon as it is.
		assertFalse(bus.getIcon().sameAs(BitmapFactory.decodeResource(activity.getResources(), R.drawable.bus_west)));

		MainActivity.db.unStarRoute("099");
		MainActivity.db.starRoute("004");
		// Pause and resume drop route 099 from routesOnMap and fetch route 004's buses.
		controller.pause().resume();
		Host.await(() -> titles().contains("004"));
		assertEquals(new TreeSet<String>(Arrays.asList("004", "50003")), titles());
		// Three markers: the starred stop and route 004's two buses.
		assertEquals(3, map.getMarkers().size());
	}

	@Test
	public void busMarkerTapOpensItsInfoWindow() throws Exception {
		Marker bus = marker("9917");
		map.tap(bus);
		Host.await(() -> bus.isInfoWindowShown());
		// Checks the marker's position after the tap's fresh bus lookup has been applied.
		assertEquals(-123.1605, bus.getPosition().longitude, 1e-9);
	}

	private View row(int position) {
		return stops.getView(position, null, (ListView) activity.findViewById(R.id.stop_list));
	}

	private Set<String> titles() {
		Set<String> titles = new TreeSet<String>();
		for (Marker marker : map.getMarkers()) {
			titles.add(marker.getTitle());
		}
		return titles;
	}

	/** A stop marker by its title, or a bus marker by its vehicle number. */
	private Marker marker(String name) {
		for (Marker marker : map.getMarkers()) {
			// A bus marker carries its route as the title and its vehicle number as the snippet,
			// so either field can match.
			if (name.equals(marker.getTitle()) || name.equals(marker.getSnippet())) {
				return marker;
			}
		}
		throw new AssertionError("no marker " + name);
	}
}
