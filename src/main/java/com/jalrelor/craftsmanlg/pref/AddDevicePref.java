/*
 * Records one boolean flag in the preferences file pref_add_device_flow; setPrefAddDeviceFlow
 * writes it synchronously with commit() and getPrefAddDeviceFlow reads it back.
 */
package com.jalrelor.craftsmanlg.pref;

import android.content.Context;
import android.content.SharedPreferences;

public class AddDevicePref {
    private static String PREF_ADD_DEVICE_FLOW = "pref_add_device_flow";
    private static String PREF_ADD_DEVICE_FLOW_VALUE = "pref_add_device_flow_value";

    public static void setPrefAddDeviceFlow(boolean flow, Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_ADD_DEVICE_FLOW, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREF_ADD_DEVICE_FLOW_VALUE, flow);
        editor.commit();
    }

    /**
     * An unset flag reads as false, so a fresh install and an explicit false cannot be told apart.
     */
    public static boolean getPrefAddDeviceFlow(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_ADD_DEVICE_FLOW, Context.MODE_PRIVATE);
        return pref.getBoolean(PREF_ADD_DEVICE_FLOW_VALUE, false);
    }
}
