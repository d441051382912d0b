/*
 * Screen where a signed-in user enters first name, last name, phone and zip code and sends them to
 * the server as a PUT request. The email comes in through the launching intent. Tapping next
 * checks each field and connectivity, then calls updateProfile. That method shows a loading dialog
 * and queues a Volley request. On success it marks the account active and moves on to
 * GetStartedActivity. On a 401 response it refreshes the session once and resends with retry off,
 * so a second 401 logs the user out. A TextWatcher on the phone field inserts dashes as the user
 * types.
 */
package com.jalrelor.craftsmanlg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jalrelor.craftsmanlg.model.TokenRefreshListener;
import com.jalrelor.craftsmanlg.util.RefreshTokenUtil;
import com.jalrelor.craftsmanlg.util.UserUtility;
import com.jalrelor.craftsmanlg.util.Utility;
import com.jalrelor.craftsmanlg.views.AlertDialogs;
import com.jalrelor.craftsmanlg.views.AnimationUtility;
import com.jalrelor.craftsmanlg.views.Snackbar;
import com.jalrelor.craftsmanlg.volley.VolleyRequestQueue;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class UpdateProfileActivity extends BaseCMActivity {

    @BindView(R.id.et_fname)
    EditText etFname;
    @BindView(R.id.et_lname)
    EditText etLname;
    @BindView(R.id.et_zip_code)
    EditText etZip;
    @BindView(R.id.et_phone)
    EditText etPhone;

    private String email;
    private Utility utility;
    private Context ctx;
    private Activity activity;
    private Handler handler;
    private UserUtility userUtility;

    /**
     * Last character of the phone text just before an edit. The watcher uses it to tell a deleted
     * dash from a newly reached dash position. It starts as a space so the first dash can be
     * inserted.
     */
    private String lastChar = " ";

    /**
     * The "intent_email" extra must be set, because updateProfile lower-cases it without a null
     * check.
     */
    public static Intent newIntent(Context ctx, String email) {
        Intent i = new Intent(ctx, UpdateProfileActivity.class);
        i.putExtra("intent_email", email);
        return i;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile);
        ButterKnife.bind(this);
        this.activity = this;
        this.ctx = this;
        this.utility = new Utility(ctx);
        this.handler = new Handler();
        this.userUtility = new UserUtility();
        this.email = getIntent().getStringExtra("intent_email");
        //------------------GOOGLE ANALYTICS----------------------------
        LGApplication application = (LGApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Update Personal Info");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        //--------------------------------------------------------------
        activePhoneNumberInput();
        applyFonts();
    }

    /**
     * Clears both login and account-status flags before opening SSOActivity. The
     * clear-top/new-task flags plus finish() leave no way back to this screen.
     */
    private void logout() {
        utility.setLogin(false);
        utility.setAccountStatus(false);
        Intent i = new Intent(ctx, SSOActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        finish();
    }

    /*-------------------------------------EVENTS SECTION------------------------------------------*/
    public void onBackClick(View view) {
        logout();
    }

    /**
     * The fields are checked in order: first name, last name, phone, zip. Only the first one that
     * fails is shaken, and nothing after it is checked.
     */
    public void onNextClick(View view) {
        AnimationUtility.pluse(view);
        if (Utility.stringsValidater(etFname.getText().toString())){
            if (Utility.stringsValidater(etLname.getText().toString())){
                if (Utility.stringsValidater(etPhone.getText().toString())){
                    if (Utility.stringsValidater(etZip.getText().toString())){
                        if (utility.isInternetConnected()) {
                            try {
                                updateProfile(utility.getSessionId(), email,
                                        etFname.getText().toString(),
                                        etLname.getText().toString(),
                                        etPhone.getText().toString(),
                                        etZip.getText().toString(), true);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else{
                            Snackbar.showSnackbar(activity, Snackbar.ERROR, getString(R.string.no_internet));
                        }
                    }else{
                        AnimationUtility.shake(etZip);
                    }
                }else{
                    AnimationUtility.shake(etPhone);
                }
            }else{
                AnimationUtility.shake(etLname);
            }
        }else{
            AnimationUtility.shake(etFname);
        }
    }


    /**
     * retry is true only on the first attempt. The retry after a token refresh passes false, so
     * there is at most one refresh per submit.
     */
    private void updateProfile(final String sessionId, final String email, final String fname, final String lname,
                               final String phone, final String zip, final boolean retry) throws JSONException {
        AlertDialogs.showLoading(ctx, getString(R.string.please_wait));
        RequestQueue queue = VolleyRequestQueue.getInstance(this).getRequestQueue();
        // The request body is built from the session id passed in. On retry, that is the id
        // re-read after the refresh rather than the original one.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.PUT, userUtility.getUpdateProfileUrl(),
                userUtility.getUpdateProfileJson(sessionId, email.toLowerCase(), fname, lname, phone, zip),
                (response) -> {
                    AlertDialogs.dismiss();
                    // The account is marked active only after a successful response, and then this
                    // screen is replaced by GetStartedActivity.
                    utility.setAccountStatus(true);
                    Snackbar.showSnackbar(activity, Snackbar.SUCCESS, getString(R.string.up_updated_successfully));
                    Utility.log("--------->>>", ""+response.toString());
                    getStartedWithDeviceRegisteration();
                }, (error) -> {
                    AlertDialogs.dismiss();
                    // networkResponse is null when no HTTP response arrived, for example on a
                    // timeout. In that case only the loading dialog is dismissed and no message is
                    // shown.
                    NetworkResponse errResponse = error.networkResponse;
                    if (errResponse != null) {
                        if (errResponse.statusCode == 401) {
                            if (retry) {
                                // refresh the token once and retry the update with the new token
                                new RefreshTokenUtil(ctx, new TokenRefreshListener() {
                                    @Override
                                    public void onTokenRefreshed(boolean refreshed) {
                                        // If the refresh fails, nothing more happens; the loading
                                        // dialog was already dismissed above.
                                        if (refreshed) {
                                            try {
                                                updateProfile(utility.getSessionId(), email, fname, lname, phone, zip, false);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });

                            } else {
                                // A 401 on the retried request means even the refreshed session
                                // was rejected, so the user is logged out.
                                utility.logout(ctx);
                            }

                        } else {
                            // Any other status code is shown to the user as a dialog with the code
                            // and its description from utility.
                            AlertDialogs.showHttpErrorDialog(ctx, errResponse.statusCode, utility.getErrorDefinition(errResponse.statusCode));
                        }
                    }
                }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "AUTHORIZATION_KEY_PLACEHOLDER");
                headers.put("Accept", "application/json");
                return headers;
            }

            @Override
            public String getBodyContentType(){
                return "application/json";
            }
        };
        req.setTag("req_update_profile");
        // Volley policy: 5000 ms timeout, one retry, and a backoff multiplier of 1, so the retry
        // also waits 5000 ms.
        req.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1));
        queue.add(req);
    }



    /*-------------------------------------OTHER METHODS-------------------------------------------*/

    private void moveToLogin() {
        // Unlike logout, this keeps the current activity on the back stack and marks the origin as
        // signup.
        Intent i = new Intent(ctx, SSOActivity.class);
        i.putExtra("origin", "origin_signup");
        startActivity(i);
    }

    private void getStartedWithDeviceRegisteration() {
        Intent i = new Intent(ctx, GetStartedActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        finish();
    }

    private void applyFonts() {
        Utility.applyTekoRegular(ctx, findViewById(R.id.tv_personal_info));
        Utility.applyArial(ctx, findViewById(R.id.lo_form));
        Utility.applyArial(ctx, findViewById(R.id.btn_next));
    }

    /**
     * Example while typing 5,5,5: before the third digit the length is 2 and lastChar is "5", so
     * at length 3 a dash is appended, giving "555-". The append fires the watcher again; then
     * lastChar is "-" and the length is 4, so nothing more is added.
     */
    private void activePhoneNumberInput() {
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                int length = etPhone.getText().toString().length();
                // For text of length 0 or 1, lastChar keeps its value from the previous edit.
                if (length > 1) {
                    lastChar = etPhone.getText().toString().substring(length - 1);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = etPhone.getText().toString().length();
                // Deleting the dash in "555-" leaves length 3, but lastChar was "-", so the dash
                // is not put back and backspace can pass it.
                if (!lastChar.equals("-")) {
                    // Lengths 3 and 7 give the format 123-456-7890.
                    if (length == 3 || length == 7) {
                        etPhone.append("-");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
