/*
 * Screen that lets the signed-in user change their password. onUpdateClick checks the three fields
 * and connectivity, then changePassword sends a PUT through the shared Volley queue. On success
 * the returned session id and tokens are stored and the screen closes shortly after. A 401 on the
 * first attempt starts a token refresh whose listener repeats the call once with retry false, so a
 * second 401 logs the user out instead of refreshing again.
 */
package com.jalrelor.craftsmanlg;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseCMActivity {

    private Context ctx;
    private Activity activity;
    private Handler handler;
    private Utility utility;
    private UserUtility userUtility;

    @BindView(R.id.et_current_password)
    EditText etCurrentPassword;
    @BindView(R.id.et_new_password)
    EditText etNewPassword;
    @BindView(R.id.et_confirm_new_password)
    EditText etConfirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class opens its Realm operations here, so this call must come first.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);


        // Binding must follow setContentView, because the binder looks up the three EditTexts in
        // the inflated layout and requires each of them to exist.
        ButterKnife.bind(this);

        ctx = this;
        utility = new Utility(ctx);
        handler = new Handler();
        activity = this;
        userUtility = new UserUtility();

        // One screen view is reported to analytics on every onCreate, including when the activity
        // is recreated.
        Tracker mTracker = ((LGApplication) getApplication()).getDefaultTracker();
        mTracker.setScreenName("Change Password");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.cp_change_password));

        // applyFonts finds views by id, so it has to run after the layout is set.
        applyFonts();

    }

    /**
     * Checks run in a fixed order: current, new and confirm fields must each pass
     * stringsValidater, then new and confirm must match, then there must be a connection. The
     * first check that fails shakes only the field or fields it concerns and stops there.
     */
    public void onUpdateClick(View view) {

        //pulse
        AnimationUtility.pluse(view);

        if (utility.stringsValidater(etCurrentPassword.getText().toString())) {
            if (utility.stringsValidater(etNewPassword.getText().toString())) {
                if (utility.stringsValidater(etConfirmPassword.getText().toString())) {

                    if (etNewPassword.getText().toString().equals(etConfirmPassword.getText().toString())) {

                        if (utility.isInternetConnected()) {
                            try {
                                // The confirm text is sent as the new password, which is the same
                                // value because the check above required both fields to match.
                                // Passing retry true allows one token refresh if the server
                                // answers 401.
                                changePassword(utility.getSessionId(), etCurrentPassword.getText().toString(), etConfirmPassword.getText().toString(), true);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Snackbar.showSnackbar(activity, Snackbar.ERROR, getString(R.string.no_internet));
                        }
                    } else {
                        AnimationUtility.shake(etNewPassword);
                        AnimationUtility.shake(etConfirmPassword);
                    }
                } else {
                    AnimationUtility.shake(etConfirmPassword);
                }
            } else {
                AnimationUtility.shake(etNewPassword);
            }
        } else {
            AnimationUtility.shake(etCurrentPassword);
        }
    }

    private void changePassword(final String sessionId, final String oldPwd, final String newPwd, final boolean retry) throws JSONException {

        // Both the success and the error listener dismiss this dialog before doing anything else.
        AlertDialogs.showLoading(ctx, getString(R.string.please_wait));

        RequestQueue queue = VolleyRequestQueue.getInstance(this).getRequestQueue();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.PUT, userUtility.getChangePasswordUrl(), userUtility.getChangePasswordJson(sessionId, oldPwd, newPwd),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        AlertDialogs.dismiss();
                        // The session id and both tokens from the response replace the stored
                        // ones, so later requests use them.
                        utility.setSessionId(response.optString("sessionId"));
                        utility.setToken(response.optString("authToken"));
                        utility.setRefreshToken(response.optString("refreshToken"));
                        utility.setAccountStatus(true);

                        Snackbar.showSnackbar(activity, Snackbar.SUCCESS, getString(R.string.cp_modified_successfully));

                        Utility.log("--------->>>", "password changed");

                        // The 400 ms delay keeps the success snackbar on screen briefly before the
                        // activity closes. onDestroy removes this runnable if the activity is
                        // destroyed first.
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

                // Volley leaves networkResponse null when no HTTP response arrived, for example on
                // a timeout, and then only the loading dialog is dismissed.
                NetworkResponse response = error.networkResponse;
                if (response != null) {

                        // Any status other than 401 shows an error dialog built from the status
                        // code and the definition that utility gives for it.
                        if (response.statusCode != 401) {
                        AlertDialogs.showChangePasswordErrorDialog(ctx, response.statusCode, utility.getErrorDefinition(response.statusCode));
                    } else if (response.statusCode == 401) {
                        // HTTP Status Code: 401 Unauthorized
                        if (retry) {
                            // param - retry represents whether to refresh the token and try again
                            new RefreshTokenUtil(ctx, tokenListenerForChangePassword);
                        } else {
                            // This branch is only reached on a 401 from the repeated call, which
                            // always runs with retry false.
                            utility.logout(ctx);
                        }

                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // A new header map is built for each request that Volley sends.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "<AUTHORIZATION_KEY>");
                headers.put("Accept", "application/json");
                return headers;
            }

            @Override
            public String getBodyContentType() {
                // Declares the content type of the JSON body to match the Accept header above.
                return "application/json";
            }
        };

        // The tag lets this request be found and cancelled in the shared queue.
        request.setTag("req_put_change_password");
        // Allows a 5000 ms timeout and one retry. On that retry Volley scales the timeout by the
        // default backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    /**
     * RefreshTokenUtil calls this after its refresh attempt. The listener reads the stored session
     * id and the field text again and sends the request once more with retry false.
     */
    TokenRefreshListener tokenListenerForChangePassword = new TokenRefreshListener() {
        @Override
        public void onTokenRefreshed(boolean isTokenRefreshed) {
            if (utility.isInternetConnected()) {
                try {
                    changePassword(utility.getSessionId(), etCurrentPassword.getText().toString(), etConfirmPassword.getText().toString(), false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Snackbar.showSnackbar(activity, Snackbar.ERROR, getString(R.string.no_internet));
            }
        }
    };


    /**
     * The back button and the shield button both just close the screen.
     */
    public void onBackClick(View view) {
        finish();
    }


    public void onShieldClick(View view) {
        finish();
    }


    /**
     * Arial is applied starting from the root view, and after that the two headings are given
     * Teko.
     */
    private void applyFonts() {
        Utility.applyArial(ctx, findViewById(R.id.root));
        Utility.applyTekoRegular(ctx, findViewById(R.id.tv_change_password));
        Utility.applyTekoRegular(ctx, findViewById(R.id.tv_title));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the delayed finish() posted on success so that it cannot run after destruction.
        // The base class has already closed its Realm operations in super.onDestroy().
        handler.removeCallbacksAndMessages(null);
    }
}
