/*
 * Runs each request class through a real SpiceManager against the local API server, with its clock
 * at 12:04. Host.prepare binds Robospice's service before start. Host.run waits for one request to
 * finish and rethrows any failure, so each assertion sees a parsed result.
 */
package com.dc.busvancity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.octo.android.robospice.GsonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The request classes, run by Robospice against the API stand-in with its clock at 12:04. */
@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

	private final SpiceManager spiceManager = new SpiceManager(GsonSpringAndroidSpiceService.class);

	@Before
	public void start() throws Exception {
		Host.startApi("12:04");
		// The service binder must be registered before start, or the manager cannot bind.
		spiceManager.start(Host.prepare());
	}

	@After
	public void stop() {
		spiceManager.shouldStop();
	}

	@Test
	public void nearbyStopsKeepAtMostMaxStopsAndLoseTrailingDashes() throws Exception {
		// The limit caps the result: 2 asked, 2 returned.
		assertEquals(2, Host.run(spiceManager, new NearbyStopsRequest(49.2838, -123.1178, 2)).length);
		Stop[] stops = Host.run(spiceManager, new NearbyStopsRequest(49.28508, -123.11301, 20));
		// A limit of 20 still returns only the 6 stops the server finds there.
		assertEquals(6, stops.length);
		assertEquals("W Hastings St @ Granville St ", stops[0].getName());
		// A locale with a decimal comma still sends the coordinates with a dot.
		Locale.setDefault(Locale.GERMANY);
		assertEquals(6, Host.run(spiceManager, new NearbyStopsRequest(49.28508, -123.11301, 20)).length);
	}

	@Test
	public void starredStopsLeaveAnUnknownStopsSlotEmpty() throws Exception {
		// The result keeps the order of the requested numbers, and the unknown 12345 leaves a null
		// in its slot.
		Stop[] stops = Host.run(spiceManager, new StarredStopsRequest(new int[] {50003, 12345, 50002}));
		assertEquals("Burrard Stn Bay 2 ", stops[0].getName());
		assertNull(stops[1]);
		assertEquals(50002, stops[2].getStopNo());
	}

	@Test
	public void realTimeFilesSchedulesByRouteAndKeepsTheStopWhenEstimatesFail() throws Exception {
		Stop[] stops = Host.run(spiceManager, new StarredStopsRequest(new int[] {50001, 50007}));
		Stop stop = Host.run(spiceManager, new RealTimeRequest(stops[0]));
		assertEquals(2, stop.getSchedule().size());
		// The request keeps negative countdowns. MainActivity.showStops is what hides them.
		assertEquals(-1, stop.getSchedule().get("004")[0].getExpectedCountdown());
		assertEquals(21, stop.getSchedule().get("014")[2].getExpectedCountdown());

		Stop noDepartures = Host.run(spiceManager, new RealTimeStarRequest(stops[1]));
		// With no departures, the request returns the very Stop it was given, with an empty
		// schedule.
		assertSame(stops[1], noDepartures);
		assertTrue(noDepartures.getSchedule().isEmpty());
	}
}
