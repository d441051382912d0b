/*
 * Saves a single boolean status in the preferences file pref_terms with setStatus and reads it
 * with getStatus.
 */
package com.jalrelor.craftsmanlg.pref;

import android.content.Context;
import android.content.SharedPreferences;

public class TermsPref {

    private static String PREF_TERMS = "pref_terms";
    private static String PREF_TERMS_STATUS = "pref_terms_status";

    /**
     * The write is committed synchronously; its result is not checked.
     */
    public static void setStatus(boolean status, Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_TERMS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREF_TERMS_STATUS, status);
        editor.commit();
    }

    /**
     * Defaults to false when unset.
     */
    public static boolean getStatus(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_TERMS, Context.MODE_PRIVATE);
        return pref.getBoolean(PREF_TERMS_STATUS, false);
    }
}
