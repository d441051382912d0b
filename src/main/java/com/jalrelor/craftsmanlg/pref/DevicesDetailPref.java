/*
 * Holds a single boolean status in the preferences file pref_devices_detail, set with setStatus
 * and read with getStatus, each opening the file by name.
 */
package com.jalrelor.craftsmanlg.pref;

import android.content.Context;
import android.content.SharedPreferences;

public class DevicesDetailPref {

    private static String PREF_DEVICES_DETAIL = "pref_devices_detail";
    private static String PREF_DEVICES_DETAIL_STATUS = "pref_devices_detail_status";

    /**
     * commit() writes synchronously before returning; its success result is dropped.
     */
    public static void setStatus(boolean status, Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_DEVICES_DETAIL, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREF_DEVICES_DETAIL_STATUS, status);
        editor.commit();
    }

    /**
     * Defaults to false when unset.
     */
    public static boolean getStatus(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_DEVICES_DETAIL, Context.MODE_PRIVATE);
        return pref.getBoolean(PREF_DEVICES_DETAIL_STATUS, false);
    }
}
