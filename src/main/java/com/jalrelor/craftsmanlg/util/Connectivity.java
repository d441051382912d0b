/*
 * Static checks on the active network. Both public checks ask the ConnectivityManager for the
 * active network and require it to be present and connected. isConnectedFast also rates the link
 * by its type and mobile subtype, so a connected but slow mobile link counts as connected and not
 * as fast.
 */
package com.jalrelor.craftsmanlg.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Connection state of the active network.
 */
public class Connectivity {

    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network info is null when no network is active, which is why both callers
        // check for null first.
        return cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected();
    }

    // connected over wifi or a mobile network faster than 2G
    public static boolean isConnectedFast(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected() && isConnectionFast(info.getType(), info.getSubtype());
    }

    private static boolean isConnectionFast(int type, int subType) {
        // Any type other than mobile, such as Wi-Fi, counts as fast without looking at the
        // subtype.
        if (type != ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        switch (subType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            // An unknown mobile subtype counts as slow; for example, an EDGE link returns false.
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return false;
            default:
                // Every other mobile subtype, such as LTE, counts as fast.
                return true;
        }
    }
}
