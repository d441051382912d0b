/*
 * Persists one boolean notification status in the preferences file pref_notification through
 * setNotificationStatus and returns it through getNotificationStatus.
 */
package com.jalrelor.craftsmanlg.pref;

import android.content.Context;
import android.content.SharedPreferences;

public class NotificationPref {

private static String PREF_NOTIFICATION = "pref_notification";
    private static String PREF_NOTIFICATION_STATUS = "pref_notification_status";

    /**
     * commit() writes to disk before returning, and its boolean success result is ignored.
     */
    public static void setNotificationStatus(boolean status, Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NOTIFICATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREF_NOTIFICATION_STATUS, status);
        editor.commit();
    }

    /**
     * Missing values read as false.
     */
    public static boolean getNotificationStatus(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NOTIFICATION, Context.MODE_PRIVATE);
        return pref.getBoolean(PREF_NOTIFICATION_STATUS, false);
    }
}
