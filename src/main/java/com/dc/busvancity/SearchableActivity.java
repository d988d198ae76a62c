/*
 * Runs a search passed in an ACTION_SEARCH intent and lists matching routes followed by matching
 * stops. When nothing matches, it shows a message naming the query instead. Results go through a
 * SearchCursorAdapter over a merged cursor. Tapping a row flips the starred state of that route or
 * stop, both in the database and on the row's checkbox. The menu's search item reopens the search
 * dialog.
 */
package com.dc.busvancity;

import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SearchableActivity extends ListActivity {

	private TextView noSearchResults;
	private SearchCursorAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search);

		noSearchResults = (TextView) findViewById(R.id.no_search_results);

		Intent intent = getIntent();
		// Any other launch action leaves the list without an adapter and the message hidden state
		// untouched.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {

			ListView list = getListView();

			String query = intent.getStringExtra(SearchManager.QUERY);
			// The same trimmed text feeds both database queries and the no-results message.
			query = query.trim();
			Cursor[] cursors = new Cursor[2];
			cursors[0] = MainActivity.db.getFilteredRoutes(query);
			cursors[1] = MainActivity.db.getFilteredStops(query);

			MergeCursor cursor = new MergeCursor(cursors);

			// With no matches the adapter is never set and the cursor is closed, so the list stays
			// empty behind the message.
			if (cursor.getCount() == 0) {
				cursor.close();
				noSearchResults.setText("No stops or routes found matching: " + query);
				noSearchResults.setVisibility(View.VISIBLE);
				// Raised above the list so the message is drawn over it.
				noSearchResults.bringToFront();
			} else {
				noSearchResults.setVisibility(View.INVISIBLE);
				adapter = new SearchCursorAdapter(this, cursor);
				list.setAdapter(adapter);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_search, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.search:
			onSearchRequested();
			break;
		default:
		}

		// Returns true for every item, so any menu selection is reported as handled, not only the
		// search item.
		return true;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		RelativeLayout searchLayout = (RelativeLayout) v;

		CheckBox starred = null;

		int childcount = searchLayout.getChildCount();
		// Only direct children of the row are searched. If none has the checkbox id, the tap
		// changes nothing.
		for (int i = 0; i < childcount; i++) {
			View c = searchLayout.getChildAt(i);
			if (c.getId() == R.id.search_starred) {
				starred = (CheckBox) c;
				break;
			}
		}

		// Column 1 of the clicked row's cursor holds the route or stop number.
		String number = ((Cursor) l.getItemAtPosition(position)).getString(1);

		if (starred != null) {
			// As in SearchCursorAdapter, five characters means a stop and anything else means a
			// route.
			if (number.length() == 5) {
				// The toggle follows the stored state, not the checkbox, so the box is reset to
				// match whatever the database says.
				boolean stopStarred = MainActivity.db.isStopStarred(number);
				if (stopStarred) {
					starred.setChecked(false);
					MainActivity.db.unStarStop(number);
				}

				else {

					starred.setChecked(true);
					MainActivity.db.starStop(number);
				}
			}

			else {
				boolean routeStarred = MainActivity.db.isRouteStarred(number);
				if (routeStarred) {
					starred.setChecked(false);
					MainActivity.db.unStarRoute(number);
				}

				else {
					starred.setChecked(true);
					MainActivity.db.starRoute(number);
				}

			}
		}
	}
}
