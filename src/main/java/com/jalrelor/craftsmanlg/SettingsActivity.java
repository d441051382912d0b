/*
 * Lets the user turn notifications on or off with a single switch. The switch starts from the
 * saved status, and each change is written through Utility at once, so leaving with Back needs no
 * separate save.
 */
package com.jalrelor.craftsmanlg;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.jalrelor.craftsmanlg.util.Utility;

import timber.log.Timber;

/**
 * Settings from the drawer: the notification switch, kept in NotificationPref.
 */
public class SettingsActivity extends BaseCMActivity {

    private Context ctx;
    private Utility utility;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ctx = this;
        utility = new Utility(ctx);

        SwitchCompat swNotification = findViewById(R.id.sw_notification);
        // Set before the listener is attached, so loading the saved state does not write it back.
        swNotification.setChecked(utility.getNotificationStatus());
        swNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Timber.d("Notifications %s", isChecked);
                // Every toggle is saved immediately, including repeated flips.
                utility.setNotificationStatus(isChecked);
            }
        });

        Utility.applyArial(ctx, findViewById(R.id.root));
        Utility.applyTekoRegular(ctx, findViewById(R.id.tv_title));
    }

    public void onBackClick(View view) {
        finish();
    }
}
