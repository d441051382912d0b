package com.jalrelor.craftsmanlg;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.jalrelor.craftsmanlg.realm.Device;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.realm.Realm;

/**
 * Sets up Realm and the image loader, and holds the analytics tracker and the device the screens
 * show.
 */
public class LGApplication extends Application {
    private Tracker mTracker;
    /**
     * Null until a screen sets it.
     */
    private Device currentDevice;

    @Override
    public void onCreate() {
        super.onCreate();
        Realm.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * Gets the default Tracker for this Application, created on first use.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
        }
        return mTracker;
    }

    public Device getCurrentDevice() {
        return currentDevice;
    }

    public void setCurrentDevice(Device currentDevice) {
        this.currentDevice = currentDevice;
    }
}
