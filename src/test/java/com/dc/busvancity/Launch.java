/*
 * Launches MainActivity against the local API server with no clock. It delivers one location fix,
 * then prints the title, the search item, each stop row with its departure lines and every map
 * marker with its position. Finally it draws the window into a PNG. It is meant to be run on its
 * own to look at the screen, not to assert anything.
 */
package com.dc.busvancity;

import static com.dc.busvancity.Host.text;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not part of the test run: launches MainActivity under Robolectric with the API
 * stand-in, delivers the location fix given as -Dlocation=LAT,LON, then prints what the screen
 * holds and saves it to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void run() throws Exception {
		Host.startApi();
		MainActivity activity = Host.launch().get();
		// Without -Dlocation the default coordinates are used. The value must be two numbers
		// separated by a comma.
		String[] location = System.getProperty("location", "49.2838,-123.1178").split(",");
		Host.locate(Double.parseDouble(location[0]), Double.parseDouble(location[1]));
		// Runs 150 looper rounds 20 ms apart, about 3 seconds, with no condition, so slow replies
		// may be missing from the output.
		for (int i = 0; i < 150; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}

		System.out.println("Action bar: " + activity.getTitle() + " ["
				+ shadowOf(activity).getOptionsMenu().findItem(R.id.search).getTitle() + "]");
		ListView list = (ListView) activity.findViewById(R.id.stop_list);
		System.out.println("Stops:");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Passing null makes the adapter build a fresh row view each time.
			View row = list.getAdapter().getView(i, null, list);
			System.out.println("  " + text(row, R.id.stopName) + " #" + text(row, R.id.stopNo)
					+ (((CheckBox) row.findViewById(R.id.starred_button)).isChecked() ? " (starred)" : ""));
			LinearLayout lines = (LinearLayout) row.findViewById(R.id.estimates);
			for (int j = 0; j < lines.getChildCount(); j++) {
				System.out.println("    " + text(lines.getChildAt(j), R.id.route_number_estimates)
						+ text(lines.getChildAt(j), R.id.estimates_for_route));
			}
		}
		System.out.println("Map markers:");
		for (Marker marker : ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map))
				.getMap().getMarkers()) {
			// A marker with no snippet prints only its title and position.
			System.out.println("  " + marker.getTitle() + (marker.getSnippet() == null ? "" : " " + marker.getSnippet())
					+ " at " + marker.getPosition().latitude + ", " + marker.getPosition().longitude);
		}

		View screen = activity.getWindow().getDecorView();
		// Drawing the decor view into a bitmap needs the NATIVE graphics mode set on the class.
		// The target directory must already exist when the PNG is written.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/main-screen.png");
	}
}
