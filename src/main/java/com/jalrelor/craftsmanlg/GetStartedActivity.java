/*
 * Lets the user start adding a device, either by scanning barcodes or by typing the model and
 * serial numbers. onCreate reports a screen view and wires three controls: scan opens
 * LocateBarcodeActivity, manual entry opens ManualBarcodeActivity, and the trouble link opens the
 * report instructions with the model number hidden. What the back action does depends on the
 * stored device-flow status: it either logs out completely or returns to the dashboard. A
 * camera-permission path launches BarcodeScanner for a result, and the serial and model numbers it
 * returns are forwarded to the confirmation screen.
 */
package com.jalrelor.craftsmanlg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;

import com.jalrelor.craftsmanlg.realm.RealmOperations;
import com.jalrelor.craftsmanlg.scanner.BarcodeScanner;
import com.jalrelor.craftsmanlg.util.Utility;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Represents the Device registration screen
 * Provides two options namely "Scan barcodes" and "Manual Entry".
 */

public class GetStartedActivity extends BaseCMActivity {

    /**
     * Context member.
     */
    private Context ctx;
    /**
     * Handler member.
     */
    private Handler handler;

    private Button mButtonManualBarcode;
    private Button mButtonScanBarcode;
    private Utility utility;
    /**
     * Request codes that match the permission callback and the scanner result to the calls that
     * started them. Each only has to differ from the other codes this activity uses.
     */
    private static final int CAMERA_PERMISSION = 101;
    private static final int SCAN_REQUEST = 201;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_started);

        handler = new Handler();
        ctx = this;
        utility = new Utility(ctx);

        LGApplication application = (LGApplication) getApplication();

        // Get tracker.
        Tracker t = application.getDefaultTracker();

        // Set the screen name for this screen.
        t.setScreenName("Get Started");

        // Build and send the screen view hit.
        t.send(new HitBuilders.ScreenViewBuilder().build());

        mButtonScanBarcode = findViewById(R.id.btn_scan_barcodes);
        mButtonScanBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), LocateBarcodeActivity.class);
                intent.putExtra("got_it_action", "SCANNER");
                GetStartedActivity.this.startActivity(intent);

            }
        });

        mButtonManualBarcode = findViewById(R.id.btn_enter_manually);
        mButtonManualBarcode.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(v.getContext(), ManualBarcodeActivity.class);
                GetStartedActivity.this.startActivity(intent);

            }
        });
        findViewById(R.id.tv_havingTroubleConnecting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent troubleActivity=new Intent(ctx,ReportInstructionsActivity.class);
                troubleActivity.putExtra("if_hide_model_number",true);
                startActivity(troubleActivity);
            }
        });

        applyFonts();
    }

    /**
     * Clears the login state and local database, then returns to the sign-in screen.
     */
    private void logout(){
        utility.setLogin(false);
        RealmOperations operations=new RealmOperations();
        operations.deleteDB();
        Intent ssoActivity=new Intent(ctx,SSOActivity.class);
        // NEW_TASK with CLEAR_TASK discards every activity in the task, so going back from the
        // sign-in screen cannot reach screens that were opened while logged in.
        ssoActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(ssoActivity);
        finish();
    }

    public void onBackClick(View view) {
        // When the device-flow status is false, back signs the user out entirely. Otherwise it
        // restarts the dashboard as the root of a fresh task.
        if(!utility.getDeviceFlowStatus()){
            logout();
        }
        else {
            Intent dashboard = new Intent(ctx,DashboardActivity.class);
            dashboard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(dashboard);
            finish();
        }
    }

    private void applyFonts() {
        Utility.applyArial(ctx, findViewById(R.id.root));
        Utility.applyTekoRegular(ctx, findViewById(R.id.tv_get_started));
        Utility.applyTekoRegular(ctx, findViewById(R.id.tv_need_model));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(new Runnable()
        {
            public void run() {}
        });
    }

    /**
     * Opens the scanner at once when the camera permission is already held. Otherwise it requests
     * the permission only when no rationale is due; when a rationale is due, no request is made
     * and nothing is shown. A granted request continues in onRequestPermissionsResult.
     */
    private void startBarcodeScanning() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            // Permission is not granted
            // Should we show an explanation?
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA)) {

                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, CAMERA_PERMISSION);

            }
        } else {
            // Permission has already been granted
            Intent scanIntent = new Intent(this, BarcodeScanner.class);
            startActivityForResult(scanIntent, SCAN_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case CAMERA_PERMISSION: {
                // Only the first result is checked because the request asks for the camera alone.
                // An empty array, which the platform sends when the request is cancelled, or a
                // denial leaves the user on this screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent scanIntent = new Intent(this, BarcodeScanner.class);
                    startActivityForResult(scanIntent, SCAN_REQUEST);
                }
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // The extras are read only after RESULT_OK, when BarcodeScanner has returned data. A
        // missing key gives a null string, which is passed on unchanged.
        if (requestCode == SCAN_REQUEST && resultCode == Activity.RESULT_OK) {
            String serialNumber = intent.getStringExtra("serial_number");
            String modelNumber = intent.getStringExtra("model_number");
            Intent serialModelConfirm = new Intent(ctx, SerialModelConfirmationActivity.class);
            serialModelConfirm.putExtra("serial_number", serialNumber);
            serialModelConfirm.putExtra("model_number", modelNumber);
            startActivity(serialModelConfirm);
        }
    }

}
