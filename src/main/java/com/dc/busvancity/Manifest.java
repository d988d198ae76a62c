package com.dc.busvancity;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Permission names generated from the app manifest.
     */
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.dc.busvancity.permission.MAPS_RECEIVE";
    }
}
