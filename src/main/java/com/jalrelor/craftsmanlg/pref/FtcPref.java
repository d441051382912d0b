/*
 * Stores one boolean status flag that setStatus writes and getStatus reads back from the same
 * preferences file.
 */
package com.jalrelor.craftsmanlg.pref;

import android.content.Context;
import android.content.SharedPreferences;

public class FtcPref {

    private static String PREF_FTC = "pref_ftc";
    private static String PREF_FTC_STATUS = "pref_ftc_status";

    /**
     * Stored in its own file, pref_ftc, with MODE_PRIVATE, which keeps it private to this app.
     */
    public static void setStatus(boolean status, Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_FTC, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREF_FTC_STATUS, status);
        // commit() writes to disk before returning; its boolean success result is ignored.
        editor.commit();
    }

    /**
     * Returns false until a status has been stored.
     */
    public static boolean getStatus(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_FTC, Context.MODE_PRIVATE);
        return pref.getBoolean(PREF_FTC_STATUS, false);
    }
}
