/*
 * Lets the user set or reset a device's run hours and sends the new values to the server along
 * with the phone's location. onCreate prefills the hours and minutes fields from the "totalHours"
 * intent extra, and focus listeners strip or re-append a gray unit suffix as each field gains or
 * loses focus. onConfirm turns the fields into decimal hours through getRunHours. Both onConfirm
 * and onResetClick go through updateHours, which reads the current Device from Realm, waits for
 * one result from fetchLocation and then calls the API. A 200 response is saved to Realm and the
 * screen closes; a 401 refreshes the token and retries once, and a second 401 logs the user out.
 */
package com.jalrelor.craftsmanlg;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.jalrelor.craftsmanlg.api.ApiClient;
import com.jalrelor.craftsmanlg.location.LocationLiveData;
import com.jalrelor.craftsmanlg.location.LocationStrategy;
import com.jalrelor.craftsmanlg.model.DeviceResponse;
import com.jalrelor.craftsmanlg.model.TokenRefreshListener;
import com.jalrelor.craftsmanlg.realm.Device;
import com.jalrelor.craftsmanlg.realm.RealmOperations;
import com.jalrelor.craftsmanlg.util.RefreshTokenUtil;
import com.jalrelor.craftsmanlg.util.Utility;
import com.jalrelor.craftsmanlg.views.AlertDialogs;
import com.jalrelor.craftsmanlg.views.Snackbar;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * onConfirm, onResetClick and onBackClick each take a View, and no listener in this class calls
 * them, so they are reached from outside the class.
 */
public class UpdateHours extends BaseCMActivity {

    private Context ctx;
    private Utility utility;
    private EditText etManualHours, etManualMinutes;
    private Button btnUpdate;
    private ApiClient apiClient;
    private Activity activity;
    private RealmOperations realmOperations;

    /**
     * Set while the location-settings dialog is showing, so repeated ERROR_NOT_ENABLED results do
     * not stack dialogs.
     */
    private AtomicBoolean alertDialogDisplayed = new AtomicBoolean(false);
    /**
     * Unit suffixes appended as gray spans. They are removed again with String.replace, so the
     * text appended and the text stripped must stay identical, including the leading space.
     */
    private String hoursStringToAppend = " hours", minutesStringToAppend = " minutes";
    /**
     * Hours from the "totalHours" extra, 0 when the extra is absent; used only to prefill the
     * fields.
     */
    private double totalRunHours = 0d;
    /**
     * Counts SUCCESS updates within the current fetchLocation call.
     */
    private int locationUpdates = 0;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_hours);

        // ctx and activity both refer to this activity; the anonymous callbacks below use them
        // because this inside them would mean the inner class.
        ctx = this;
        utility = new Utility(ctx);
        activity = this;
        realmOperations = new RealmOperations();
        apiClient = ApiClient.getDefaultInstance();

        etManualHours = findViewById(R.id.et_manual_hours);
        etManualMinutes = findViewById(R.id.et_manual_minutes);
        btnUpdate = findViewById(R.id.btn_update);

        // Runs after the views are found, since it writes into both fields.
        setTotalRunHours();

        Utility.applyTekoRegular(ctx, findViewById(R.id.lLColon));
        Utility.applyTekoRegular(ctx, findViewById(R.id.tv_title));
        Utility.applyArial(ctx, findViewById(R.id.btn_update));
        Utility.applyArial(ctx, findViewById(R.id.btn_reset_hours));

        setTouchListners();
    }

    /**
     * Prefills the fields only when the extra is positive; with 0 or no extra the fields keep the
     * layout's content. Only the minutes field gets its gray suffix here; the hours field gets it
     * when it first loses focus.
     */
    private void setTotalRunHours() {
        totalRunHours = getIntent().getDoubleExtra("totalHours", 0);

        if (totalRunHours > 0) {
            // The extra holds hours with the fraction as hundredths of an hour, e.g. 12.5 -> 1250
            // -> 12 h, remainder 50 -> 50 * 60 / 100 = 30 min. The hundredths are rounded and the
            // minutes truncated, so 3.756 -> 376 -> 3 h 45 min.
            int totalRunHundredths = (int) Math.round(totalRunHours * (100));
            int hours = totalRunHundredths / 100;

            int remainingHundredths = totalRunHundredths % 100;
            int minutes = (int) (remainingHundredths * 60.0 / 100.0);

            etManualHours.setText(hours + "");
            etManualMinutes.setText(minutes + "");

            // Places each cursor after the number; the minutes text is then replaced by its
            // suffixed version below.
            etManualHours.setSelection(etManualHours.length());
            etManualMinutes.setSelection(etManualMinutes.length());

            String temp = etManualMinutes.getText().toString();
            SpannableStringBuilder str = new SpannableStringBuilder();
            str.append(temp);

            // The span covers only the appended suffix, so the digits keep their normal color:
            // "30" becomes "30 minutes" with the span from 2 to 10.
            int startSpan = str.length();
            str.append(minutesStringToAppend);
            int endSpan = str.length();
            str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_btn_bg_pressed_color)), startSpan, endSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            etManualMinutes.setText(str);
        }
    }

    private void setTouchListners() {

        findViewById(R.id.email_login_form).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });

        // Gaining focus strips the suffix so the user edits the bare number; losing focus
        // re-appends it as a gray span. An empty field stays empty both ways, so a lone suffix
        // never appears.
        etManualHours.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!TextUtils.isEmpty(etManualHours.getText())) {
                        String temp = etManualHours.getText().toString().replace(hoursStringToAppend, "");
                        etManualHours.setText(temp);
                        etManualHours.setSelection(etManualHours.length());
                    }
                } else {
                    if (!TextUtils.isEmpty(etManualHours.getText())) {
                        String temp = etManualHours.getText().toString();
                        SpannableStringBuilder str = new SpannableStringBuilder();
                        str.append(temp);

                        int startSpan = str.length();
                        str.append(hoursStringToAppend);
                        int endSpan = str.length();
                        str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_btn_bg_pressed_color)), startSpan, endSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        etManualHours.setText(str);
                    }
                }
            }
        });

        etManualMinutes.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!TextUtils.isEmpty(etManualMinutes.getText())) {
                        // Unlike the hours field, the cursor is not moved to the end here.
                        String temp = etManualMinutes.getText().toString().replace(minutesStringToAppend, "");
                        etManualMinutes.setText(temp);
                    }
                } else {
                    if (!TextUtils.isEmpty(etManualMinutes.getText())) {
                        String temp = etManualMinutes.getText().toString();
                        SpannableStringBuilder str = new SpannableStringBuilder();
                        str.append(temp);

                        int startSpan = str.length();
                        str.append(minutesStringToAppend);
                        int endSpan = str.length();
                        str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_btn_bg_pressed_color)), startSpan, endSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        etManualMinutes.setText(str);
                    }
                }
            }
        });

        // Limits minutes to two digits and at most 59. Setting the text from inside onTextChanged
        // fires this watcher again, and the contains check makes it skip any text carrying the
        // suffix, such as the prefilled value or the text set on losing focus.
        etManualMinutes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s) && !etManualMinutes.getText().toString().contains(minutesStringToAppend)) {
                    // Example: "123" is cut to "12"; "75" is two digits, so the else branch sets
                    // "59". After a cut, the re-fired call applies the 59 cap to the shortened
                    // text, so "753" becomes "75" and then "59".
                    if (etManualMinutes.getText().length() > 2) {
                        etManualMinutes.setText(etManualMinutes.getText().toString().substring(0, 2));
                        etManualMinutes.setSelection(etManualMinutes.getText().length());
                    } else if (Integer.valueOf(s.toString()) > 59) {
                        etManualMinutes.setText("59");
                        etManualMinutes.setSelection(etManualMinutes.getText().length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Needs at least one field filled. An empty field counts as 0 in getRunHours, so entering only
     * "30" minutes sends 0.5 hours. The internet check comes before any location or API work.
     */
    public void onConfirm(View view) {
        etManualHours.setError(null);

        if (TextUtils.isEmpty(etManualHours.getText().toString()) && TextUtils.isEmpty(etManualMinutes.getText().toString())) {
            Snackbar.showSnackbar(activity, Snackbar.WARNING, "Fill Carefully!");
        } else {
            double hours = Double.parseDouble(getRunHours());
            if (utility.isInternetConnected()) {
                updateHours(hours, null, true, false);
            } else {
                Snackbar.showSnackbar(activity, Snackbar.ERROR, getString(R.string.no_internet));
            }
        }
    }

    /**
     * Sends 0 manual hours with the reset flag, which makes updateHours send the device's fixed
     * hours with 0 initial hours.
     */
    public void onResetClick(View view) {
        if (utility.isInternetConnected()) {
            updateHours(0.0, null, true, true);
        } else {
            Snackbar.showSnackbar(activity, Snackbar.ERROR, getString(R.string.no_internet));
        }
    }

    /**
     * Computes the hours to send from the stored Device, then holds the request until
     * fetchLocation reports. retry is true on the first call; the 401 path calls again with false,
     * so only one token refresh is tried per user action. Every caller in this class passes null
     * for macAddress.
     */
    private void updateHours(final double manualHours, final String macAddress, final boolean retry, final boolean isResetHours) {
        AlertDialogs.showLoading(ctx, getString(R.string.please_wait));
        final Realm realm = Realm.getDefaultInstance();

        final Device currentDevice = getCurrentDevice(realm);

        // With no Device there is nothing to update, so the loading dialog is dismissed and the
        // Realm instance closed before returning.
        if (currentDevice == null) {
            AlertDialogs.dismiss();
            realm.close();
            return;
        }

        //real hours = total run hours - manual hours

        double currentManualHours = currentDevice.getManualHours();

        double realHours = currentDevice.getTotalRunHours() - currentManualHours;

        double initialHoursAddition = currentDevice.getInitialRunHours();

        double fixedHours = realHours + initialHoursAddition;

        // Worked example with 100 total, 20 manual and 5 initial run hours: realHours is 80 and
        // fixedHours 85. Confirming 12.5 sends initialHours 85 and hours (85 - 85) + 12.5 = 12.5.
        // Resetting sends initialHours 0 and hours (85 - 0) + 0 = 85. Outside a reset, the hours
        // sent always equal the entered manual hours.
        double initialHours = isResetHours ? 0.0f : fixedHours;

        double hours = (fixedHours - initialHours) + manualHours;

        Utility.log("UpdateHours---------hours:", String.valueOf(currentDevice.getId()));

        // The token is set on every call, so a retry after a refresh sends whatever token Utility
        // holds at that point.
        apiClient.setAccessToken(utility.getAccessToken());

        fetchLocation(new LocationStrategy.LocationListener() {
            @Override
            public void onLocation(final Location location) {
                double latitude = 0.0;
                double longitude = 0.0;

                // Without a location, for instance after a permission or settings error, the
                // request still goes out with 0.0 for both coordinates.
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                }

                Utility.log("update checkpoint ", " updateHours manual lat: " + latitude + "----long: " + longitude);

                apiClient.updateHours(currentDevice.getSerialNumber(), String.valueOf(hours), manualHours, initialHours, macAddress, "", latitude, longitude, new Callback<DeviceResponse>() {
                    @Override
                    public void onResponse(Call<DeviceResponse> call, Response<DeviceResponse> response) {
                        AlertDialogs.dismiss();
                        Utility.log("UpdateHours--------Response Code------->", response.code() + " value : " + hours);

                        // The single response body is wrapped in a list, because saveDevices takes
                        // a list.
                        if (response.code() == 200) {

                            List<DeviceResponse> deviceResponseList = new ArrayList<>();
                            deviceResponseList.add(response.body());
                            new RealmOperations().saveDevices(deviceResponseList);
                            // After the success snackbar, the posted runnable calls onBackPressed
                            // 500 ms later to leave the screen.
                            Snackbar.showSnackbar(activity, Snackbar.SUCCESS, getString(R.string.hours_updated_successfully));

                            Utility.log("UpdateHours--------Response Code------->", "manual_hours " + deviceResponseList.get(0).manual_hours);

                            (new Handler()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    onBackPressed();
                                }
                            }, 500);

                        } else if (response.code() == 401) {
                            // On the first 401, the token is refreshed and updateHours is called
                            // again with retry false; a 401 on that second call reaches the else
                            // branch and logs the user out. If the refresh fails nothing more
                            // happens, and the loading dialog is already dismissed.
                            if (retry) {
                                new RefreshTokenUtil(ctx, new TokenRefreshListener() {
                                    @Override
                                    public void onTokenRefreshed(boolean isTokenRefreshed) {
                                        if (isTokenRefreshed) {
                                            if (utility.isInternetConnected()) {
                                                updateHours(manualHours, macAddress, false, isResetHours);
                                            } else {
                                                Snackbar.showSnackbar(activity, Snackbar.ERROR, getString(R.string.no_internet));
                                            }
                                        }
                                    }
                                });
                            } else {
                                utility.logout(ctx);
                            }
                        } else {
                            // Any other status code is shown in an HTTP error dialog, and the
                            // screen stays open.
                            AlertDialogs.showHttpErrorDialog(ctx, response.code(), response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<DeviceResponse> call, Throwable t) {
                        // Failures reported by Retrofit only dismiss the loading dialog and show a
                        // generic error, with no retry.
                        AlertDialogs.dismiss();
                        Snackbar.showSnackbar(activity, Snackbar.ERROR, getString(R.string.error_occurred));
                        Utility.log("-----Throwable------->", "" + t.getMessage());
                    }
                });
            }
        });

    }

    /**
     * Prefers the device cached on LGApplication. When none is cached, the first Device in Realm
     * is cached and returned, so the query runs twice, once for the cache and once for the return
     * value. Returns null when Realm holds no Device.
     */
    private Device getCurrentDevice(Realm realm) {
        Device currentDevice = ((LGApplication) getApplication()).getCurrentDevice();
        if (currentDevice == null) {
            ((LGApplication) getApplication()).setCurrentDevice(realm.where(Device.class).findFirst());
            currentDevice = realm.where(Device.class).findFirst();
        }

        return currentDevice;
    }

    public void onBackClick(View view) {
        finish();
    }

    /**
     * Turns the fields into a decimal-hours string for Double.parseDouble. Suffixes are stripped
     * first, because a field that has lost focus, or the prefilled minutes field, still holds its
     * unit text.
     */
    private String getRunHours() {

        int hour = 0, minute = 0;

        if (!TextUtils.isEmpty(etManualHours.getText().toString())) {
            String temp = etManualHours.getText().toString();
            if (temp.contains(hoursStringToAppend))
                temp = temp.replace(hoursStringToAppend, "");
            hour = Integer.valueOf(temp);
        }

        if (!TextUtils.isEmpty(etManualMinutes.getText().toString())) {
            String temp = etManualMinutes.getText().toString();
            if (temp.contains(minutesStringToAppend))
                temp = temp.replace(minutesStringToAppend, "");
            minute = Integer.valueOf(temp);
        }

        // Minutes as hundredths of an hour, always two digits
        int fraction = Math.round(((float) minute / 60) * 100);
        // Example: 12 h 30 min gives round(0.5 * 100) = 50, so "12.50"; 12 h 5 min gives
        // round(8.33) = 8, padded to "12.08". 59 min gives 98, so the fraction never reaches 100.
        return hour + "." + (fraction < 10 ? "0" : "") + fraction;
    }

    /**
     * Called when the form background is tapped; it uses the focused view's window token to hide
     * the soft keyboard.
     */
    private void hideKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Reports at most one result per call. Each handled case removes this activity's observers
     * before calling the listener, so updateHours sends a single request per fetch.
     */
    private void fetchLocation(final LocationStrategy.LocationListener listener) {
        // A new LiveData is made for each fetch, and the update counter is reset so that every
        // fetch gets its own first update.
        LocationLiveData liveData = new LocationLiveData(this);
        locationUpdates = 0;
        Timber.d("Observing LiveDataLocation");
        liveData.observe(this, new Observer<LocationLiveData.LocationUpdate>() {
            @Override
            public void onChanged(@Nullable LocationLiveData.LocationUpdate locationUpdate) {
                if (locationUpdate != null) {
                    Timber.d("Received LiveDataLocation update %s", locationUpdate.result);
                    // Only the first SUCCESS update calls the listener, which sends one update
                    // request. Observation stops after it.
                    switch (locationUpdate.result) {
                        case SUCCESS:
                            locationUpdates++;
                            // stop observing after the first update
                            if (locationUpdates > 0) {
                                liveData.removeObservers(UpdateHours.this);
                            }
                            if (listener != null) listener.onLocation(locationUpdate.location);
                            break;
                        // In both error cases the listener gets no location, so the update request
                        // is sent without one.
                        case ERROR_NO_PERMISSIONS:
                            Timber.i("LiveDataLocation: Missing Location Permissions, requesting");
                            liveData.removeObservers(UpdateHours.this);
                            // Passes request code 1. The listener is still called with null so
                            // that the pending update is sent rather than left waiting.
                            requestLocationPermissions(1);
                            if (listener != null) listener.onLocation(null);
                            break;
                        case ERROR_NOT_ENABLED:
                            Timber.i("LiveDataLocation: Location not enabled, requesting");
                            liveData.removeObservers(UpdateHours.this);
                            // Shows the settings dialog, or only logs if one is already showing.
                            requestLocationEnabled(1);
                            if (listener != null) listener.onLocation(null);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Requests location permissions
     */
    private void requestLocationPermissions(int requestId) {
        // Asks only for fine location.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                requestId);
    }

    /**
     * compareAndSet lets just one dialog open at a time. Only the cancel button clears the flag;
     * after the settings button, later calls in this activity only log. request becomes the
     * request code for the settings screen.
     */
    private void requestLocationEnabled(final int request) {
        if (alertDialogDisplayed.compareAndSet(false, true)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // Not cancelable, so the dialog closes only through one of its two buttons.
            builder.setCancelable(false);
            // Dialog title
            builder.setTitle(activity.getResources().getString(R.string.gps_dialog_title));

            // Dialog message
            builder.setMessage(activity.getResources().getString(R.string.gps_dialog_msg));

            // Opens the location settings
            builder.setPositiveButton(activity.getResources().getString(R.string.gps_dialog_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    activity.startActivityForResult(intent, request);
                }
            });

            builder.setNegativeButton(activity.getResources().getString(R.string.gps_dialog_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    alertDialogDisplayed.set(false);
                }
            });
            builder.show();
        } else {
            Timber.d("Ignoring duplicate request for alert dialog");
        }
    }
}
