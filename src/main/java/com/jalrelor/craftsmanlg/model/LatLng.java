/*
 * Latitude and longitude pair that is fixed by the constructor; with no setters, it can only be
 * read afterwards.
 */
package com.jalrelor.craftsmanlg.model;

public class LatLng {
    private double latitude;
    private double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
