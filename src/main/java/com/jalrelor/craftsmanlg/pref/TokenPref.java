/*
 * Stores two independent strings, a token and a session id, under separate keys in one shared
 * preferences file, pref_token. Each setter opens its own editor and commits only its key, so
 * setting one leaves the other untouched; each getter returns null for a key never written.
 */
package com.jalrelor.craftsmanlg.pref;

import android.content.Context;
import android.content.SharedPreferences;

public class TokenPref {

    private static String PREF_TOKEN = "pref_token";
    private static String PREF_TOKEN_VALUE = "pref_token_value";
    /**
     * Shares the pref_token file with PREF_TOKEN_VALUE but uses a distinct key, so the two values
     * never collide.
     */
    private static String PREF_SESSION_ID_VALUE = "session_id_value";

    public static void setToken(String token, Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_TOKEN, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PREF_TOKEN_VALUE, token);
        editor.commit();
    }

    public static String getToken(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_TOKEN, Context.MODE_PRIVATE);
        return pref.getString(PREF_TOKEN_VALUE, null);
    }

    public static void setSessionId(String sessionId, Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_TOKEN, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PREF_SESSION_ID_VALUE, sessionId);
        editor.commit();
    }

    public static String getSessionId(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_TOKEN, Context.MODE_PRIVATE);
        return pref.getString(PREF_SESSION_ID_VALUE, null);
    }

}
