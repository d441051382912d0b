/*
 * Holds a boolean test-account flag in the preferences file pref_test_account, written by
 * setTestAccount and read by isTestAccount.
 */
package com.jalrelor.craftsmanlg.pref;

import android.content.Context;
import android.content.SharedPreferences;

public class TestAccountPref {

    private static String PREF_TEST_ACCOUNT = "pref_test_account";
    private static String PREF_TEST_ACCOUNT_STATUS = "pref_test_account_status";

    /**
     * commit() runs on the calling thread and blocks until the file is written.
     */
    public static void setTestAccount(boolean status, Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_TEST_ACCOUNT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREF_TEST_ACCOUNT_STATUS, status);
        editor.commit();
    }

    /**
     * Returns false until setTestAccount has stored a value.
     */
    public static boolean isTestAccount(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_TEST_ACCOUNT, Context.MODE_PRIVATE);
        return pref.getBoolean(PREF_TEST_ACCOUNT_STATUS, false);
    }

}
