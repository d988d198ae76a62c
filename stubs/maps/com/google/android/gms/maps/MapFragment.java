// Stand-in for the Google Maps Android API, which no registry here serves: only the members that
// the app calls, plus a way for a run to list and tap markers. It keeps markers and draws no map.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	/**
	 * Never null here, unlike the real getMap before the view exists.
	 */
	public GoogleMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(getActivity());
		view.setBackgroundColor(Color.rgb(200, 220, 200));
		return view;
	}
}
