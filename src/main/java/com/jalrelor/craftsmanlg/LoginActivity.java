/*
 * Signs a user in with email and password, then sends them to the next screen based on their
 * account state. A Volley POST stores the auth, refresh and session tokens, and the returned
 * status picks the path. Active fetches an access token and then the device list.
 * AccountVerificationPending shows the verify-email dialog. Any other status fetches an access
 * token and opens the profile update screen. The device list chooses between the dashboard, after
 * the devices are saved to Realm, and the device registration start screen. A 401 on the
 * access-token or device call triggers one token refresh and one retry, and a second 401 ends in
 * an error dialog or logout. The screen also offers a password reset and links to the policy and
 * terms pages.
 */
package com.jalrelor.craftsmanlg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jalrelor.craftsmanlg.api.ApiClient;
import com.jalrelor.craftsmanlg.model.DeviceResponse;
import com.jalrelor.craftsmanlg.model.TokenRefreshListener;
import com.jalrelor.craftsmanlg.realm.RealmOperations;
import com.jalrelor.craftsmanlg.util.LoginUtility;
import com.jalrelor.craftsmanlg.util.RefreshTokenUtil;
import com.jalrelor.craftsmanlg.util.Utility;
import com.jalrelor.craftsmanlg.views.AlertDialogs;
import com.jalrelor.craftsmanlg.views.AnimationUtility;
import com.jalrelor.craftsmanlg.views.Snackbar;
import com.jalrelor.craftsmanlg.volley.VolleyRequestQueue;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

public class LoginActivity extends BaseCMActivity {

    /**
     * ButterKnife.bind in onCreate fills both fields, so they are null before that call.
     */
    @BindView(R.id.et_email)
    EditText etEmail;
    @BindView(R.id.et_password)
    EditText etPassword;

    /**
     * Holds the stored session values (tokens, login, account and device flags) that the whole
     * flow reads and writes.
     */
    private Utility utility;
    private Handler handler;
    /**
     * ctx and activity both point at this activity, and the anonymous listeners use them instead
     * of LoginActivity.this.
     */
    private Context ctx;
    private Activity activity;

    private LoginUtility loginUtility;
    /**
     * Retrofit client used here only for the device list call; the login, token and reset calls go
     * through Volley.
     */
    private ApiClient apiClient;

    private View mLoginFormView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        // Must come after setContentView, because binding looks up the two fields in the inflated
        // layout.
        ButterKnife.bind(this);

        activity = this;
        ctx = this;
        utility = new Utility(ctx);
        handler = new Handler();
        loginUtility = new LoginUtility();
        apiClient = ApiClient.getDefaultInstance();
        // Prefills the email that the launching screen passed under the intent_email key.
        etEmail.setText(getIntent().getStringExtra("intent_email"));
        // Clears the demo-account flag on every open; onLoginClick sets it again only when the
        // demo address is typed.
        utility.setTestAccount(false);

        // Each link pulses its view before it navigates.
        findViewById(R.id.tv_agreement_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnimationUtility.pluse(view);
                // Opens the policy page in the device browser.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.shopyourway.com/help/policies/about-shop-your-way"));
                startActivity(browserIntent);
            }
        });

        findViewById(R.id.tv_term_of_use).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnimationUtility.pluse(view);
                Intent intent = new Intent(ctx, TermsOfUseActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.tv_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnimationUtility.pluse(view);
                // Opens the same page as the agreement link.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.shopyourway.com/help/policies/about-shop-your-way"));
                startActivity(browserIntent);
            }
        });

        // Only the value origin_signup opens the verify-email dialog when the screen appears.
        String origin = getIntent().getStringExtra("origin");
        if(origin.equals("origin_signup")) {
            showEmailConfirmationDialog();
        }

        Tracker t = ((LGApplication) getApplication()).getDefaultTracker();
        t.setScreenName("Sign in");
        // Sends one "Sign in" screen view to the app's analytics tracker each time the activity is
        // created.
        t.send(new HitBuilders.ScreenViewBuilder().build());

        applyFonts();
        initAnimations();
    }

    /**
     * With no connection, only a snackbar is shown and no request is made.
     */
    public void onLoginClick(View view) {
        if(utility.isInternetConnected()) {
            try {

                // The comparison ignores case, so a differently capitalised demo address also
                // marks the session as a test account.
                if(etEmail.getText().toString().equalsIgnoreCase("demo.account@mail.example")) {
                    utility.setTestAccount(true);
                } else {
                    utility.setTestAccount(false);
                }

                // The body is built from the raw field text, with no trimming or checks before
                // sending.
                JSONObject json = loginUtility.getLoginJson(etEmail.getText().toString(), etPassword.getText().toString());
                sendLoginRequest(json);
            } catch (JSONException e) { }
        } else {
            Snackbar.showSnackbar(activity, Snackbar.ERROR, getString(R.string.no_internet));
        }
    }

    public void onBackClick(View view) {
        Intent intent = new Intent(ctx, SSOActivity.class);
        // Clears the task, so the SSO screen becomes the only activity on the stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Posts the credentials, stores the returned tokens and branches on the user's status. Both
     * listeners close the loading dialog opened here.
     */
    private void sendLoginRequest(JSONObject json) {
        AlertDialogs.showLoading(ctx, getString(R.string.please_wait));
        RequestQueue requestQueue = VolleyRequestQueue.getInstance(this).getRequestQueue();
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, loginUtility.getLoginUrl(), json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AlertDialogs.dismiss();
                // The success message appears before the status check, so accounts pending
                // verification see it too.
                Snackbar.showSnackbar(activity, Snackbar.SUCCESS, getString(R.string.login_login_success));

                try {
                    com.jalrelor.craftsmanlg.model.Response loginResponse = loginUtility.getLoginResponse(response);
                    // All three values are stored before the status branch, so they are kept even
                    // when the account is pending.
                    utility.setToken(loginResponse.getUser().getAuthToken());
                    utility.setRefreshToken(loginResponse.getUser().getRefreshToken());
                    utility.setSessionId(loginResponse.getUser().getSessionId());


                    /**
                     * LOGIN REQUEST SUCCESS
                     * MAKE A REQUEST TO GET ACCESS TOKEN
                     */

                    if(loginResponse.getUser().getStatus().equals("Active")) {
                        // setLogin(true) runs as soon as the token request is queued, not after it
                        // succeeds, because getAccessToken returns before its response arrives.
                        getAccessToken(utility.getToken(), true, true);
                        utility.setLogin(true);
                    } else if(loginResponse.getUser().getStatus().equals("AccountVerificationPending")) {
                        showEmailConfirmationDialog();
                    } else {
                        // Any other status still gets an access token, but isActive false sends
                        // the user to profile update instead of fetching devices.
                        getAccessToken(utility.getToken(), false, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AlertDialogs.dismiss();
                NetworkResponse response = error.networkResponse;
                // networkResponse is set only when the server answered; timeouts and lost
                // connections leave it null, and then no message is shown.
                if(response != null) {
                    Snackbar.showSnackbar(activity, Snackbar.ERROR, utility.getErrorDefinition(response.statusCode));
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "CLIENT_AUTHORIZATION_PLACEHOLDER");
                headers.put("Accept", "application/json");
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        // The tag lets this request be cancelled by name in the shared queue.
        req.setTag("req_user_auth");
        int socketTimeout = 5000;
        // Volley waits 5000 ms, then retries once with the timeout grown by the 1.0 multiplier:
        // 5000 + 5000 × 1.0 = 10000 ms for the second try.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                1,
                1.0f);
        req.setRetryPolicy(policy);
        requestQueue.add(req);
    }

    /**
     * Exchanges the auth token for an access token. isActive picks the next screen on success.
     * retry allows one refresh and retry on a 401, and it is false on that retry.
     */
    private void getAccessToken(String token, boolean isActive, boolean retry) {
        AlertDialogs.showLoading(ctx, getString(R.string.please_wait));
        RequestQueue requestQueue = VolleyRequestQueue.getInstance(this).getRequestQueue();
        // The token travels in the URL built by getAccessTokenUrl, and the request has no body.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, loginUtility.getAccessTokenUrl(token), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AlertDialogs.dismiss();
                try {
                    com.jalrelor.craftsmanlg.model.Response accessTokenResponse = loginUtility.getAccessTokenResponse(response);
                    utility.setAccessToken(accessTokenResponse.getAccessToken());
                    // Replaces the refresh token saved at login with the one from this response.
                    utility.setRefreshToken(accessTokenResponse.getRefreshToken());
                    if(isActive) {
                        utility.setAccountStatus(true);
                        // Passing true lets a 401 on the device call trigger one token refresh.
                        getDevices(accessTokenResponse.getAccessToken(), true);
                    } else {
                        utility.setAccountStatus(false);
                        // Passes the typed email under the same intent_email key that this screen
                        // reads in onCreate.
                        moveToUpdateProfile(etEmail.getText().toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AlertDialogs.dismiss();
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    // Only a 401 gets a refresh; every other status goes straight to the error
                    // dialog.
                    if (networkResponse.statusCode == 401) {
                        if(retry) {
                            // The listener ignores the refresh status. It reissues the request
                            // once, with whatever token is stored, and only when a connection is
                            // available; a second 401 shows the error dialog.
                            new RefreshTokenUtil(ctx, new TokenRefreshListener() {
                                @Override
                                public void onTokenRefreshed(boolean status) {
                                    if (utility.isInternetConnected()) {
                                        getAccessToken(utility.getToken(), isActive, false);
                                    } else {
                                        Snackbar.showSnackbar(activity, Snackbar.ERROR, getString(R.string.no_internet));
                                    }
                                }
                            });
                        } else {
                            AlertDialogs.showHttpErrorDialog(ctx, networkResponse.statusCode, utility.getErrorDefinition(networkResponse.statusCode));
                        }
                    } else {
                        AlertDialogs.showHttpErrorDialog(ctx, networkResponse.statusCode, utility.getErrorDefinition(networkResponse.statusCode));
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "CLIENT_AUTHORIZATION_PLACEHOLDER");
                headers.put("Accept", "application/json");
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        req.setTag("req_get_access_token");
        int socketTimeout = 5000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                1,
                1.0f);
        req.setRetryPolicy(policy);
        requestQueue.add(req);
    }

    /**
     * Used by getDevices for its 401 retry. A false status does nothing more. A true status
     * repeats the device call with fetchDevice false, so a further 401 logs the user out.
     */
    TokenRefreshListener tokenRefreshListener = new TokenRefreshListener() {
        @Override
        public void onTokenRefreshed(boolean status) {
            if(status) {
                if (utility.isInternetConnected()) {
                    getDevices(utility.getAccessToken(), false);
                } else {
                    Snackbar.showSnackbar(activity, Snackbar.ERROR, getString(R.string.no_internet));
                }
            }
        }
    };

    /**
     * Loads the user's devices with the given access token. fetchDevice true allows one refresh on
     * a 401; false means a 401 logs out.
     */
    private void getDevices(String token, boolean fetchDevice) {
        AlertDialogs.showLoading(ctx, getString(R.string.please_wait));
        // Sets the token on the client before the call, so this request is sent with it.
        apiClient.setAccessToken(token);
        apiClient.getDevices(new Callback<List<DeviceResponse>>() {
            @Override
            public void onResponse(Call<List<DeviceResponse>> call, retrofit2.Response<List<DeviceResponse>> response) {
                AlertDialogs.dismiss();
                Utility.log("-------->", "" + response.body());
                if(response.code() == 200) {
                    // Tests the length of the list's string form. An empty list prints as "[]",
                    // which has length 2, so it takes the registration branch.
                    if(response.body().toString().length() > 5) {
                        RealmOperations realmOperations = new RealmOperations();
                        // Saves the devices to Realm before the current device is set and the
                        // dashboard opens.
                        realmOperations.saveDevices(response.body());
                        utility.setHasDevice(true);

                        ((LGApplication) getApplication()).setCurrentDevice(_realmOperations.getCurrentDevice());
                        moveToDashboard();
                    } else {
                        utility.setHasDevice(false);
                        // With no devices, the user goes to device registration and the back stack
                        // is cleared.
                        getStartedWithDeviceRegisteration();
                    }
                } else if(response.code() == 401) {
                    if(fetchDevice) {
                        // On the first 401, refreshes the token; tokenRefreshListener then retries
                        // with fetchDevice false.
                        new RefreshTokenUtil(ctx, tokenRefreshListener);
                    } else {
                        utility.logout(ctx);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<DeviceResponse>> call, Throwable t) {
                AlertDialogs.dismiss();
                // Retrofit calls this for connection or parsing failures; the user gets a generic
                // warning and stays on this screen.
                Snackbar.showSnackbar(activity, Snackbar.WARNING, getString(R.string.error_occurred));
            }
        });
    }

    /**
     * Sends a reset request for whatever is in the email field. On success it only shows an
     * informational dialog and changes no stored state.
     */
    public void onResetPasswordClick(View view) {
        JSONObject json = null;



        Utility.log("RESET PASSWORD", etEmail.getText().toString());

        try {
            json = loginUtility.getResetPasswordJson(etEmail.getText().toString());
        } catch (Exception e) { }

        AlertDialogs.showLoading(ctx, getString(R.string.please_wait));
        RequestQueue requestQueue = VolleyRequestQueue.getInstance(this).getRequestQueue();
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, loginUtility.getResetPasswordUrl(), json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AlertDialogs.dismiss();

                try {

                    new AlertDialog.Builder(ctx)
                            .setTitle(getString(R.string.reset_password_title))
                            .setMessage(getString(R.string.reset_password_msg))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AlertDialogs.dismiss();
                NetworkResponse response = error.networkResponse;
                if(response != null) {
                    Snackbar.showSnackbar(activity, Snackbar.ERROR, utility.getErrorDefinition(response.statusCode));
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "CLIENT_AUTHORIZATION_PLACEHOLDER");
                headers.put("Accept", "application/json");
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        req.setTag("req_reset_pass");
        // Uses the same 5000 ms timeout and single retry as the login request.
        int socketTimeout = 5000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                1,
                1.0f);
        req.setRetryPolicy(policy);
        requestQueue.add(req);
    }

    /**
     * A one-button dialog that only closes itself. It is shown on arrival from sign-up and for
     * pending accounts after login.
     */
    private void showEmailConfirmationDialog() {
        new AlertDialog.Builder(ctx)
                .setTitle(getString(R.string.login_verify_email_title))
                .setMessage(getString(R.string.login_verify_email_msg))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void applyFonts() {
        Utility.applyTekoRegular(ctx, findViewById(R.id.tv_login));
        Utility.applyArial(ctx, findViewById(R.id.tv_agreement));
    }

    /**
     * Opens profile update without clearing the task, unlike the dashboard and registration
     * routes, then finishes this screen.
     */
    private void moveToUpdateProfile(String email) {
        Intent intent = new Intent(ctx, UpdateProfileActivity.class);
        intent.putExtra("intent_email", email);
        startActivity(intent);
        finish();
    }

    private void moveToDashboard() {
        Intent intent = new Intent(ctx, DashboardActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the back stack, so Back from the dashboard
        // cannot return to login.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void getStartedWithDeviceRegisteration() {
        Intent intent = new Intent(ctx, GetStartedActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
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

    private void initAnimations() {

    }

}
