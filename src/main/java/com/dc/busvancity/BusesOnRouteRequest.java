/*
 * Fetches every bus now on one route, the same way as the single-bus request. It uses an
 * OkHttp-backed template with a 20-second connect timeout and a JSON accept header, then sends a
 * GET whose body is mapped onto a Bus array.
 */
package com.dc.busvancity;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class BusesOnRouteRequest extends SpringAndroidSpiceRequest<Bus[]> {

	private String route;
	
	public BusesOnRouteRequest(String route) {
		super(Bus[].class);
		this.route = route;
	}

	@Override
	public Bus[] loadDataFromNetwork() throws Exception {
		RestTemplate restTemplate = getRestTemplate();
		OkHttpFactory httpfactory = new OkHttpFactory();
		httpfactory.setConnectTimeout(20000);
		restTemplate.setRequestFactory(httpfactory);

		HttpHeaders headers = new HttpHeaders();
		headers.set("accept", "application/JSON");

		// The route goes into the routeNo query parameter exactly as passed, with no URL encoding.
		String url = "http://api.translink.ca/rttiapi/v1/buses?routeNo=" + route
				+ "&apikey=" + "YOUR_TRANSLINK_API_KEY";
		ResponseEntity<Bus[]> response = restTemplate.exchange(url, HttpMethod.GET,
				new HttpEntity<Bus[]>(headers), Bus[].class);
		// The array is returned in the service's order, and an empty body gives null.
		return response.getBody();
	}

}
