/*
 * Fetches real-time departure estimates for one stop and stores them on the same Stop object it
 * was built with, keyed by route number. RoboSpice calls loadDataFromNetwork off the main thread.
 * Whatever happens, the caller gets that stop back, holding whatever schedules were added before
 * any failure.
 */
package com.dc.busvancity;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class RealTimeRequest extends SpringAndroidSpiceRequest<Stop> {

    private Stop stop;

    public RealTimeRequest(Stop stop) {
        super(Stop.class);
        this.stop = stop;
    }

    @Override
    public Stop loadDataFromNetwork() throws Exception {

        RestTemplate restTemplate = getRestTemplate();
        OkHttpFactory httpfactory = new OkHttpFactory();
        // Each load builds a new request factory with a 20000 ms (20 second) connect timeout.
        httpfactory.setConnectTimeout(20000);
        restTemplate.setRequestFactory(httpfactory);

        HttpHeaders headers = new HttpHeaders();

        headers.set("accept", "application/JSON");

        String stopNo = String.valueOf(stop.getStopNo());
        String realUrl = "http://api.translink.ca/rttiapi/v1/stops/"+
                stopNo + "/estimates?apikey=YOUR_TRANSLINK_API_KEY";

        try {

            ResponseEntity<Estimate[]> response = restTemplate.exchange(
                    realUrl, HttpMethod.GET, new HttpEntity<Object>(headers), Estimate[].class);

            Estimate[] estimateResponse = response.getBody();

            // A null body throws here. Like any network or JSON error, it lands in the catch, and
            // the stop keeps only the routes added before the failure.
            for (Estimate estimate : estimateResponse) {
                Schedule[] schedules = estimate.getSchedules();
                String routeNo = estimate.getRouteNo();
                // If a route number comes back twice, the later schedules replace the earlier
                // ones, because Stop keeps one entry per route.
                stop.addSchedules(routeNo, schedules);
            }
        } catch (Exception e) {
            //couldn't load real time schedule
        }

        return stop;
    }

}
