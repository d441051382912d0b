/*
 * Stores one access token string in its own preferences file; setToken writes it and getToken
 * reads it back, or null if none was ever stored.
 */
package com.jalrelor.craftsmanlg.pref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * MODE_PRIVATE means only this app can read the file that holds the access token.
 */
public class AccessTokenPref {

    private static String PREF_ACCESS_TOKEN = "pref_access_token";
    private static String PREF_ACCESS_TOKEN_VALUE = "pref_access_token_value";


    /**
     * Passing null clears the key, since putString with a null value removes it; commit() blocks
     * and its boolean result is ignored.
     */
    public static void setToken(String token, Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_ACCESS_TOKEN, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PREF_ACCESS_TOKEN_VALUE, token);
        editor.commit();
    }

    public static String getToken(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_ACCESS_TOKEN, Context.MODE_PRIVATE);
        return pref.getString(PREF_ACCESS_TOKEN_VALUE, null);
    }
}
