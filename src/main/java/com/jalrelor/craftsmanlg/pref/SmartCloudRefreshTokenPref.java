/*
 * Keeps a refresh token string in its own preferences file, pref_smartcloud_refresh_token, apart
 * from the one RefreshTokenPref uses, so the two never overwrite each other.
 */
package com.jalrelor.craftsmanlg.pref;

import android.content.Context;
import android.content.SharedPreferences;

public class SmartCloudRefreshTokenPref {
    private static String PREF_REFRESH_TOKEN = "pref_smartcloud_refresh_token";
    private static String PREF_REFRESH_TOKEN_VALUE = "pref_smartcloud_refresh_token_value";


    public static void setToken(String token, Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_REFRESH_TOKEN, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PREF_REFRESH_TOKEN_VALUE, token);
        editor.commit();
    }

    /**
     * Returns null when no token has been stored or it was cleared with null.
     */
    public static String getToken(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_REFRESH_TOKEN, Context.MODE_PRIVATE);
        return pref.getString(PREF_REFRESH_TOKEN_VALUE, null);
    }
}
