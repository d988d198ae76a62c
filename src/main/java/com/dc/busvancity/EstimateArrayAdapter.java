/*
 * Shows rows of arrival estimates, each given as one string: the first three characters are a
 * zero-padded route number and the rest is the estimate text. getView splits the string at that
 * point. It turns leading zeros into spaces and takes one space width off the left padding for
 * each zero, starting from the padding the layout first had.
 */
package com.dc.busvancity;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class EstimateArrayAdapter extends ArrayAdapter<String> {

	private ArrayList<String> objects;
	
	public EstimateArrayAdapter(Context context, int textViewResourceId,
			ArrayList<String> objects) {
		super(context, textViewResourceId, objects);
		this.objects = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.estimate_row, null);
		}

		// Each string must have at least three characters, or substring throws.
		String estimates = objects.get(position);
		int pos = 3;
		TextView tv = (TextView) v.findViewById(R.id.estimates_for_route);
		TextView tv_begin = (TextView) v.findViewById(R.id.route_number_estimates);
		// Example: "009 5 min" gives "009", loses two zeros and becomes "  9", with two space
		// widths taken off the padding.
		String routeNo = estimates.substring(0, pos);
		int zeroesRemoved = 0;
		while (routeNo.startsWith("0")) {
			routeNo = routeNo.substring(1);
			zeroesRemoved += 1;
		}
		String space = " ";
		// make up for the zeroes removed
		// add space in front of route Number estimates
		for (int i = 0; i < zeroesRemoved; i++) {
			routeNo = space.concat(routeNo);
		}
		// set route number estimates in the text view
		tv_begin.setText(routeNo);

		Paint paint = tv_begin.getPaint();
		float spaceWidth = paint.measureText(space);
		// The layout's padding is kept in the tag, since a recycled view holds an already reduced one.
		if (tv_begin.getTag() == null) {
			tv_begin.setTag(tv_begin.getPaddingLeft());
		}
		int leftPadding = (Integer) tv_begin.getTag();
		for (int i = 0; i < zeroesRemoved; i++) {
			// The -= on an int with a float truncates at each step: padding 20 with 4.6 px spaces
			// goes 15, 10, 5 over three steps.
			leftPadding -= spaceWidth;
		}
		tv_begin.setPadding(leftPadding, 0, 0, 0);
		
		String arrivalEstimates = estimates.substring(pos, estimates.length());
		tv.setText(arrivalEstimates);
		// A "000" prefix leaves three spaces, so three more space widths are taken off on top of
		// the three already removed.
		if (tv_begin.getText().equals("   ")) {
			for (int i = 0; i < pos; i++) {
				leftPadding -= spaceWidth;
			}
			tv_begin.setPadding(leftPadding, 0, 0, 0);
		}
		return v;
	}

    @Override
    public int getCount() {
            return objects.size();
    }
}
