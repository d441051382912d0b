/*
 * Stores one refresh token string in the preferences file pref_refresh_token, apart from the files
 * the other token classes use, written by setToken and read by getToken.
 */
package com.jalrelor.craftsmanlg.pref;

import android.content.Context;
import android.content.SharedPreferences;

public class RefreshTokenPref {
    private static String PREF_REFRESH_TOKEN = "pref_refresh_token";
    private static String PREF_REFRESH_TOKEN_VALUE = "pref_refresh_token_value";


    /**
     * A null token removes the key, after which getToken yields null again.
     */
    public static void setToken(String token, Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_REFRESH_TOKEN, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PREF_REFRESH_TOKEN_VALUE, token);
        editor.commit();
    }

    public static String getToken(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_REFRESH_TOKEN, Context.MODE_PRIVATE);
        return pref.getString(PREF_REFRESH_TOKEN_VALUE, null);
    }
}
