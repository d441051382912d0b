/*
 * Runs the scan step of device setup inside one activity, swapping between searching, success,
 * try-again and manual-entry layouts with setContentView. It observes BLELiveData until one device
 * has sent both its battery voltage and its run hours. A 10-second handler timer started in
 * onCreate turns the scan into a failure unless handleScanResults has set isScanned first. If
 * Bluetooth, the location service or the location permission is missing, the observer is removed
 * and a system request is opened; a positive answer calls startScan again. The confirm button
 * posts the readings, with the model and serial from the launching intent, to the API, stores the
 * returned device and moves to the dashboard.
 */
package com.jalrelor.craftsmanlg;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jalrelor.craftsmanlg.api.ApiClient;
import com.jalrelor.craftsmanlg.ble.BLELiveData;
import com.jalrelor.craftsmanlg.model.DeviceResponse;
import com.jalrelor.craftsmanlg.model.DialogCallback;
import com.jalrelor.craftsmanlg.model.TokenRefreshListener;
import com.jalrelor.craftsmanlg.realm.Device;
import com.jalrelor.craftsmanlg.realm.RealmOperations;
import com.jalrelor.craftsmanlg.util.RefreshTokenUtil;
import com.jalrelor.craftsmanlg.util.Utility;
import com.jalrelor.craftsmanlg.views.AlertDialogs;
import com.jalrelor.craftsmanlg.views.Snackbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Get Started Flow: This activity is responsible to scan device.
 */

public class DeviceScannerActivity extends BaseCMActivity {

    //region CONSTANTS
    private static final int PERMISSIONS_REQUEST_COARSE_LOCATION = 1;
    private static final int REQUEST_ENABLE_BT = 0;
    /**
     * This shares the value 1 with PERMISSIONS_REQUEST_COARSE_LOCATION without clashing, because
     * one answer returns through onActivityResult and the other through
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_ENABLE_LOCATION = 1;
    //endregion

    //region VARIABLES-PRIVATE
    private Context ctx;
    /**
     * Main-thread handler that carries only the scan timeout, so blockFailureTimer can clear
     * everything posted on it.
     */
    private Handler handler;
    private Activity activity;
    /**
     * macAddress is set only when a complete scan arrives; model and serial come from the
     * launching intent and are only forwarded, to registration and to the trouble-connecting
     * screen.
     */
    private String macAddress, serialNumber, modelNumber;
    /**
     * Run hours as a decimal number of hours, e.g. 12.5 means 12 h 30 min; scan and scanFailure
     * reset it and voltage to 0.0.
     */
    private double hours = 0.0;
    private double voltage = 0.0;
    /**
     * Set only by handleScanResults once both readings and a valid address have arrived; the
     * timeout runnable reads it, and onConfirm uses it to choose between registering and
     * restarting the scan.
     */
    private volatile boolean isScanned = false;
    /**
     * True while the manual-entry layout is shown; back and confirm behave differently in that
     * state.
     */
    private boolean isManualHoursScreenOpen = false;
    /**
     * Voltage and hours come in separate updates, so each flag records that its reading has
     * arrived at least once.
     */
    private boolean batteryVoltageReceived = false;
    private boolean hoursReceived = false;
    /**
     * Gray suffixes shown after the manual values; getRunHours and the focus listeners strip them
     * before the digits are used.
     */
    private String hoursStringToAppend = " hours", minutesStringToAppend = " minutes";
    //endregion

    private BLELiveData scannerLiveData;
    private Utility utility;
    private ApiClient apiClient;
    private Button btnProceed;

    //region METHODS-PRIVATE
    private void setFailureTimer() {
        // One-shot check 10 seconds later: if no complete scan has arrived, timeoutScan detaches
        // the observer and shows the try-again layout.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isScanned) {
                    timeoutScan();
                }
            }
        }, 10000);
    }

    private void blockFailureTimer() {
        // A null token removes every callback and message on this handler, which here is the
        // pending timeout.
        handler.removeCallbacksAndMessages(null);
    }
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // btnProceed must be assigned before scan(), because the views it sets dereference it
        // (setSearchingView looks it up again in its own layout). The font calls after scan()
        // apply to the layout that setSearchingView has just set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_searching);
        ButterKnife.bind(this);
        ctx = this;
        utility = new Utility(ctx);
        activity = DeviceScannerActivity.this;
        apiClient = ApiClient.getDefaultInstance();
        handler = new Handler();
        Intent intent = getIntent();
        modelNumber = intent.getStringExtra("model_number");
        serialNumber = intent.getStringExtra("serial_number");
        btnProceed = findViewById(R.id.btn_next);
        scannerLiveData = new BLELiveData(this);
        // The timer is posted right after observation begins, so the 10 seconds count from the
        // start of the scan.
        scan();
        setFailureTimer();
        utility.applyTekoRegular(ctx, findViewById(R.id.tv_title));
        utility.applyArial(ctx, findViewById(R.id.tv_description));
        utility.applyArial(ctx, findViewById(R.id.btn_next));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The scan timeout must not run on a closed screen.
        blockFailureTimer();
    }

    public void onBackClick(View view) {
        // From manual entry, back rebuilds the success layout from the scanned hours instead of
        // leaving the screen.
        if (isManualHoursScreenOpen) {
            isManualHoursScreenOpen = false;
            setScanSuccessView();
        } else {
            finish();
        }
    }

    private void requestLocationPermissions() {
        // Coarse and fine location are requested together under one code;
        // onRequestPermissionsResult decides on the first entry only, the coarse permission.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,  Manifest.permission.ACCESS_FINE_LOCATION},
                PERMISSIONS_REQUEST_COARSE_LOCATION);
    }

    private void requestLocationEnabled() {
        // Non-cancelable dialog, so the user must pick a button. OK opens the system location
        // settings, whose return lands in onActivityResult; Cancel only closes the dialog, and
        // with the observer already removed the scan stays idle.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setTitle(activity.getResources().getString(R.string.gps_dialog_title));
        builder.setMessage(activity.getResources().getString(R.string.gps_dialog_msg));
        builder.setPositiveButton(activity.getResources().getString(R.string.gps_dialog_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent myIntent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        activity.startActivityForResult(myIntent, REQUEST_ENABLE_LOCATION);
                    }
                });
        builder.setNegativeButton(activity.getResources().getString(R.string.gps_dialog_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    private void requestBluetoothEnabled() {
        // The system asks the user to turn Bluetooth on; the answer returns through
        // onActivityResult with REQUEST_ENABLE_BT.
        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only these two request codes are handled; any other result is ignored.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == RESULT_OK) {
                // Bluetooth is now Enabled, we are good to go
                isScanned = false;
                // startScan attaches a new observer, since the not-enabled case removed the old
                // one.
                startScan();
            } else {
                // User did not enable Bluetooth or an error occurred
                Timber.i("User did not enable Bluetooth after requested");
                isScanned = false;
                scanFailure();
                Snackbar.showSnackbar(DeviceScannerActivity.this, Snackbar.WARNING, getString(R.string.bluetooth_not_allowed_no_scan));
            }
        } else if (requestCode == REQUEST_ENABLE_LOCATION) {
            // The location state is read again instead of relying on resultCode from the settings
            // screen.
            if (scannerLiveData.isLocationEnabled()) {
                // User has enabled location, we are good to go
                startScan();
            } else {
                // User did not enable location
                Timber.i("User did not enable location after requested");
                scanFailure();
                Snackbar.showSnackbar(DeviceScannerActivity.this, Snackbar.WARNING, getString(R.string.location_not_allowed_no_scan));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_COARSE_LOCATION) {
            // An empty result array, which the platform delivers when the request is interrupted,
            // counts as a denial.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startScan();
            } else {
                Timber.i("User did not grant location permissions");
                scanFailure();
                Snackbar.showSnackbar(DeviceScannerActivity.this, Snackbar.WARNING, getString(R.string.location_not_allowed_no_scan));
            }
        }
    }

    protected void startScan() {
        Utility.log("Scanning", "running");
        // Observation is tied to this activity's lifecycle. Each missing-prerequisite case
        // launches its request and then removes the observer so the same error is not handled
        // again; the matching result callback calls startScan once more. A scan error only logs
        // and keeps observing.
        scannerLiveData.observe(this, new Observer<BLELiveData.ScanUpdate>() {
            @Override
            public void onChanged(@Nullable BLELiveData.ScanUpdate scanUpdate) {
                if (scanUpdate != null) {
                    switch (scanUpdate.result) {
                        case ERROR_BLUETOOTH_NOT_ENABLED:
                            requestBluetoothEnabled();
                            scannerLiveData.removeObservers(DeviceScannerActivity.this);
                            break;
                        case ERROR_LOCATION_NOT_ENABLED:
                            requestLocationEnabled();
                            scannerLiveData.removeObservers(DeviceScannerActivity.this);
                            break;
                        case ERROR_NO_LOCATION_PERMISSIONS:
                            requestLocationPermissions();
                            scannerLiveData.removeObservers(DeviceScannerActivity.this);
                            break;
                        case ERROR_SCAN_ERROR:
                            Timber.w("Bluetooth reported a scan error");
                            break;
                        case SUCCESS: {
                            handleScanResults(scanUpdate);
                            break;
                        }
                    }
                }
            }
        });
    }

    private void handleScanResults(BLELiveData.ScanUpdate scanUpdate) {
        // Voltage and hours arrive as different update subclasses; each stores its value and
        // raises its flag, and other SUCCESS updates leave both untouched.
        if (scanUpdate instanceof BLELiveData.BatteryVoltageScanUpdate) {
            Timber.i("Received Battery voltage: %f from device: %s", scanUpdate.value, scanUpdate.device);
            voltage = scanUpdate.value;
            batteryVoltageReceived = true;
        } else if (scanUpdate instanceof BLELiveData.DeviceHoursScanUpdate) {
            Timber.i("Received Hours: %f from device: %s", scanUpdate.value, scanUpdate.device);
            hours = scanUpdate.value;
            hoursReceived = true;
        }

        // Success waits until both flags are set and the address passes validation; the address is
        // taken from whichever update completes the pair.
        if (batteryVoltageReceived && hoursReceived &&  Utility.stringsValidater(scanUpdate.device.getAddress())) {
            isScanned = true;
            macAddress = scanUpdate.device.getAddress();
            scanSuccess();
        } else {
            Timber.i("Scanner has not yet received all data[voltage=%f, hours=%f, macAddress=%s", voltage, hours, macAddress);
        }
    }

    protected void stopScan() {
        // Only detaches this activity's observers from the live data.
        scannerLiveData.removeObservers(this);
    }

    protected void timeoutScan() {
        Timber.i("Scan reached time out");
        // Detaching first keeps a late reading from replacing the try-again layout with the
        // success layout.
        stopScan();
        scanFailure();
    }

    protected void scan() {
        // The readings are reset and the searching layout is shown before observing, so any result
        // that arrives replaces this layout.
        setSearchingView();
        hours = 0.0;
        voltage = 0.0;
        startScan();
    }

    protected void scanFailure() {
        setTryAgainView();
        hours = 0.0;
        voltage = 0.0;
    }

    protected void scanSuccess() {
        // The view is switched first, then the observer is detached, so later updates no longer
        // reach handleScanResults.
        setScanSuccessView();
        stopScan();
    }

    private void setSearchingView() {
        setContentView(R.layout.activity_bluetooth_searching);
        btnProceed = findViewById(R.id.btn_next);
        // Proceed stays disabled while searching; the success and try-again views enable it.
        btnProceed.setEnabled(false);
        utility.applyTekoRegular(ctx, findViewById(R.id.tv_title));
        utility.applyArial(ctx, findViewById(R.id.tv_description));
        Animation animation = AnimationUtils.loadAnimation(ctx, R.anim.tween);
        ImageView img = findViewById(R.id.img_status);
        img.startAnimation(animation);
    }

    private void setTryAgainView() {
        btnProceed.setEnabled(true);
        setContentView(R.layout.activity_bluetooth_failed);
        utility.applyArial(ctx, findViewById(R.id.root));
        utility.applyTekoRegular(ctx, findViewById(R.id.tv_title));
        View troubleConnectingLink = findViewById(R.id.tv_havingTroubleConnecting);
        // The trouble link opens the report instructions with the hide flag set and this screen's
        // model and serial.
        troubleConnectingLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ctx, ReportInstructionsActivity.class);
                intent.putExtra("if_hide_model_number", true);
                intent.putExtra("model_number", modelNumber);
                intent.putExtra("serial_number", serialNumber);
                startActivity(intent);
            }
        });
    }

    private void setScanSuccessView() {
        setContentView(R.layout.activity_bluetooth_success);
        btnProceed.setEnabled(true);
        utility.applyArial(ctx, findViewById(R.id.root));
        utility.applyTekoRegular(ctx, findViewById(R.id.tv_title));
        // Hours are truncated to hundredths and the fraction is turned into minutes: 12.5 gives
        // intHours 1250, hour 12, min 50*60/100 = 30, shown as 12:30; 7.99 gives 799, then 7 and
        // 59, shown as 7:59.
        int intHours = (int) (hours * 100);
        int hour = intHours / 100, min = (intHours % 100 * 60 / 100);
        // %02d pads the minutes, so 5 is shown as 05.
        String time = String.format("%d:%02d", hour, min);
        TextView tvReceivedHours = findViewById(R.id.tv_received_hours);
        tvReceivedHours.setText(getString(R.string.scan_received_hours) + " " + time);
    }

    public void onConfirm(View view) {
        if (isManualHoursScreenOpen) {
            EditText etHours = findViewById(R.id.et_manual_hours);
            EditText etMinutes = findViewById(R.id.et_manual_minutes);
            String eHrsString = etHours.getText().toString();
            String eMinString = etMinutes.getText().toString();
            // Only two empty fields are rejected; getRunHours treats a single empty field as zero.
            if (TextUtils.isEmpty(eHrsString) && TextUtils.isEmpty(eMinString)) {
                Snackbar.showSnackbar(activity, Snackbar.WARNING, "Fill Carefully!");
            } else {
                // The field text, e.g. '1 hours' and '30 minutes', becomes '1.50' in getRunHours
                // and then 1.5.
                double manualHours = Double.parseDouble(getRunHours(etHours, etMinutes));
                if (utility.isInternetConnected()) {
                    // Scanned hours are sent as the initial hours and the typed value as the
                    // manual hours. The same voltage fills both voltage fields, and retry=true
                    // allows one token refresh.
                    registerDevice(isManualHoursScreenOpen, utility.getAccessToken(), macAddress, serialNumber, modelNumber, String.valueOf(hours), String.valueOf(manualHours),
                            String.valueOf(voltage), String.valueOf(voltage), true);
                } else {
                    Snackbar.showSnackbar(activity, Snackbar.ERROR, getString(R.string.no_internet));
                }
            }
        } else if (isScanned) {
            if (utility.isInternetConnected()) {
                // After a scan without manual entry, the manual hours are sent as 0.0.
                registerDevice(isManualHoursScreenOpen, utility.getAccessToken(), macAddress, serialNumber, modelNumber, String.valueOf(hours), String.valueOf(0.0d),
                        String.valueOf(voltage), String.valueOf(voltage), true);
            } else {
                Snackbar.showSnackbar(activity, Snackbar.ERROR, getString(R.string.no_internet));
            }
        } else {
            // In the try-again state, confirm restarts the scan by relaunching this activity with
            // the same extras and finishing this one, whose onDestroy clears the pending timer.
            Intent intent = new Intent(ctx, DeviceScannerActivity.class);
            intent.putExtra("model_number", modelNumber);
            intent.putExtra("serial_number", serialNumber);
            startActivity(intent);
            finish();
        }
    }

    public void onEnterManuallyClick(View view) {
        isManualHoursScreenOpen = true;
        setContentView(R.layout.activity_bluetooth_manual_entry);
        utility.applyArial(ctx, findViewById(R.id.root));
        utility.applyTekoRegular(ctx, findViewById(R.id.tv_title));
        utility.applyTekoRegular(ctx, findViewById(R.id.lLColon));
        // The listeners are attached before the prefill below, so the minutes watcher sees the
        // prefilled value; that value is at most 59 because intHours % 100 is at most 99.
        setTouchListners();
        // The fields are prefilled from the scanned hours with the same conversion as the success
        // view, then the gray suffixes are added; e.g. 12.5 gives '12 hours' and '30 minutes'.
        int intHours = (int) (hours * 100);
        int hour = intHours / 100, min = (intHours % 100 * 60 / 100);
        String time = String.format("%d:%02d", hour, min);
        TextView tvReceivedHours = findViewById(R.id.tv_received_hours);
        tvReceivedHours.setText(getString(R.string.scan_received_hours) + " " + time);
        ((EditText) findViewById(R.id.et_manual_hours)).setText(hour + "");
        ((EditText) findViewById(R.id.et_manual_minutes)).setText(min + "");
        setManualHoursTextField(findViewById(R.id.et_manual_hours));
        setManualMinutesTextField(findViewById(R.id.et_manual_minutes));
    }

    private String getRunHours(EditText etHours, EditText etMinutes) {
        int intMinutes = 0, intHours = 0;
        if (!TextUtils.isEmpty(etHours.getText().toString())) {
            String hoursString = etHours.getText().toString();
            // Removes the ' hours' suffix that the blur listener or the prefill added, so only the
            // digits are parsed.
            if (hoursString.contains(hoursStringToAppend))
                hoursString = hoursString.replace(hoursStringToAppend, "");
            intHours = Integer.valueOf(hoursString);
        }
        if (!TextUtils.isEmpty(etMinutes.getText().toString())) {
            String minutesString = etMinutes.getText().toString();
            if (minutesString.contains(minutesStringToAppend))
                minutesString = minutesString.replace(minutesStringToAppend, "");
            intMinutes = Integer.valueOf(minutesString);
        }
        // minutes as hundredths of an hour, two digits after the point
        int toCentiMin = Math.round(((float) intMinutes / 60) * 100);
        // Pads to two digits. For 12 h 5 min, 5/60*100 = 8.33 rounds to 8, giving '12.08'; 30 min
        // gives 50 and '12.50'; 59 min gives 98.
        return (intHours + "." + (toCentiMin < 10 ? "0" : "") + toCentiMin);
    }

    private void setTouchListners() {
        final EditText etManualHours = findViewById(R.id.et_manual_hours);
        final EditText etManualMinutes = findViewById(R.id.et_manual_minutes);
        View emailLoginForm = findViewById(R.id.email_login_form);
        // Tapping the form background hides the soft keyboard.
        emailLoginForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });
        etManualHours.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus, the suffix is removed so that the user edits digits only.
                if (hasFocus) {// Do Task on focus
                    if (!TextUtils.isEmpty(etManualHours.getText())) {
                        String hours = etManualHours.getText().toString();
                        hours = hours.replace(hoursStringToAppend, "");
                        etManualHours.setText(hours);
                    }
                } else {// Do Task when BLUR
                    // On blur, the gray suffix is added again unless the field was left empty.
                    if (!TextUtils.isEmpty(etManualHours.getText())) {
                        setManualHoursTextField(etManualHours);
                    }
                }
            }
        });
        etManualMinutes.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {// Do Task on focus
                    if (!TextUtils.isEmpty(etManualMinutes.getText())) {
                        String minutes = etManualMinutes.getText().toString();
                        minutes = minutes.replace(minutesStringToAppend, "");
                        etManualMinutes.setText(minutes);
                    }
                } else {// Do Task when BLUR
                    if (!TextUtils.isEmpty(etManualMinutes.getText())) {
                        setManualMinutesTextField(etManualMinutes);
                    }
                }
            }
        });
        etManualMinutes.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    // Text that already has the suffix is skipped, so the styled value is never
                    // cut. Setting text inside onTextChanged runs this watcher again on the new
                    // value; typing '123' is cut to '12', and '75' becomes '59'.
                    if (!etManualMinutes.getText().toString().contains(minutesStringToAppend)) {
                        if (etManualMinutes.getText().length() > 2) {
                            etManualMinutes.setText(etManualMinutes.getText().toString().substring(0, 2));
                            // Moves the cursor to the end after the replacement so that typing
                            // continues after the digits.
                            etManualMinutes.setSelection(etManualMinutes.getText().length());
                        } else if (Integer.valueOf(s.toString()) > 59) {
                            etManualMinutes.setText("59");
                            etManualMinutes.setSelection(etManualMinutes.getText().length());
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void setManualHoursTextField(EditText editText) {
        String eHrsString = editText.getText().toString();
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        spannable.append(eHrsString);
        int start = spannable.length();
        spannable.append(hoursStringToAppend);
        int end = spannable.length();
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the gray color from spreading to characters inserted
        // right before or after the suffix.
        spannable.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.gray_btn_bg_pressed_color)), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setText(spannable);
    }

    private void setManualMinutesTextField(EditText editText) {
        String eMinString = editText.getText().toString();
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        spannable.append(eMinString);
        int start = spannable.length();
        spannable.append(minutesStringToAppend);
        int end = spannable.length();
        spannable.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.gray_btn_bg_pressed_color)), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setText(spannable);
    }

    private void setDevice(Device device) {
        LGApplication app = ((LGApplication) getApplication());
        // The chosen device is stored on the application object, where other screens such as
        // EngineManualActivity read it through getCurrentDevice.
        app.setCurrentDevice(device);
    }

    private void registerDevice(boolean isManualHoursScreenOpen, String userToken, final String macAddress, final String serialNumber, String modelNumber,
                                String initialHours, String manualHours, String initialBatteryVoltage, String totalBatteryVoltage, final boolean retry) {
        // The loading dialog stays up until one of the callbacks dismisses it.
        AlertDialogs.showLoading(ctx, getString(R.string.please_wait));
        apiClient.registerDevice(isManualHoursScreenOpen, userToken, macAddress, serialNumber, modelNumber, initialHours, manualHours,
                initialBatteryVoltage, totalBatteryVoltage, getCurrentDateTime(), new Callback<DeviceResponse>() {
                    @Override
                    public void onResponse(Call<DeviceResponse> call, Response<DeviceResponse> response) {
                        AlertDialogs.dismiss();
                        if (response.code() == 200) {
                            // A 200 whose body text is 5 characters or shorter counts as a failed
                            // registration.
                            if (response.body().toString().length() > 5) {
                                if (response.body().getError() == null) {
                                    List<DeviceResponse> devicesResponseList = new ArrayList<>();
                                    devicesResponseList.add(response.body());
                                    // The response is saved, then read back by serial so that the
                                    // stored Device becomes the current one.
                                    new RealmOperations().saveDevices(devicesResponseList);
                                    Device device = new RealmOperations().getDeviceBySerial(serialNumber);
                                    setDevice(device);
                                    utility.setHasDevice(true);
                                    AlertDialogs.success(ctx, getString(R.string.congrats), getString(R.string.dr_success), new DialogCallback() {
                                        @Override
                                        public void onClick(Dialog dialog) {
                                            moveToDashboard();
                                        }
                                    });
                                } else {
                                    // An error object in a 200 body is shown with its own title
                                    // and text, and closing it restarts the get-started flow.
                                    AlertDialogs.failure(ctx, response.body().getError().getTitle(), response.body().getError().getDescription(), new DialogCallback() {
                                        @Override
                                        public void onClick(Dialog dialog) {
                                            getStartedWithDeviceRegisteration();
                                        }
                                    });
                                }
                            } else {
                                utility.setHasDevice(false);
                                AlertDialogs.failure(ctx, getString(R.string.oops), getString(R.string.dr_failed), new DialogCallback() {
                                    @Override
                                    public void onClick(Dialog dialog) {
                                        getStartedWithDeviceRegisteration();
                                    }
                                });
                            }
                        } else if (response.code() == 401) {
                            if (retry) {
                                new RefreshTokenUtil(ctx, new TokenRefreshListener() {
                                    @Override
                                    public void onTokenRefreshed(boolean isSuccess) {
                                        // The repeat passes retry=false, so a second 401 logs the
                                        // user out instead of looping; a failed refresh leaves the
                                        // screen as it is.
                                        if (isSuccess)
                                            registerDevice(isManualHoursScreenOpen, utility.getAccessToken(), macAddress, serialNumber, modelNumber, initialHours, manualHours,
                                                    initialBatteryVoltage, totalBatteryVoltage, false);
                                    }
                                });
                            } else {
                                utility.logout(ctx);
                            }
                        } else {
                            // Any other status is shown with its code and message.
                            AlertDialogs.showHttpErrorDialog(ctx, response.code(), response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<DeviceResponse> call, Throwable t) {
                        AlertDialogs.dismiss();
                        // Network failures keep the user on this screen with a warning, so confirm
                        // can be tapped again.
                        Snackbar.showSnackbar(activity, Snackbar.WARNING, getString(R.string.error_occurred));
                    }
                });
    }

    private String getCurrentDateTime() {
        // Abbreviated month, day, four-digit year and 12-hour time with an AM/PM marker, in the
        // default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy h:mm a");
        Calendar c = Calendar.getInstance();
        return sdf.format(c.getTime());
    }

    private void moveToDashboard() {
        Intent intent = new Intent(ctx, DashboardActivity.class);
        // CLEAR_TASK with NEW_TASK empties the back stack, so back cannot return to this setup
        // flow.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    private void getStartedWithDeviceRegisteration() {
        // The get-started screen is opened on a cleared task, so registration starts over from the
        // beginning.
        Intent intent = new Intent(ctx, GetStartedActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    private void hideKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        // Without a focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
