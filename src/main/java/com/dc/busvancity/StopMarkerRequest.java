package com.dc.busvancity;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * Builds the marker text for a stop: one line per route with its upcoming countdowns, or a
 * fallback message.
 */
public class StopMarkerRequest extends SpringAndroidSpiceRequest<String>{

	public StopMarkerRequest(String stopNo) {
		super(String.class);
		this.stopNo = stopNo;
	}
	
	private String noBuses = "No buses departing here soon.";
	private String stopNo;
	
	@Override
	public String loadDataFromNetwork() throws Exception {
		RestTemplate restTemplate = getRestTemplate();
        OkHttpFactory httpfactory = new OkHttpFactory();
        httpfactory.setConnectTimeout(20000);
        restTemplate.setRequestFactory(httpfactory);

        HttpHeaders headers = new HttpHeaders();
        
        headers.set("accept", "application/JSON");
        
        ArrayList<Estimate> estimates = new ArrayList<Estimate>();
		
        String realTimeUrl = "http://api.translink.ca/rttiapi/v1/stops/"+
    			stopNo + "/estimates?apikey=YOUR_TRANSLINK_API_KEY";
        String stopUrl = "http://api.translink.ca/rttiapi/v1/stops/"+
        		stopNo+"?apikey=YOUR_TRANSLINK_API_KEY";
        
        ResponseEntity<Estimate[]> responseEntity;
        
        // If the estimates cannot be fetched, the fallback message is returned at once and the
        // stop details are never requested.
        try {
        	responseEntity = restTemplate.exchange(realTimeUrl, 
        			HttpMethod.GET, 
        			new HttpEntity<Object>(headers), 
        			Estimate[].class);
        } catch (Exception e) {
        	//if we can't download real time, there probably are no estimates
        	return noBuses;
        }
        
        for(Estimate estimate: responseEntity.getBody()) {
        	// stopNo must parse as an integer. Tagging each estimate lets the stop-number check
        	// below compare it with the fetched stop.
        	estimate.setStopNo(Integer.valueOf(stopNo));
        	estimates.add(estimate);
        }
        
        ResponseEntity<Stop> stopResponse = restTemplate.exchange(stopUrl, 
        		HttpMethod.GET, 
        		new HttpEntity<Object>(headers), 
        		Stop.class);
        
        Stop stop = stopResponse.getBody();
        
        String routesString = stop.getRoutes();
        
        for(Estimate estimate : estimates) { //repopulate the stop schedules with estimates
        	// This is a substring test, so an estimate is kept whenever its route number appears
        	// anywhere in the stop's route text.
        	if(routesString.contains(estimate.getRouteNo())) {
        		if(stop.getStopNo() == estimate.getStopNo()) {
        			stop.addSchedules(estimate.getRouteNo(), estimate.getSchedules());
        		}
        	}
        }
        
        HashMap<String, Schedule[]> scheduleMap = stop.getSchedule();
        // Route order follows HashMap iteration, not any sorting.
        Set<String> routes = scheduleMap.keySet();
        ArrayList<String> estimatesList = new ArrayList<String>();        

        if(routes.isEmpty()) {
        	estimatesList.add(noBuses);
        }

        else {
        	// Advances only after a route adds a line, which keeps it equal to that line's index
        	// in estimatesList.
        	int routeCounter = 0;//current index of route being parses (e.g. route 310 is at index 0)

        	for(String routeNo: routes) {

        		Schedule[] routeSchedule = scheduleMap.get(routeNo);
        		
        		//parse routeNo name (needs to be done everytime because it doesn't persist across iterations)
        		while(routeNo.startsWith("0")) {
        			routeNo = routeNo.substring(1, routeNo.length()); //remove the leading zero
        		}
        		
        		// Example: route "010" with countdowns 3, -1 and 12 gives "10 in 3, 12 mins.". A
        		// route whose countdowns are all negative adds no line.
        		boolean first = true;
        		for(Schedule singleSchedule:routeSchedule) { 
        			if(singleSchedule.getExpectedCountdown() >= 0) {
        				if(first) { //only append route No. to string before timings if it's the first one encountered
        					estimatesList.add(routeNo + " in " + singleSchedule.getExpectedCountdown()); 
        					first = false; //so if we have 5 buses of same route, we only get 1 route No.
        				} 

        				else { 			

        					String prev = estimatesList.get(routeCounter);
        					estimatesList.set(routeCounter, prev + ", " + singleSchedule.getExpectedCountdown());//append timings to string
        				}
        			}
        		}

        		if(!first) { //only routes that got an entry take up an index
        			String prev = estimatesList.get(routeCounter);
        			estimatesList.set(routeCounter,  prev+" mins.");
        			routeCounter++;
        		}
        	}

        	// Reached when every countdown was negative, so the marker never shows empty text.
        	if(estimatesList.isEmpty()) {
        		estimatesList.add(noBuses);
        	}
        }

        String estimatesStrings = "";
        Iterator<String> estimateIterator = estimatesList.iterator();
        // The list always holds at least one entry here, so the first next() succeeds. Lines are
        // joined with newlines.
        estimatesStrings = estimateIterator.next();

        while(estimateIterator.hasNext()) {
        	estimatesStrings = estimatesStrings.concat("\n");
        	estimatesStrings = estimatesStrings.concat(estimateIterator.next());
        }
		
		return estimatesStrings;
	}

}
