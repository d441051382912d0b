/*
 * Shows instructions for finding the barcode. When launched with got_it_action set to SCANNER, the
 * Got it button opens BarcodeScanner once camera permission is held. The permission result
 * re-enters startBarcodeScanning, so the scanner opens right after the user grants access, while a
 * denial leaves the screen open. With any other launch, Got it simply closes the screen.
 */
package com.jalrelor.craftsmanlg;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.jalrelor.craftsmanlg.scanner.BarcodeScanner;
import com.jalrelor.craftsmanlg.util.Utility;

public class LocateBarcodeActivity extends BaseCMActivity {


    private Context ctx;
    private Handler handler;
    /**
     * Request codes: CAMERA_PERMISSION is matched in onRequestPermissionsResult, and SCAN_REQUEST
     * tags the scanner launch.
     */
    private static final int CAMERA_PERMISSION = 101;
    private static final int SCAN_REQUEST = 201;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locate_barcode);
        handler = new Handler();
        ctx = this;

        applyFonts();
    }

    public void onBackClick(View v) {
        finish();
    }

    public void onGotItClick(View v) {
        // The missing-extra case is checked first, so equals is never called on null; any value
        // other than SCANNER just closes the screen.
        if (getIntent().getStringExtra("got_it_action") != null &&
                getIntent().getStringExtra("got_it_action").equals("SCANNER")) {
            startBarcodeScanning();
        } else {
            finish();
        }
    }

    private void startBarcodeScanning() {
        // Without camera permission, the request is made only when no rationale is due; otherwise
        // nothing is shown. With permission granted, BarcodeScanner is opened under SCAN_REQUEST
        // and this screen closes.
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            //No explanation needed, we can request the permission.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION);
            }
        } else {
            // finish runs right after the launch, so this screen is not on the back stack when the
            // scanner closes.
            startActivityForResult(new Intent(this, BarcodeScanner.class), SCAN_REQUEST);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults can be empty when the request is interrupted, so the length is checked
        // before the first entry is read.
        if (requestCode == CAMERA_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startBarcodeScanning();
        }
    }

    private void applyFonts() {
        Utility.applyTekoRegular(ctx, findViewById(R.id.tv_heading));
        Utility.applyArial(ctx, findViewById(R.id.tv_detail));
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

}
