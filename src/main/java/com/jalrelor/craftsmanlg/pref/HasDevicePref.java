/*
 * Keeps one boolean flag in the preferences file pref_has_device, written by setStatus with a
 * blocking commit() and read by getStatus.
 */
package com.jalrelor.craftsmanlg.pref;

import android.content.Context;
import android.content.SharedPreferences;

public class HasDevicePref {

    private static String PREF_HAS_DEVICE = "pref_has_device";
    private static String PREF_HAS_DEVICE_VALUE = "pref_has_device_value";

    public static void setStatus(boolean status, Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_HAS_DEVICE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREF_HAS_DEVICE_VALUE, status);
        editor.commit();
    }

    /**
     * Yields false when the flag has never been written, the same as an explicit false.
     */
    public static boolean getStatus(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_HAS_DEVICE, Context.MODE_PRIVATE);
        return pref.getBoolean(PREF_HAS_DEVICE_VALUE, false);
    }
}
