/*
 * Keeps one account status flag in the preferences file pref_account_status, written by setStatus
 * and read by getStatus; both open the same file by name, so a value written in one call is seen
 * by the next read.
 */
package com.jalrelor.craftsmanlg.pref;

import android.content.Context;
import android.content.SharedPreferences;

public class AccountStatusPref {

    private static String PREF_ACCOUNT_STATUS = "pref_account_status";
    private static String PREF_ACCOUNT_STATUS_VALUE = "pref_account_status_value";

    /**
     * MODE_PRIVATE keeps the file private to the app; commit() blocks until the value is written.
     */
    public static void setStatus(boolean status, Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_ACCOUNT_STATUS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREF_ACCOUNT_STATUS_VALUE, status);
        editor.commit();
    }

    /**
     * Returns false when nothing has been stored yet.
     */
    public static boolean getStatus(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_ACCOUNT_STATUS, Context.MODE_PRIVATE);
        return pref.getBoolean(PREF_ACCOUNT_STATUS_VALUE, false);
    }
}
