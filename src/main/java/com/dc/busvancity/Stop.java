/*
 * Models a transit stop as Gson reads it from JSON, plus a per-route map of schedules that callers
 * fill in after the stop is built. parseName tidies the name in place and returns the same object,
 * so the call can be chained on the parsed stop.
 */
package com.dc.busvancity;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class Stop {

	public Stop() {
	}

	@SerializedName("StopNo")
	private int stopNo;

	@SerializedName("Name")
	private String name;

	@SerializedName("BayNo")
	private String bayNo;

	@SerializedName("City")
	private String city;

	@SerializedName("OnStreet")
	private String onStreet;

	@SerializedName("AtStreet")
	private String atStreet;

	@SerializedName("Latitude")
	private double latitude;

	@SerializedName("Longitude")
	private double longitude;

	@SerializedName("WheelchairAccess")
	private int wheelchairAccess;

	@SerializedName("distance")
	private int distance;

	@SerializedName("Routes")
	private String routes;

	/**
	 * Starts empty for each stop and is filled through addSchedules, keyed by route number.
	 */
	private HashMap<String, Schedule[]> schedules = new HashMap<String, Schedule[]>();

	public int getStopNo() {
		return stopNo;
	}

	public String getName() {
		return name;
	}

	public String getBayNo() {
		return bayNo;
	}

	public String getCity() {
		return city;
	}

	public String getAtStreet() {
		return atStreet;
	}

	public String getOnStreet() {
		return onStreet;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getWheelchairAccess() {
		return wheelchairAccess;
	}

	public int getDistance() {
		return distance;
	}

	public String getRoutes() {
		return routes;
	}

	/**
	 * Returns the live map, not a copy, so changes made through it show up on this stop.
	 */
	public HashMap<String, Schedule[]> getSchedule() {
		return schedules;
	}

	public void addSchedules(String routeNo, Schedule[] schedules) {
		// An existing entry for the same route is replaced, not merged.
		this.schedules.put(routeNo, schedules);
	}

	public Stop parseName() { //strips trailing dashes from the stop name

		// The trim runs only once, before the loop. So " Main St - " becomes "Main St -" and then
		// "Main St ", keeping the space that sat before the dash.
		name = name.trim();

		while(name.endsWith("-")) {
			name = name.substring(0, name.length()-1);
		}

		return this;
	}

}
