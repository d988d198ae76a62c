/*
 * Checks TranslinkDatabase's queries on the database that ships with the app: route and stop
 * filters, starring and unstarring, stop names, and the nearby-stop query. column reads one column
 * from every row and closes the cursor, so each assertion compares plain lists.
 */
package com.dc.busvancity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** TranslinkDatabase on the shipped asset. */
@RunWith(RobolectricTestRunner.class)
public class TranslinkDatabaseTest {

	/**
	 * Each test gets a new database object on the Robolectric application.
	 */
	private final TranslinkDatabase db = new TranslinkDatabase(RuntimeEnvironment.getApplication());

	private static List<String> column(Cursor c, int index) {
		List<String> values = new ArrayList<String>();
		// Reads from the cursor's current row, so it expects the query to have placed the cursor
		// on its first row.
		for (; !c.isAfterLast(); c.moveToNext()) {
			values.add(c.getString(index));
		}
		c.close();
		return values;
	}

	@Test
	public void filtersMatchNumbersAndNames() {
		// Six routes in all.
		assertEquals(6, column(db.getRoutes(), 1).size());
		// "UBC" matches by name, while "99" matches only route 099's number.
		assertEquals(Arrays.asList("004", "014", "044", "099"), column(db.getFilteredRoutes("UBC"), 1));
		assertEquals(Arrays.asList("099"), column(db.getFilteredRoutes("99"), 1));
		assertEquals(Arrays.asList("50003", "50005"), column(db.getFilteredStops("Burrard"), 1));
		// A partial number matches as well: "5001" finds stop 50010.
		assertEquals(Arrays.asList("50010"), column(db.getFilteredStops("5001"), 1));
	}

	@Test
	public void starAndUnstarRoutesAndStops() {
		// Each call returns how many rows it changed.
		assertEquals(1, db.starRoute("044"));
		assertEquals(Arrays.asList("044", "099"), column(db.getStarredRouteNums(), 0));
		assertEquals(1, db.unStarRoute("044"));
		assertFalse(db.isRouteStarred("044"));

		assertEquals(1, db.starStop("50005"));
		assertEquals(Arrays.asList("50003", "50005"), column(db.getStarredStops(), 0));
		assertTrue(db.isStopStarred("50005"));
		assertEquals(1, db.unStarStop("50005"));
		assertFalse(db.isStopStarred("50005"));

		// A route that does not exist changes 0 rows and stays unstarred.
		assertEquals(0, db.starRoute("999"));
		assertFalse(db.isRouteStarred("999"));
		assertFalse(db.isStopStarred("99999"));
	}

	@Test
	public void stopNameLosesTrailingDashes() {
		// The first name keeps its trailing space and the second has none, as returned.
		assertEquals("W Hastings St @ Granville St ", db.getStopName("50001"));
		assertEquals("Granville St @ W Georgia St", db.getStopName("50002"));
	}

	@Test
	public void nearbyBoxKeepsNearNonStarredStops() {
		// The query leaves out starred 50003 and the far-away 50010.
		List<String> near = column(db.getNearbyNonStarredStops(49.2838, -123.1178), 0);
		assertTrue(near.contains("50002"));
		assertFalse(near.contains("50003"));
		assertFalse(near.contains("50010"));
	}
}
