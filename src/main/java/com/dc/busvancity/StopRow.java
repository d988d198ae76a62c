/*
 * Plain holder for one stop row's display data: name, number, estimate lines and whether the star
 * box is checked.
 */
package com.dc.busvancity;

import java.util.ArrayList;

public class StopRow {

    public String stopName;
    /**
     * StopRowAdapter renders this as HTML and strips 3 leading and 4 trailing characters from it
     * for the star lookup.
     */
    public String stopNo;
    public ArrayList<String> estimates;
    public boolean starredCheckBox;

    public StopRow() {}

    public StopRow(String stopName, String stopNo, ArrayList<String> estimates, boolean checkbox) {
        this.stopName = stopName;
        this.stopNo = stopNo;
        this.estimates = estimates;
        this.starredCheckBox = checkbox;
    }

}
