/*
 * Tracks a single logged-in flag in the preferences file pref_login; setLogin records it and
 * isLogin reports it, both opening the file by name each time.
 */
package com.jalrelor.craftsmanlg.pref;

import android.content.Context;
import android.content.SharedPreferences;

public class LoginPref {

    private static String PREF_LOGIN = "pref_login";
    private static String PREF_LOGIN_STATUS = "pref_login_status";

    /**
     * MODE_PRIVATE keeps the file private to the app; commit() writes before returning.
     */
    public static void setLogin(boolean login, Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_LOGIN, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREF_LOGIN_STATUS, login);
        editor.commit();
    }

    /**
     * Returns false until setLogin has stored a value, so a first launch reads as logged out.
     */
    public static boolean isLogin(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_LOGIN, Context.MODE_PRIVATE);
        return pref.getBoolean(PREF_LOGIN_STATUS, false);
    }

}
