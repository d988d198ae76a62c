/*
 * Holds one predicted departure for a route at a stop, as Gson reads it from JSON. Each field is
 * bound to a key by its SerializedName annotation, and there are no setters, so values stay as
 * parsed.
 */
package com.dc.busvancity;

import com.google.gson.annotations.SerializedName;

public class Schedule {

	public Schedule() {
	}

	@SerializedName("Pattern")
	private String pattern;

	@SerializedName("Destination")
	private String destination;

	@SerializedName("ExpectedLeaveTime")
	private String expectedLeaveTime;

	/**
	 * Minutes until the bus leaves. When the key is absent, Gson leaves it at 0.
	 */
	@SerializedName("ExpectedCountdown")
	private int expectedCountdown;

	@SerializedName("ScheduleStatus")
	private String scheduleStatus;

	/**
	 * Gson matches key names by exact case, so these two fields need the lower-case keys as
	 * written.
	 */
	@SerializedName("cancelledTrip")
	private boolean cancelledTrip;

	@SerializedName("cancelledStop")
	private boolean cancelledStop;

	@SerializedName("AddedTrip")
	private boolean addedTrip;

	@SerializedName("AddedStop")
	private boolean addedStop;

	/**
	 * Kept as the raw string from the JSON, with no date parsing.
	 */
	@SerializedName("LastUpdate")
	private String lastUpdate;

	public String getPattern() {
		return pattern;
	}

	public String getDestination() {
		return destination;
	}

	public String getExpectedLeaveTime() {
		return expectedLeaveTime;
	}

	public int getExpectedCountdown() {
		return expectedCountdown;
	}

	public String getScheduleStatus() {
		return scheduleStatus;
	}

	public boolean cancelledTrip() {
		return cancelledTrip;
	}

	public boolean cancelledStop() {
		return cancelledStop;
	}

	public boolean addedTrip() {
		return addedTrip;
	}

	public boolean addedStop() {
		return addedStop;
	}

	public String getLastUpdate() {
		return lastUpdate;
	}

}
