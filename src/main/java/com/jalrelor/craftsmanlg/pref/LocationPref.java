/*
 * Saves a latitude and longitude as two floats in pref_location, written in one commit() so they
 * change together, and rebuilds a LatLng from them on read.
 */
package com.jalrelor.craftsmanlg.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalrelor.craftsmanlg.model.LatLng;
import com.jalrelor.craftsmanlg.util.Utility;

public class LocationPref {
    private static String PREF_LOCATION = "pref_location";
    private static String LAT = "lat";
    private static String LNG = "lng";

    public static void setLocation(LatLng latLng, Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_LOCATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // The float cast keeps about seven significant digits, so 37.12345678 reads back within a
        // few millionths of it.
        editor.putFloat(LAT, (float) latLng.getLatitude());
        editor.putFloat(LNG, (float) latLng.getLongitude());
        editor.commit();
    }

    public static LatLng getLocation(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_LOCATION, Context.MODE_PRIVATE);
        Utility.log("Current Location:", pref.getFloat(LAT, 0) + " <-> " + pref.getFloat(LNG, 0));
        // Unset coordinates default to 0.
        return new LatLng(pref.getFloat(LAT, 0), pref.getFloat(LNG,0));
    }
}
