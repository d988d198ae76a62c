/*
 * Fetches one bus's live data as a RoboSpice request. When the spice service runs
 * loadDataFromNetwork, it puts an OkHttp request factory with a 20-second connect timeout on the
 * template, asks for JSON, and maps the body of the GET reply onto a Bus.
 */
package com.dc.busvancity;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class BusMarkerRequest extends SpringAndroidSpiceRequest<Bus> {

	private String vehicleNo;
	
	public BusMarkerRequest(String vehicleNo) {
		super(Bus.class);
		this.vehicleNo = vehicleNo;
	}

	@Override
	public Bus loadDataFromNetwork() throws Exception {
		RestTemplate restTemplate = getRestTemplate();
		OkHttpFactory httpfactory = new OkHttpFactory();
		httpfactory.setConnectTimeout(20000);
		restTemplate.setRequestFactory(httpfactory);

		HttpHeaders headers = new HttpHeaders();
		headers.set("accept", "application/JSON");

		// The vehicle number is joined into the path as given, with no encoding, so it must
		// already be safe in a URL path.
		String busUrl = "http://api.translink.ca/rttiapi/v1/buses/" + vehicleNo + "?apikey=" +
				"YOUR_TRANSLINK_API_KEY";
		ResponseEntity<Bus> response = restTemplate.exchange(busUrl, HttpMethod.GET, new HttpEntity<Bus>(headers),
				Bus.class);
		// The body is returned unchanged, so an empty body gives null.
		return response.getBody();
	}

}
