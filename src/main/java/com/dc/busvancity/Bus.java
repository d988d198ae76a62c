/*
 * Holds one bus as Gson fills it from the real-time service's JSON, each field bound to its key by
 * @SerializedName. Only getters are exposed, so a Bus is read-only once parsed.
 */
package com.dc.busvancity;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one bus on a route, as the real-time service reports it.
 */
public class Bus {

	@SerializedName("VehicleNo")
	private String vehicleNo;

	@SerializedName("RouteNo")
	private String routeNo;

	@SerializedName("Direction")
	private String direction;

	/**
	 * A primitive double, so a reply without this key leaves 0.0 here rather than null.
	 */
	@SerializedName("Latitude")
	private double latitude;

	@SerializedName("Longitude")
	private double longitude;

	public String getVehicleNo() {
		return vehicleNo;
	}

	public String getRouteNo() {
		return routeNo;
	}

	public String getDirection() {
		return direction;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
