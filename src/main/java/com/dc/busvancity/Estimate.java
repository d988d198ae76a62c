/*
 * Holds one route's arrival estimates at a stop, as Gson reads them from JSON. The SerializedName
 * keys map the service's capitalised field names. stopNo has no JSON key, so it stays 0 until
 * setStopNo fills it in.
 */
package com.dc.busvancity;

import com.google.gson.annotations.SerializedName;

public class Estimate {
	
	@SerializedName("RouteNo")
	private String routeNo;
	@SerializedName("RouteName")
	private String routeName;
	@SerializedName("Direction")
	private String direction;
	@SerializedName("RouteMap")
	private RouteMap routeMap;
	@SerializedName("Schedules")
	private Schedule[] schedules;
	
	private int stopNo;

	public String getRouteNo() {
		return routeNo;
	}

	public String getRouteName() {
		return routeName;
	}

	public String getDirection() {
		return direction;
	}

	public RouteMap getRouteMap() {
		return routeMap;
	}

	public Schedule[] getSchedules() {
		return schedules;
	}

	public int getStopNo() {
		return stopNo;
	}

	public void setStopNo(int stopNo) {
		this.stopNo = stopNo;
	}
}
