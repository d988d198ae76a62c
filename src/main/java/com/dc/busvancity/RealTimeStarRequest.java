/*
 * Loads the real-time estimates for one stop and attaches each route's schedules to the given
 * Stop, which is returned whether or not the load succeeded. The request is run by RoboSpice,
 * which invokes loadDataFromNetwork on a background thread.
 */
package com.dc.busvancity;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class RealTimeStarRequest extends SpringAndroidSpiceRequest<Stop> {

    private Stop stop;

    public RealTimeStarRequest(Stop stop) {
        super(Stop.class);
        this.stop = stop;
    }

    @Override
    public Stop loadDataFromNetwork() throws Exception {

        RestTemplate restTemplate = getRestTemplate();
        HttpHeaders headers = new HttpHeaders();

        OkHttpFactory httpfactory = new OkHttpFactory();
        // The connect timeout is 20000 ms, i.e. 20 seconds, on a factory created fresh for this
        // call.
        httpfactory.setConnectTimeout(20000);
        restTemplate.setRequestFactory(httpfactory);

        headers.set("accept", "application/JSON");

        String stopNo = String.valueOf(stop.getStopNo());
        String realUrl = "http://api.translink.ca/rttiapi/v1/stops/"+
                stopNo + "/estimates?apikey=YOUR_TRANSLINK_API_KEY";

        try {
            ResponseEntity<Estimate[]> response = restTemplate.exchange(
                    realUrl, HttpMethod.GET, new HttpEntity<Object>(headers), Estimate[].class);

            Estimate[] estimateResponse = response.getBody();

            // An empty array adds nothing. A null body throws and is swallowed by the catch below.
            for (Estimate estimate : estimateResponse) {
                Schedule[] schedules = estimate.getSchedules();
                String routeNo = estimate.getRouteNo();
                // Estimates for the same route overwrite one another, so only the last one seen
                // for each route number is kept.
                stop.addSchedules(routeNo, schedules);
            }
        } catch (Exception e) {
            //couldn't load real time schedule
        }


        return stop;
    }
}
