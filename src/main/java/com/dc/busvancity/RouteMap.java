/*
 * Gson-bound wrapper for a single "Href" value read from JSON.
 */
package com.dc.busvancity;

import com.google.gson.annotations.SerializedName;

public class RouteMap {

	public RouteMap() {
	}

	@SerializedName("Href")
	private String href;

	public String getHref() {
		return href;
	}
}
