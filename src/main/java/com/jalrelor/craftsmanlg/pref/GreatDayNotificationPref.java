/*
 * Saves and loads one long time value in a preferences file named PREF_NOTIFICATION_TYPE under the
 * key PREF_NOTIFICATION_TIME; setTime commits synchronously and getTime reads it back.
 */
package com.jalrelor.craftsmanlg.pref;

import android.content.Context;
import android.content.SharedPreferences;

public class GreatDayNotificationPref {

    private static String PREF_NOTIFICATION_TYPE = "PREF_NOTIFICATION_TYPE";
    private static String PREF_NOTIFICATION_TIME = "PREF_NOTIFICATION_TIME";

    public static void setTime(long time, Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NOTIFICATION_TYPE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(PREF_NOTIFICATION_TIME, time);
        editor.commit();
    }

    /**
     * Returns 0 when no time has been stored, so a stored 0 and a missing value look the same.
     */
    public static long getTime(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NOTIFICATION_TYPE, Context.MODE_PRIVATE);
        return pref.getLong(PREF_NOTIFICATION_TIME, 0);
    }
}
