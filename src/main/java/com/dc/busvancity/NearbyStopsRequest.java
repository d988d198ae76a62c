/*
 * Fetches stops near a point and returns at most maxStops of them, each passed through
 * Stop.parseName. The constructor formats the coordinates once, and they are sent as lat and long
 * query parameters through Uri.Builder. The request then uses the same OkHttp factory, 20-second
 * connect timeout and JSON accept header as the other requests.
 */
package com.dc.busvancity;

import android.net.Uri;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class NearbyStopsRequest extends SpringAndroidSpiceRequest<Stop[]> {

	private String latitude, longitude;
	private int maxStops;

	public NearbyStopsRequest(double latitude, double longitude, int maxStops) {
		super(Stop[].class);
		// Keeps at most six decimals and drops trailing zeros, e.g. 49.2827291 gives "49.282729"
		// and 49.28 gives "49.28", with a dot whatever the device's locale.
		DecimalFormat df = new DecimalFormat("#.######", new DecimalFormatSymbols(Locale.US));
		this.latitude = df.format(latitude);
		this.longitude = df.format(longitude);
		this.maxStops = maxStops;
	}

	@Override
	public Stop[] loadDataFromNetwork() throws Exception {

		Uri.Builder uriBuilder = Uri.parse("http://api.translink.ca/rttiapi/v1/stops?")
				.buildUpon();

		// appendQueryParameter encodes each value, unlike the string joins in the bus requests.
		uriBuilder.appendQueryParameter("lat", latitude);
		uriBuilder.appendQueryParameter("long", longitude);
		uriBuilder.appendQueryParameter("apikey", "YOUR_TRANSLINK_API_KEY");

		RestTemplate restTemplate = getRestTemplate();
		OkHttpFactory httpfactory = new OkHttpFactory();
		httpfactory.setConnectTimeout(20000);
		restTemplate.setRequestFactory(httpfactory);

		HttpHeaders headers = new HttpHeaders();
		headers.set("accept", "application/JSON");

		String url = uriBuilder.build().toString();
		ResponseEntity<Stop[]> response = restTemplate.exchange(url, HttpMethod.GET,
				new HttpEntity<Stop[]>(headers), Stop[].class);
		Stop[] nearbyStops = response.getBody();
		// the service may return fewer stops than requested
		int stopCount = Math.min(maxStops, nearbyStops.length);
		Stop[] nearbyStopsLimit = new Stop[stopCount];
		// Keeps the service's order, so the first stopCount entries are the ones kept.
		for (int i = 0; i < stopCount; i++) {
			nearbyStopsLimit[i] = nearbyStops[i].parseName();
		}
		return nearbyStopsLimit;
	}
}
