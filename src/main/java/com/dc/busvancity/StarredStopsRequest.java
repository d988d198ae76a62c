/*
 * Downloads details for each given stop number, one request per stop, and returns them in input
 * order with each name cleaned by parseName. If a stop's request or parsing fails, its slot is
 * left null. The result always has the input's length.
 */
package com.dc.busvancity;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class StarredStopsRequest extends SpringAndroidSpiceRequest<Stop[]> {

    private int[] starredStopsNo;

    public StarredStopsRequest(int[] starredstops) {
        super(Stop[].class);
        starredStopsNo = starredstops;
    }

    @Override
    public Stop[] loadDataFromNetwork() throws Exception {
        RestTemplate restTemplate = getRestTemplate();
        OkHttpFactory httpfactory = new OkHttpFactory();
        // Connect timeout of 20 seconds, applied to each per-stop request.
        httpfactory.setConnectTimeout(20000);
        restTemplate.setRequestFactory(httpfactory);

        HttpHeaders headers = new HttpHeaders();

        headers.set("accept", "application/JSON");

        // Sized to the input so index i always matches starredStopsNo[i]. An empty input sends no
        // requests and returns an empty array.
        Stop[] starredStops = new Stop[starredStopsNo.length];

        for(int i=0; i<starredStopsNo.length; i++) {
            String url = "http://api.translink.ca/rttiapi/v1/stops/"+
                    starredStopsNo[i]+"?apikey=YOUR_TRANSLINK_API_KEY";

            try {
                ResponseEntity<Stop> response = restTemplate.exchange(
                        url, HttpMethod.GET, new HttpEntity<Object>(headers), Stop.class);


                Stop stop = response.getBody();
                // A null body or a null name throws here and is caught, leaving this slot null.
                starredStops[i] = stop.parseName(); //only name parsing to prune -'s from end

            } catch (Exception e) {
                //could not load stop, leave its slot empty
            }
        }

        return starredStops;
    }
}
