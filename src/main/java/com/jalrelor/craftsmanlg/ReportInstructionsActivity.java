/*
 * Introduces the report flow, records a screen view with the application's analytics tracker, and
 * decides which model and serial numbers to pass on. By default the numbers come from the
 * application's current device, loaded from Realm when none is cached, unless the intent asks to
 * hide them. Non-empty numbers in the intent replace those values. onNext forwards the numbers and
 * any totalHours value to ReportActivity.
 */
package com.jalrelor.craftsmanlg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.jalrelor.craftsmanlg.realm.Device;
import com.jalrelor.craftsmanlg.util.Utility;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import io.realm.Realm;

public class ReportInstructionsActivity extends BaseCMActivity {
    private Context ctx;
    private Handler handler;
    private Utility utility;
    private String modelNumber = "";
    private String serialNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_instructions);

        handler = new Handler();
        ctx = this;
        utility = new Utility(ctx);

        // Obtain the shared Tracker instance.
        Tracker mTracker = ((LGApplication) getApplication()).getDefaultTracker();
        // Set screen name.
        mTracker.setScreenName("Bluetooth Scanner Instructions");
        // Send a screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        setModelAndSerialNumber();
        applyFonts();
    }

    private void setModelAndSerialNumber() {
        // Use the current device's numbers unless the caller asks to hide them
        if(getIntent().getBooleanExtra("if_hide_model_number", false)==false) {
            if (getCurrentDevice(Realm.getDefaultInstance()) != null) {
                modelNumber = getCurrentDevice(Realm.getDefaultInstance()).getModelNumber();
                serialNumber = getCurrentDevice(Realm.getDefaultInstance()).getSerialNumber();
            }
        }

        // Numbers passed in the intent take precedence
        if(getIntent().getStringExtra("model_number")!=null && getIntent().getStringExtra("model_number").equals("")==false) {
            modelNumber = getIntent().getStringExtra("model_number");
            serialNumber = getIntent().getStringExtra("serial_number");
        }
    }

    private Device getCurrentDevice(Realm realm) {
        // The application's cached device comes first. When none is cached, the first Device in
        // Realm is stored there, and the result is still null if Realm holds none.
        Device device = ((LGApplication)getApplication()).getCurrentDevice();
        if (device == null) {
            device = realm.where(Device.class).findFirst();
            ((LGApplication)getApplication()).setCurrentDevice(device);
            return realm.where(Device.class).findFirst();
        }
        return device;
    }

    public void onBackClick(View view) {
        finish();
    }

    private void applyFonts(){
        //Apply Arial
        Utility.applyArial(ctx, findViewById(R.id.root));
        //Apply Teko Regular
        Utility.applyTekoRegular(ctx, findViewById(R.id.tv_title));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public void onNext(View view) {
        Intent intent = new Intent(ctx, ReportActivity.class);
        intent.putExtra("model_number", modelNumber);
        intent.putExtra("serial_number", serialNumber);
        // Passes -100 when this activity got no totalHours, which keeps ReportActivity's dashboard
        // hours hidden.
        intent.putExtra("totalHours", getIntent().getDoubleExtra("totalHours", -100));
        startActivity(intent);
    }
}
