/*
 * Shows a diagnostic report of the phone and a scanned Bluetooth device, and sends it with details
 * the user types in as an issue report. onCreate binds the views and reads the model number,
 * serial number and app version. After a one-second delay it starts a Bluetooth scan and fills the
 * display once. Scan updates flow from BLELiveData into handleScanResults, which records the name,
 * address, voltage or hours and refreshes the screen through setDeviceInfo. When the scan reports
 * Bluetooth, location or permission missing, the observer is removed, the user is asked, and the
 * matching result callback restarts the scan; the main button gathers all shown and typed values
 * into a message for EmailLogsTask.
 */
package com.jalrelor.craftsmanlg;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.arch.lifecycle.Observer;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalrelor.craftsmanlg.ble.BLELiveData;
import com.jalrelor.craftsmanlg.util.Connectivity;
import com.jalrelor.craftsmanlg.util.EmailLogsTask;
import com.jalrelor.craftsmanlg.util.Utility;
import com.jalrelor.craftsmanlg.views.Snackbar;

import timber.log.Timber;

public class ReportActivity extends BaseCMActivity {

    // app lifecycle
    private Context ctx;
    private Activity activity;
    private Handler handler;

    // Local
    private boolean hasNameFound;
    private boolean hasMacFound;
    private boolean hasVoltageFound = false;
    private boolean hasHoursFound;
    private boolean hasNumbersFilled;

    // Hardware
    private String voltage;
    private String hours = "";
    private String versionName;
    private String deviceName;
    private String deviceMac;
    String deviceInfo = "";

    // Back End services
    private BLELiveData scannerLiveData;

    // Constants
    private static final int REQUEST_ENABLE_BT = 0;
    /**
     * REQUEST_ENABLE_LOCATION and PERMISSIONS_REQUEST_COARSE_LOCATION share the value 1, but they
     * arrive through different callbacks, onActivityResult and onRequestPermissionsResult, so they
     * do not collide.
     */
    private static final int REQUEST_ENABLE_LOCATION = 1;
    private static final int PERMISSIONS_REQUEST_COARSE_LOCATION = 1;

    private String modelNumber;
    private String serialNumber;

    @BindView(R.id.activityReport_dashboardHOursText)
    protected TextView activityReport_dashboardHOursText;

    /**
     * Stays hidden unless the starting intent carries a totalHours extra; its visibility also
     * decides whether the hours line goes into the report.
     */
    @BindView(R.id.loDashboardHours)
    protected LinearLayout loDashboardHours;

    @BindView(R.id.tv_title)
    protected TextView activityReport_Title;

    @BindView(R.id.activityReport_smartMeterNameText)
    protected TextView activityReport_SmartMeterNameText;

    @BindView(R.id.activityReport_meterRuntimeText)
    protected TextView activityReport_MeterRuntimeText;

    @BindView(R.id.activityReport_meterVoltageText)
    protected TextView activityReport_MeterVoltageText;

    @BindView(R.id.activityReport_deviceInfoText)
    protected TextView activityReport_DeviceInfoText;

    @BindView(R.id.activityReport_bluetoothText)
    protected TextView activityReport_BluetoothText;

    @BindView(R.id.activityReport_internetText)
    protected TextView activityReport_InternetText;

    @BindView(R.id.activityReport_macAddressText)
    protected TextView activityReport_MacAddressText;

    @BindView(R.id.activityReport_emailEditText)
    protected EditText activityReport_EmailEditText;

    @BindView(R.id.activityReport_nameEditText)
    protected EditText activityReport_NameEditText;

    @BindView(R.id.activityReport_ModelNumberEditText)
    protected EditText activityReport_ModelNumberEditText;

    @BindView(R.id.activityReport_SerailNumberEditText)
    protected EditText activityReport_SerailNumberEditText;

    @BindView(R.id.activityReport_messageEditText)
    protected EditText activityReport_MessageEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        // Must follow setContentView, because views are looked up in the inflated layout; every
        // view field stays null until this call.
        ButterKnife.bind(this);
        ctx = this;
        activity = this;

        handler = new Handler();
        activityReport_Title.setText(getString(R.string.activityReport_title));
        // Must run before the first setDeviceInfo, which copies modelNumber and serialNumber into
        // the edit fields.
        getModelAndSerialNumber();
        // Created before the delayed task is posted, since startScan and setDeviceInfo both read
        // scannerLiveData.
        scannerLiveData = new BLELiveData(this);
        // The scan and the first display wait one second; onDestroy removes this pending task if
        // the activity closes first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startScan();
                setDeviceInfo();
            }
        }, 1000);
    }

    private void requestLocationPermissions() {
        // Asks for both coarse and fine location; the answer arrives in onRequestPermissionsResult
        // under PERMISSIONS_REQUEST_COARSE_LOCATION.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                PERMISSIONS_REQUEST_COARSE_LOCATION);
    }

    private void requestLocationEnabled() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Not cancelable, so the user must pick a button; OK opens the system location settings,
        // and the return is handled as REQUEST_ENABLE_LOCATION.
        builder.setCancelable(false);
        builder.setTitle(activity.getResources().getString(R.string.gps_dialog_title));
        builder.setMessage(activity.getResources().getString(R.string.gps_dialog_msg));
        builder.setPositiveButton(activity.getResources().getString(R.string.gps_dialog_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        activity.startActivityForResult(intent, REQUEST_ENABLE_LOCATION);
                    }
                });
        builder.setNegativeButton(activity.getResources().getString(R.string.gps_dialog_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog; the scan stays stopped because the
                        // observer was removed before the dialog was shown.
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    private void requestBluetoothEnabled() {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // The user's answer returns to onActivityResult with REQUEST_ENABLE_BT.
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                startScan();
            } else {
                Timber.i("User did not enable Bluetooth after requested");
                Snackbar.showSnackbar(this, Snackbar.WARNING, getString(R.string.bluetooth_not_allowed_no_scan));
            }
        } else if (requestCode == REQUEST_ENABLE_LOCATION) {
            // resultCode is not consulted for this request; whether location is now usable is
            // checked again through scannerLiveData before scanning.
            if (scannerLiveData.hasLocationPermissions()) {
                startScan();
            } else {
                Timber.i("User did not enable location after requested");
                Snackbar.showSnackbar(this, Snackbar.WARNING, getString(R.string.location_not_allowed_no_scan));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_COARSE_LOCATION) {
            // Only the first entry, coarse location, decides; an empty result array, as when the
            // request is interrupted, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startScan();
            } else {
                Timber.i("User did not grant location permissions");
                Snackbar.showSnackbar(this, Snackbar.WARNING, getString(R.string.location_not_allowed_no_scan));
            }
        }
    }

    private void getModelAndSerialNumber() {
        // Either extra may be absent and stay null; setDeviceInfo shows the values only if
        // Utility.stringsValidater accepts them.
        modelNumber = getIntent().getStringExtra("model_number");
        serialNumber = getIntent().getStringExtra("serial_number");

        // Getting application version
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to empty text so the "App Version:" line of the report still builds.
            versionName = "";
            e.printStackTrace();
        }
    }

    public void onBackClick(View view) {
        finish();
    }
    public void onShieldClick(View view) {
        finish();
    }

    @OnClick(R.id.debugActivity_mainActionButton)
    public void onMainActionButtonClick() {
        String dashboardHours = "";

        // The dashboard hours line is included only after setDeviceInfo has made the layout
        // visible, which happens only when the intent carried totalHours.
        if (loDashboardHours.getVisibility()==View.VISIBLE) {
            dashboardHours = "\n Dashboard Hours: " + activityReport_dashboardHOursText.getText().toString();
        }

        // Each line takes the current on-screen text, so model, serial or other fields edited by
        // the user replace the scanned or passed-in values.
        String message = "Your Name: " + activityReport_NameEditText.getText().toString() +
                "\n Your Email: " + activityReport_EmailEditText.getText().toString()  +
                "\n Model Number: " + activityReport_ModelNumberEditText.getText().toString()  +
                "\n Serial Number: " + activityReport_SerailNumberEditText.getText().toString() +
                "\n Mower Runtime: " + activityReport_MeterRuntimeText.getText().toString() +
                "\n Mower Voltage: " + activityReport_MeterVoltageText.getText().toString()  + dashboardHours +
                "\n Device Information: " + activityReport_DeviceInfoText.getText().toString()  +
                "\n Bluetooth Enabled: " + activityReport_BluetoothText.getText().toString() +
                "\n Internet Enabled: " + activityReport_InternetText.getText().toString() +
                "\n Mac Address: " + activityReport_MacAddressText.getText().toString() +
                "\n App Version: " + versionName +
                "\n Description: " + activityReport_MessageEditText.getText().toString();
        String emailSender = getString(R.string.activityReport_email_test1);
        // The subject is the issue string, a space, then the typed name; an empty name leaves just
        // the trailing space.
        String subjectHead = getString(R.string.activityReport_smartLawnIssue) + " " + activityReport_NameEditText.getText().toString();
        new EmailLogsTask(this, emailSender, subjectHead, message).execute();
    }

    protected void startScan() {
        // Each call adds a new observer tied to this activity's lifecycle. The error branches
        // remove all observers before prompting, so the startScan that follows a prompt does not
        // stack a second one.
        scannerLiveData.observe(this, new Observer<BLELiveData.ScanUpdate>() {
            @Override
            public void onChanged(@Nullable BLELiveData.ScanUpdate scanUpdate) {
                if (scanUpdate != null) {
                    // A scan error only logs and keeps observing; SUCCESS updates the display, and
                    // the other three results stop observing and prompt the user.
                    switch (scanUpdate.result) {
                        case ERROR_BLUETOOTH_NOT_ENABLED:
                            Timber.i("Bluetooth not enabled, requesting");

                            requestBluetoothEnabled();
                            // Removing observers stops further prompts while the system dialog is
                            // open; onActivityResult calls startScan to observe again.
                            scannerLiveData.removeObservers(ReportActivity.this);
                            break;
                        case ERROR_LOCATION_NOT_ENABLED:
                            Timber.i("Location not enabled, requesting");

                            requestLocationEnabled();
                            scannerLiveData.removeObservers(ReportActivity.this);
                            break;
                        case ERROR_NO_LOCATION_PERMISSIONS:
                            Timber.i("Location Permissions missing, requesting");

                            requestLocationPermissions();
                            scannerLiveData.removeObservers(ReportActivity.this);
                            break;
                        case ERROR_SCAN_ERROR:
                            Timber.w("Bluetooth reported a scan error");
                            break;
                        case SUCCESS:
                            handleScanResults(scanUpdate);
                            break;
                    }
                }
            }
        });
    }


    private void handleScanResults(BLELiveData.ScanUpdate scanUpdate) {
        // Name and address are overwritten on each successful update, so the shown device follows
        // the latest one reported.
        deviceName = scanUpdate.device.getName();
        deviceMac = scanUpdate.device.getAddress();

        if(Utility.stringsValidater(deviceName)) {
            hasNameFound = true;
        }

        if(Utility.stringsValidater(deviceMac)) {
            hasMacFound = true;
        }

        // Only voltage and hours updates carry a value that is kept; other successful updates
        // refresh name and address alone.
        if (scanUpdate instanceof BLELiveData.BatteryVoltageScanUpdate) {
            Timber.i("Received Battery voltage: %f from device: %s", scanUpdate.value, scanUpdate.device);
            // Stored as text, so a value of 12.6 becomes "12.6" and setDeviceInfo shows it as is.
            voltage = String.valueOf(scanUpdate.value);

            if(Utility.stringsValidater(voltage)) {
                hasVoltageFound = true;
            }
        }  else if ( scanUpdate instanceof BLELiveData.DeviceHoursScanUpdate ) {
            Timber.i("Received Hours: %f from device: %s", scanUpdate.value, scanUpdate.device);
            hours = String.valueOf(scanUpdate.value);

            if(Utility.stringsValidater(hours)) {
                hasHoursFound = true;
            }
        }

        // Refreshes every field after each update so the screen shows the newest values.
        setDeviceInfo();
    }

    /**
     * Rewrites every field on each call: once after the startup delay and again after every scan
     * result. Model and serial fields are filled from the intent values on the first call only, so
     * text typed into them is kept.
     */
    private void setDeviceInfo() {
        // Builds text of the form "MANUFACTURER - MODEL (SDK_INT)", so a phone on API level 28
        // ends in "(28)".
        deviceInfo = "" + Build.MANUFACTURER + " - " + Build.MODEL + " (" + Build.VERSION.SDK_INT + ")";
        activityReport_SmartMeterNameText.setText(Utility.stringsValidater(deviceName)?deviceName:"Not Found");
        activityReport_MeterRuntimeText.setText(Utility.stringsValidater(hours)?hours:"Not Found");
        activityReport_MeterVoltageText.setText(Utility.stringsValidater(voltage)?voltage:"Not Found");
        activityReport_DeviceInfoText.setText(deviceInfo );
        // Bluetooth and internet state are read again on each call, so they can change between
        // refreshes.
        activityReport_BluetoothText.setText((scannerLiveData.isBluetoothEnabled()?"Yes":"No"));
        activityReport_InternetText.setText((Connectivity.isConnected(ctx)?"Yes":"No"));
        activityReport_MacAddressText.setText(Utility.stringsValidater(deviceMac)?deviceMac:"Not Found");
        if (!hasNumbersFilled) {
            activityReport_ModelNumberEditText.setText(Utility.stringsValidater(modelNumber)?modelNumber:"");
            activityReport_SerailNumberEditText.setText(Utility.stringsValidater(serialNumber)?serialNumber:"");
            hasNumbersFilled = true;
        }

        // When the extra is absent the default -100 comes back. ReportInstructionsActivity
        // forwards -100 when it received no value, so in that case the hours layout stays hidden.
        double totalHours = getIntent().getDoubleExtra("totalHours", -100);

        if (totalHours != -100d) {
            loDashboardHours.setVisibility(View.VISIBLE);
            // The extra is read a second time with 0 as default, but the check above has already
            // shown it is present.
            setTotalRunTime(getIntent().getDoubleExtra("totalHours", 0));
        }
    }

    /**
     * Converts fractional hours to an H:MM string, rounding to hundredths first. For 2.5, hundreds
     * is 250, giving hours 2 and mins 50, and 3000/100 = 30 minutes, so "2:30". For 1.333,
     * rounding gives 133, then 33*60/100 = 19, so "1:19".
     */
    private void setTotalRunTime(double runTime) {
        String dur = "";
        int hundreds = (int) Math.round(runTime * 100);
        int hours = hundreds / 100;
        int mins = hundreds % 100;
        int sixties = 60 * mins;
        // Integer division truncates, so fractions of a minute are dropped rather than rounded.
        int whole_minutes = sixties / 100;
        dur = String.format("%d:%02d", hours, whole_minutes);
        activityReport_dashboardHOursText.setText(dur);
    }

    public void onDestroy() {
        super.onDestroy();
        // Passing null clears every pending task on this handler, including the delayed first scan
        // posted in onCreate.
        handler.removeCallbacksAndMessages(null);
    }
}
