/*
 * Registers a platform location listener for one client listener at a time. It relays live fixes,
 * plus a recent cached fix, to the client on the thread that built this object. Requesting again
 * removes the earlier registration first, and stopLocationUpdates removes the current one and
 * forgets it.
 */
package com.jalrelor.craftsmanlg.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Strategy built on the platform LocationManager's GPS provider, or its network provider while GPS
 * is disabled. Every listener call is posted through the handler.
 */
public class LocationManagerStrategy implements LocationStrategy {
    private final LocationManager locationMgr;
    /**
     * The registered platform listener, null until the first request and after a stop.
     */
    private android.location.LocationListener delegate;
    private final Context ctx;
    private final Handler handler;

    public LocationManagerStrategy(Context ctx) {
        this.ctx = ctx;
        this.locationMgr = (LocationManager) this.ctx.getSystemService(Context.LOCATION_SERVICE);
        // The no-argument Handler binds to the constructing thread's Looper, so construction needs
        // a thread that has one, and every delivery runs there.
        handler = new Handler();
    }

    @SuppressLint("MissingPermission")
    @Override
    public synchronized void requestLocationUpdates(final LocationStrategy.LocationListener l) {
        // Removing the previous delegate keeps at most one platform listener registered per
        // instance across repeated requests.
        if(delegate != null) {
            locationMgr.removeUpdates(delegate);
        }

        delegate = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                postLocationUpdate(l, location);
            }

            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {}

            @Override
            public void onProviderEnabled(String s) {}

            @Override
            public void onProviderDisabled(String s) {}
        };

        // Only a fix of the provider used, younger than five minutes, is delivered up front.
        String provider = locationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        Location lastLocation = locationMgr.getLastKnownLocation(provider);
        if(lastLocation != null && isRecent(lastLocation )) {
            Timber.d("Using recent last known location");
            postLocationUpdate(l, lastLocation);
        }

        // Updates come at most every 30 000 ms with no minimum distance, so movement is not
        // required for an update.
        locationMgr.requestLocationUpdates(provider,
            TimeUnit.MILLISECONDS.convert(30, TimeUnit.SECONDS), 0, delegate);
    }

    @Override
    public void stopLocationUpdates() {
        if(delegate != null) {
            locationMgr.removeUpdates(delegate);
            delegate = null;
        }
    }

    /**
     * Posting gives cached and live fixes the same thread, and the cached fix cannot reach the
     * client before requestLocationUpdates returns.
     */
    private void postLocationUpdate(final LocationStrategy.LocationListener l, final Location location) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                l.onLocation(location);
            }
        });
    }

    private boolean isRecent(Location location) {
        return location.getTime() > (System.currentTimeMillis() - TimeUnit.MILLISECONDS.convert(5, TimeUnit.MINUTES));
    }
}
