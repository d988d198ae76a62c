/*
 * Checks the search screen as the search dialog would start it. The helper resolves an
 * ACTION_SEARCH intent inside the app's package and checks that the resolved activity declares the
 * searchable configuration. It then builds SearchableActivity with that intent and returns its
 * list. Tests read each row as number, name and a star mark, then check ordering, the no-match
 * message, filtering by typed text, and starring by tapping rows.
 */
package com.dc.busvancity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The search screen, started by the search dialog's ACTION_SEARCH. */
@RunWith(RobolectricTestRunner.class)
public class SearchableActivityTest {

	private MainActivity main;

	@Before
	public void start() throws Exception {
		Host.startApi("12:04");
		main = Host.launch().get();
	}

	/** The search dialog's ACTION_SEARCH, sent where the manifest's searchable configuration points. */
	private ListView search(String query) {
		// The intent is limited to this package, so only the app's own activities can resolve it.
		Intent intent = new Intent(Intent.ACTION_SEARCH).setPackage(main.getPackageName())
				.putExtra(SearchManager.QUERY, query);
		ActivityInfo target = main.getPackageManager().resolveActivity(intent, PackageManager.GET_META_DATA).activityInfo;
		assertEquals(R.xml.searchable, target.metaData.getInt("android.app.searchable"));
		// The resolved activity's name is set explicitly, so the build below starts exactly the
		// activity the manifest points to.
		intent.setClassName(main, target.name);
		return Robolectric.buildActivity(SearchableActivity.class, intent).setup().get().getListView();
	}

	private static String row(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.search_number)).getText() + " "
				+ ((TextView) row.findViewById(R.id.search_name)).getText()
				+ (((CheckBox) row.findViewById(R.id.search_starred)).isChecked() ? " *" : "");
	}

	@Test
	public void searchListsMatchingRoutesThenStops() throws Exception {
		// The search menu item reports itself as handled.
		assertTrue(shadowOf(main).clickMenuItem(R.id.search));
		// The application's meta-data names SearchableActivity as the default search target.
		assertEquals(".SearchableActivity", main.getPackageManager().getApplicationInfo(main.getPackageName(),
				PackageManager.GET_META_DATA).metaData.getString("android.app.default_searchable"));
		// A query with spaces around it still finds five results: routes first, then stops.
		ListView list = search(" UBC ");
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("004 Powell/Downtown/UBC", row(list, 0));
		// A trailing star marks a result that is already starred.
		assertEquals("099 Commercial-Broadway/UBC (B-Line) *", row(list, 3));
		assertEquals("50010 UBC Exchange Bay 7", row(list, 4));
	}

	@Test
	public void searchWithNoMatchSaysSo() {
		ListView list = search("zzz");
		TextView message = (TextView) list.getRootView().findViewById(R.id.no_search_results);
		assertEquals(View.VISIBLE, message.getVisibility());
		assertEquals("No stops or routes found matching: zzz", message.getText().toString());
	}

	@Test
	public void typingRefinesResultsAndBlankGivesThemBack() throws Exception {
		ListView list = search("UBC");
		// The list filters as text is typed. The filter runs asynchronously, so the count is
		// awaited.
		assertTrue(list.isTextFilterEnabled());
		list.setFilterText("Granville");
		Host.await(() -> list.getAdapter().getCount() == 3);
		assertEquals("50002 Granville St @ W Georgia St", row(list, 1));
		// A blank filter gives back the full result list.
		list.setFilterText(" ");
		Host.await(() -> list.getAdapter().getCount() == 5);
		assertEquals("004 Powell/Downtown/UBC", row(list, 0));
	}

	@Test
	public void tappingAResultStarsAndUnstarsIt() {
		ListView list = search("UBC");
		// Row 2 is route 044. Each click flips both its check box and the database.
		CheckBox route = (CheckBox) list.getChildAt(2).findViewById(R.id.search_starred);
		shadowOf(list).performItemClick(2);
		assertTrue(route.isChecked() && MainActivity.db.isRouteStarred("044"));
		shadowOf(list).performItemClick(2);
		assertFalse(route.isChecked() || MainActivity.db.isRouteStarred("044"));

		// Row 4 is stop 50010, which toggles the same way.
		shadowOf(list).performItemClick(4);
		assertTrue(MainActivity.db.isStopStarred("50010"));
		shadowOf(list).performItemClick(4);
		assertFalse(MainActivity.db.isStopStarred("50010"));
	}
}
