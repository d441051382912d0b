/*
 * Supplies locations from the Play Services fused provider to one listener. A request first builds
 * a callback and may hand over a cached fix younger than five minutes. It then asks for
 * balanced-power updates about every thirty seconds. The callback is kept in a field so
 * stopLocationUpdates can unregister it, and stopping before any request, or a second time, does
 * nothing.
 */
package com.jalrelor.craftsmanlg.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.support.annotation.NonNull;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class FusedLocationStrategy implements LocationStrategy {
    private final FusedLocationProviderClient client;
    private LocationCallback locationCallback;
    public FusedLocationStrategy(Context context) {
        client = LocationServices.getFusedLocationProviderClient(context);
    }

    @Override
    @SuppressLint("MissingPermission")
    public void requestLocationUpdates(final LocationListener l) {
        // Each call stores a fresh callback, which stopLocationUpdates later uses to unregister.
        locationCallback =
        new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult r) {
                Timber.d("Received Location Update %s", r.getLastLocation());
                // Only the newest location of a batched result is passed on.
                l.onLocation(r.getLastLocation());
            }

            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                Timber.d("Location availability callback: %s", locationAvailability.isLocationAvailable());
            }
        };

        // Check for a recent Last Location
        client.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                // A null fix, or one older than five minutes, is not delivered, and the listener
                // then waits for the first regular update.
                if(location != null && isRecent(location)) {
                    Timber.d("Using recent Last Location %s", location);
                    l.onLocation(location);
                } else {
                    Timber.d("Last Location was null");
                }
            }
        });

        // The interval is 30 000 ms, and a fastest interval of 1 ms lets fixes requested by other
        // apps arrive as soon as they occur.
        LocationRequest locationRequest =
                LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setFastestInterval(1)
                .setInterval(TimeUnit.MILLISECONDS.convert(30, TimeUnit.SECONDS));

        client.requestLocationUpdates(locationRequest, locationCallback, null).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Timber.e(e, "Exception requesting location updates");
            }
        });
    }

    @Override
    public void stopLocationUpdates() {
        if(locationCallback != null) {
            client.removeLocationUpdates(locationCallback);
            locationCallback = null;
        }
    }

    /**
     * Compares the fix time with now minus 300 000 ms: at a clock of 1 000 000 ms, a fix stamped
     * 800 000 counts as recent and one stamped 600 000 does not.
     */
    private boolean isRecent(Location location) {
        return location.getTime() > (System.currentTimeMillis() - TimeUnit.MILLISECONDS.convert(5, TimeUnit.MINUTES));
    }
}
