/*
 * Lets the user edit their first name, last name, phone number and zip code. onCreate binds the
 * fields and attaches the phone dash formatter. When online, it then loads the current profile
 * with getProfile, whose response fills the fields through setProfile. Tapping update checks the
 * fields in order and sends them with updateProfile as a PUT, and a successful reply closes the
 * screen after a short delay. Both requests use isFirstTry the same way: a first 401 refreshes the
 * session token and repeats the request with false, and a second 401 logs the user out.
 */
package com.jalrelor.craftsmanlg;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jalrelor.craftsmanlg.model.TokenRefreshListener;
import com.jalrelor.craftsmanlg.model.UserResponse;
import com.jalrelor.craftsmanlg.realm.Device;
import com.jalrelor.craftsmanlg.util.RefreshTokenUtil;
import com.jalrelor.craftsmanlg.util.UserUtility;
import com.jalrelor.craftsmanlg.util.Utility;
import com.jalrelor.craftsmanlg.views.AlertDialogs;
import com.jalrelor.craftsmanlg.views.AnimationUtility;
import com.jalrelor.craftsmanlg.views.Snackbar;
import com.jalrelor.craftsmanlg.volley.VolleyRequestQueue;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import io.realm.Realm;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserProfileInfoActivity extends BaseCMActivity {

    @BindView(R.id.et_fname)
    EditText etFname;
    @BindView(R.id.et_lname)
    EditText etLname;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_zip_code)
    EditText etZip;

    private Context ctx;
    private Activity activity;
    private Utility utility;
    private UserUtility userUtility;
    /**
     * Main-thread handler used only for the delayed finish after a successful update; onDestroy
     * empties its queue.
     */
    private Handler handler;
    /**
     * Set only to the empty string in this class, and sent in that form as the email of every
     * profile update.
     */
    private String email;
    /**
     * Last character of the phone text as it was before the latest edit. beforeTextChanged writes
     * it and onTextChanged reads it. It starts as a space, so the first dash insertions are not
     * suppressed.
     */
    private String lastChar=" ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_user_profile_info);
        // Binding has to come before activePhoneNumberInput, which attaches to etPhone, and before
        // any response can reach setProfile.
        ButterKnife.bind(this);
        ctx = this;
        utility = new Utility(ctx);
        handler = new Handler();
        activity = this;
        userUtility = new UserUtility();
        Tracker t = ((LGApplication) getApplication()).getDefaultTracker();
        t.setScreenName("Update Personal Info");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        email = "";

        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.up_update_info));

        activePhoneNumberInput();

        if (utility.isInternetConnected()) {
            try {
                // Passing true allows one token refresh if this first load comes back with 401.
                getProfile(utility.getSessionId(), true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Snackbar.showSnackbar(activity, Snackbar.ERROR, getString(R.string.no_internet));
        }

        applyFonts();
    }

    /**
     * Returns the Device cached on the application. When the cache is empty, it stores the first
     * Device in the Realm and returns a second query for that first row.
     */
    private Device getCurrentDevice(Realm realm) {
        Device currentDevice = ((LGApplication) getApplication())
                .getCurrentDevice();
        if (currentDevice == null) {
            Device d = realm.where(Device.class).findFirst();
            ((LGApplication) getApplication()).setCurrentDevice(d);
            currentDevice = realm.where(Device.class).findFirst();
        }
        return currentDevice;
    }

    public void onUpdateClick(View view) {

        // Fields are checked in screen order, and the first one that fails stringsValidater is
        // shaken and ends the tap, so at most one field is flagged per tap. For example, if the
        // last name fails, phone and zip are not checked.
        AnimationUtility.pluse(view);

        if (!Utility.stringsValidater(etFname.getText().toString())) {
            AnimationUtility.shake(etFname);
            return;
        }

        if (!Utility.stringsValidater(etLname.getText().toString())) {
            AnimationUtility.shake(etLname);
            return;
        }

        if (!Utility.stringsValidater(etPhone.getText().toString())) {
            AnimationUtility.shake(etPhone);
            return;
        }

        if (!Utility.stringsValidater(etZip.getText().toString())) {
            AnimationUtility.shake(etZip);
            return;
        }

        if (utility.isInternetConnected()) {
            try {
                updateProfile(utility.getSessionId(), email, etFname.getText().toString(),
                        etLname.getText().toString(), etPhone.getText().toString(),
                        etZip.getText().toString(), true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Snackbar.showSnackbar(activity, Snackbar.ERROR, getString(R.string.no_internet));
        }
    }

    /**
     * isFirstTry limits 401 handling to one token refresh. The retry passes false, so a second 401
     * logs out. The retry reads the stored session id again. Errors without a network response,
     * such as timeouts, only dismiss the loading dialog.
     */
    private void updateProfile(final String sessionId, final String email, final String fName, final String lName,
                               final String phone, final String zip, final boolean isFirstTry) throws JSONException {

        // The loading dialog is dismissed at the start of both the success and the error callback,
        // so a retry shows its own dialog.
        AlertDialogs.showLoading(ctx, getString(R.string.please_wait));
        RequestQueue requestQueue = VolleyRequestQueue.getInstance(this)
                .getRequestQueue();

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.PUT,
                userUtility.getUpdateProfileUrl(),
                userUtility.getUpdateProfileJson(sessionId, email, fName, lName, phone, zip),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        AlertDialogs.dismiss();
                        // Marks the account status as true before showing success. finish waits
                        // 400 ms, and onDestroy cancels it if the activity is destroyed first.
                        utility.setAccountStatus(true);
                        Snackbar.showSnackbar(activity, Snackbar.SUCCESS,
                                getString(R.string.up_updated_successfully));
                        Utility.log("--------->>>", "" + response.toString());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 400);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AlertDialogs.dismiss();
                NetworkResponse response = error.networkResponse;
                if (response != null) {
                    if (response.statusCode == 401) {
                        // Refresh the token once and retry; log out if it still fails
                        if (isFirstTry) {
                            new RefreshTokenUtil(ctx, new TokenRefreshListener() {
                                @Override
                                public void onTokenRefreshed(boolean isSuccess) {
                                    // If the refresh reports failure, nothing more happens here:
                                    // the loading dialog is already gone and no message is shown.
                                    if (isSuccess)
                                        try {
                                            updateProfile(utility.getSessionId(), email, fName, lName, phone, zip, false);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                }
                            });
                        } else {
                            utility.logout(ctx);
                        }
                    } else {
                        // Any other HTTP status shows a dialog with the code and the text that
                        // utility maps to it.
                        AlertDialogs.showHttpErrorDialog(ctx, response.statusCode, utility.getErrorDefinition(response.statusCode));
                    }
                }
            }

        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Builds a new header map for each call, carrying the Authorization value and
                // asking for a JSON reply.
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "YOUR_AUTHORIZATION_KEY");
                params.put("Accept", "application/json");
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }

        };
        jsonRequest.setTag("req_update_profile");
        // In Volley's DefaultRetryPolicy, this means a 5000 ms initial timeout, one retry and a
        // backoff multiplier of 1. A timed-out request is therefore sent once more before the
        // error listener runs.
        DefaultRetryPolicy defaultRetryPolicy = new DefaultRetryPolicy(
                5000, 1, 1);
        jsonRequest.setRetryPolicy(defaultRetryPolicy);
        requestQueue.add(jsonRequest);
    }

    public void onBackClick(View view) {
        finish();
    }

    public void onShieldClick(View view) {
        finish();
    }

    private void applyFonts() {
        // root gets Arial first and the header and title get Teko after it. If root's styling
        // reaches those two views, the Teko calls are the ones that remain.
        View root = findViewById(R.id.root);
        Utility.applyArial(ctx, root);
        View tvHeader = findViewById(R.id.tv_personal_info);
        Utility.applyTekoRegular(ctx, tvHeader);
        View tvTitle = findViewById(R.id.tv_title);
        Utility.applyTekoRegular(ctx, tvTitle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback, including the delayed finish posted after a
        // successful update.
        handler.removeCallbacksAndMessages(null);
    }

    // Inserts dashes into the phone number after the 3rd and 7th characters
    private void activePhoneNumberInput(){
        // Trace: when the third digit of "555" is typed, beforeTextChanged sees "55" and stores
        // lastChar "5", then onTextChanged sees length 3 and appends "-". The append fires the
        // watcher again, but length 4 adds nothing. Backspacing the dash of "555-" first stores
        // lastChar "-", so the resulting length 3 does not add it back. "555-123" becomes
        // "555-123-" the same way.
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                int length = etPhone.getText().toString().length();
                // Text of length 0 or 1 leaves lastChar unchanged, so it keeps the value stored by
                // an earlier edit.
                if (length > 1) {
                    lastChar = etPhone.getText().toString().substring(length - 1);
                }
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                int length = etPhone.getText().toString().length();
                if (!lastChar.equals("-")) {
                    if (length == 3) {
                        etPhone.append("-");
                    }else if (length == 7) {
                        etPhone.append("-");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }



    /**
     * Loads the profile by POSTing the session id. Unlike updateProfile, its 401 retry goes
     * through the shared tokenListenerForGetProfile field rather than a new listener that carries
     * the arguments.
     */
    private void getProfile(final String sessionId, boolean isFirstTry) throws JSONException {
        AlertDialogs.showLoading(ctx, getString(R.string.please_wait));
        RequestQueue requestQueue = VolleyRequestQueue.getInstance(this)
                .getRequestQueue();

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                userUtility.getUserProfileUrl(),
                userUtility.getSessionIdJson(sessionId),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        AlertDialogs.dismiss();
                        try {
                            // Any parse or field error is swallowed, and the fields keep whatever
                            // they held before.
                            UserResponse up = new Gson().fromJson(response.toString(), UserResponse.class);
                            setProfile(up);
                        }catch (Exception e){}
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AlertDialogs.dismiss();
                NetworkResponse response = error.networkResponse;
                if (response != null) {
                    if (response.statusCode == 401) {
                        if (isFirstTry) {
                            // The refresh is handed to RefreshTokenUtil with
                            // tokenListenerForGetProfile, which calls getProfile again with
                            // isFirstTry false.
                            new RefreshTokenUtil(ctx, tokenListenerForGetProfile);
                        } else {
                            utility.logout(ctx);
                        }
                    } else {
                        AlertDialogs.showHttpErrorDialog(ctx, response.statusCode, utility.getErrorDefinition(response.statusCode));
                    }
                }
            }

        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "YOUR_AUTHORIZATION_KEY");
                params.put("Accept", "application/json");
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }

        };
        // Uses the same tag and retry policy as the update request.
        jsonRequest.setTag("req_update_profile");
        DefaultRetryPolicy defaultRetryPolicy = new DefaultRetryPolicy(
                5000, 1, 1);
        jsonRequest.setRetryPolicy(defaultRetryPolicy);
        requestQueue.add(jsonRequest);
    }

    private void setProfile(UserResponse up){
        // setText on etPhone runs the dash watcher, which appends a dash only when the new full
        // length is 3 or 7. A 10-digit stored number, for example, is shown unchanged.
        etFname.setText(up.firstName);
        etLname.setText(up.lastName);
        etPhone.setText(up.phone);
        etZip.setText(up.zipcode);
    }

    // Reloads the profile once after a token refresh
    TokenRefreshListener tokenListenerForGetProfile = new TokenRefreshListener() {
        @Override
        public void onTokenRefreshed(boolean isSuccess) {
            // Connectivity is checked again before the reload. Passing false means a further 401
            // logs the user out instead of refreshing again.
            if(utility.isInternetConnected()) {
                try {
                    getProfile(utility.getSessionId(), false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else
                Snackbar.showSnackbar(activity, Snackbar.ERROR, getString(R.string.no_internet));
        }
    };

}
