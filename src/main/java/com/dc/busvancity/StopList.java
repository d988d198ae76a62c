/*
 * A list of stops tagged as NEARBY_STOPS or STARRED_STOPS. Stops are added in the set's iteration
 * order.
 */
package com.dc.busvancity;

import java.util.ArrayList;
import java.util.Set;

public class StopList extends ArrayList<Stop>{
	
	public StopList(int type, Set<Stop> stops) {
		for(Stop stop : stops) {
			add(stop);
		}
		this.type = type;
	}
	
	private static final long serialVersionUID = 1L;
	public static final int NEARBY_STOPS = 0;
	public static final int STARRED_STOPS = 1;
	
	private int type;
	
	public int getType() {
		return type;
	}

}
