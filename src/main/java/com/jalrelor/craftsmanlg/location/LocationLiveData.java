/*
 * Publishes location results to lifecycle observers, starting location work when the first
 * observer becomes active and stopping it when none remain. On activation it checks the fine
 * location permission, then the device location setting, and reports either failure as an update
 * with no location. Otherwise it picks a strategy for the detected provider and wraps each
 * received fix as a SUCCESS update. Becoming inactive stops that strategy and resets the value to
 * null.
 */
package com.jalrelor.craftsmanlg.location;

import android.Manifest;
import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import timber.log.Timber;

/**
 * Live data object to subscribe for Location updates.
 *
 */
public class LocationLiveData extends LiveData<LocationLiveData.LocationUpdate> {
    private final Context appCtx;

    /**
     * Strategy started by onActive and held so onInactive can stop it; it is null while inactive
     * or when activation ended in an error.
     */
    private LocationStrategy strategy;

    public LocationLiveData(Context ctx) {
        this.appCtx = ctx.getApplicationContext();
    }

    @Override
    protected void onActive() {
        Timber.d("LiveData Observer is ACTIVE");
        if (!hasLocationPermissions()) {
            // Error results return before any strategy is created, so onInactive finds strategy
            // null and only clears the value.
            setValue(new LocationUpdate(LocationUpdate.Result.ERROR_NO_PERMISSIONS, null));
            return;
        }
        LocationProvider provider = getLocationProvider();
        if(provider == LocationProvider.NONE) {
            setValue(new LocationUpdate(LocationUpdate.Result.ERROR_NOT_ENABLED, null));
            return;
        }
        strategy = getLocationStrategy(provider);
        strategy.requestLocationUpdates(new LocationStrategy.LocationListener() {
            @Override
            public void onLocation(Location location) {
                Timber.d("Received Location Update %s", location);
                // setValue must run on the main thread, and LocationManagerStrategy posts its
                // fixes through a handler created while onActive runs.
                setValue(new LocationUpdate(LocationUpdate.Result.SUCCESS, location));
            }
        });
    }

    @Override
    protected void onInactive() {
        Timber.d("LiveData Observer is INACTIVE");
        if (strategy != null) {
            strategy.stopLocationUpdates();
            strategy = null;
        }
        setValue(null);
    }

    /**
     * Runtime permissions start at API 23, so older versions report granted, while newer ones
     * check only ACCESS_FINE_LOCATION.
     */
    public boolean hasLocationPermissions() {
        int permissionCheck;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            permissionCheck = appCtx.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isLocationEnabled() {
        return getLocationProvider() != LocationProvider.NONE;
    }

    /**
     * Maps the device setting to a provider: off gives NONE, sensors only gives GPS, and any other
     * mode gives FUSED when Play Services reports SUCCESS, else NETWORK. When the mode setting
     * cannot be read, or below API 19, it asks LocationManager and prefers the network provider
     * over GPS.
     */
    private LocationProvider getLocationProvider() {
        int play = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(appCtx);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                int locationMode = Settings.Secure.getInt(appCtx.getContentResolver(), Settings.Secure.LOCATION_MODE);
                Timber.d("LocationMode=%d", locationMode);
                switch(locationMode) {
                    case Settings.Secure.LOCATION_MODE_OFF:
                        return LocationProvider.NONE;
                    case Settings.Secure.LOCATION_MODE_SENSORS_ONLY:
                        return LocationProvider.GPS;
                    case Settings.Secure.LOCATION_MODE_HIGH_ACCURACY:
                    case Settings.Secure.LOCATION_MODE_BATTERY_SAVING:
                    default:
                        return play == ConnectionResult.SUCCESS ? LocationProvider.FUSED : LocationProvider.NETWORK;
                }
            } catch (Settings.SettingNotFoundException e) {
                Timber.i("Could not use LOCATION_MODE check. Falling back to legacy method.%s", e.getMessage());
            }
        }
        // Legacy Method
        LocationManager mgr = (LocationManager) appCtx.getSystemService(Context.LOCATION_SERVICE);
        boolean network = mgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gps = mgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
        Timber.d("networkEnabled=%s, gpsEnabled=%s", network, gps);
        if (network) {
            return LocationProvider.NETWORK;
        } else if(gps) {
            return LocationProvider.GPS;
        }
        return LocationProvider.NONE;
    }

    private LocationStrategy getLocationStrategy(LocationProvider provider) {
        // Only FUSED uses Play Services. GPS and NETWORK both get LocationManagerStrategy, which
        // requests GPS updates, or network updates while GPS is disabled.
        switch (provider) {
            case FUSED:
                Timber.d("Using FusedLocationStrategy");
                return new FusedLocationStrategy(appCtx);
            case NETWORK:
            case GPS:
            default:
                Timber.d("Using LocationManagerStrategy");
                return new LocationManagerStrategy(appCtx);
        }
    }

    /**
     * Carries a result code and the fix, and location is null for both error results.
     */
    public static class LocationUpdate {
        public enum Result {
            SUCCESS, ERROR_NO_PERMISSIONS, ERROR_NOT_ENABLED
        }
        public final Result result;
        public final Location location;

        public LocationUpdate(Result result, Location location) {
            this.result = result;
            this.location = location;
        }
    }

    /**
     * Decides which strategy onActive creates, and NONE stops activation with ERROR_NOT_ENABLED.
     */
    private enum LocationProvider {
        FUSED, GPS, NETWORK, NONE
    }
}
