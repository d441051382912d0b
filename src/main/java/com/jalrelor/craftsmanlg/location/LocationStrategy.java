package com.jalrelor.craftsmanlg.location;

import android.location.Location;

/**
 * Source of location updates. Every implementation must accept stop without a prior request.
 */
public interface LocationStrategy {
    public interface LocationListener {
        void onLocation(Location location);
    }

    /**
     * Actively request Location Updates.
     * @param l listener receiving location updates
     */
    void requestLocationUpdates(LocationListener l);

    /**
     * Stop Location Updates.
     */
    void stopLocationUpdates();
}
