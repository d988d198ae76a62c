/*
 * Displays route and stop search results from a cursor and refilters them as the user types. Each
 * row shows column 1 as the number and column 2 as the name. The star checkbox is looked up in the
 * database, where a five-character number means a stop and anything else means a route. A
 * non-blank filter merges a route cursor with a stop cursor. A blank one returns the cursor given
 * at construction, and changeCursor closes every replaced cursor except that one.
 */
package com.dc.busvancity;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filterable;
import android.widget.TextView;

public class SearchCursorAdapter extends CursorAdapter implements Filterable {

	private Cursor originalCursor;
	private LayoutInflater inflater;

	public SearchCursorAdapter(Context context, Cursor c) {
		super(context, c, false);
		this.inflater = ((Activity) context).getLayoutInflater();
		this.originalCursor = c;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		TextView number = (TextView) view.findViewById(R.id.search_number);
		FadedTextView name = (FadedTextView) view.findViewById(R.id.search_name);
		CheckBox starredCheckBox = (CheckBox) view.findViewById(R.id.search_starred);

		number.setText(cursor.getString(1));
		name.setText(cursor.getString(2));

		boolean starred = false;
		// For example, "51234" is checked as a stop, while "99" is checked as a route.
		if (number.getText().length() == 5) {
			if (MainActivity.db.isStopStarred(number.getText().toString()))
				starred = true;
		} else if (MainActivity.db.isRouteStarred(number.getText().toString()))
			starred = true;

		starredCheckBox.setChecked(starred);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(R.layout.search_list_item, parent, false);
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {

		// Whitespace-only input trims to empty and so restores the initial results.
		String filter = constraint.toString().trim();

		Cursor cursor = null;
		
		if(filter.length() > 0) {
			Cursor[] cursors = new Cursor[2];
			cursors[0] = MainActivity.db.getFilteredRoutes(filter);
			cursors[1] = MainActivity.db.getFilteredStops(filter);
			// Routes fill the first rows of the merged cursor, then stops follow.
			cursor = new MergeCursor(cursors);
		}
		
		else {
			cursor = originalCursor;
		}

		return cursor;
	}

	@Override
	public void changeCursor(Cursor cursor) {
		// The cursor given at construction stays open, since a blank filter gives it back.
		Cursor oldCursor = swapCursor(cursor);
		// For example, filtering "9" and then "99" closes the first merged cursor once the second
		// one replaces it.
		if (oldCursor != null && oldCursor != originalCursor) {
			oldCursor.close();
		}
	}

}
