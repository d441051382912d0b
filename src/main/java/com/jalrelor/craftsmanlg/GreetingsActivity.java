/*
 * Asks for an email address and sends it to a user-search service to decide whether the user
 * should sign in or sign up. onContinue checks the address and the connection, builds the request
 * body through UserSearchUtility and calls searchUser, which sends a PUT while a loading dialog is
 * shown. The search result arrives as the body of a 503 error response. It is parsed into a
 * Response, and responseHandler maps that response's code to SSOActivity or SignupActivity,
 * passing the email along. etEmail is filled in by ButterKnife, so it is usable only after bind
 * runs in onCreate.
 */
package com.jalrelor.craftsmanlg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jalrelor.craftsmanlg.util.UserSearchUtility;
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

/**
 * Represents the welcome screen.
 * App directs user to appropriate screens based on the user search result for the entered email.
 */

public class GreetingsActivity extends BaseCMActivity {

    private Context ctx;
    private Handler handler;
    /**
     * Package-private rather than private, so the binder class in this package can assign it.
     */
    @BindView(R.id.et_email)
    EditText etEmail;
    private Utility utility;
    private UserSearchUtility searchUtility;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_greetings);
        // Must come after setContentView, because binding looks up et_email in the inflated layout
        // and fails if the view is not there yet.
        ButterKnife.bind(this);

        handler = new Handler();
        ctx = this;
        utility = new Utility(ctx);
        searchUtility = new UserSearchUtility();
        activity = this;
        LGApplication application = ((LGApplication) getApplication());

        // Get tracker.
        Tracker t = application.getDefaultTracker();

        // Set the screen name for this screen.
        t.setScreenName("Welcome");

        // Build and send the screen view hit.
        t.send(new HitBuilders.ScreenViewBuilder().build());

        applyFonts();
    }

    /**
     * Validates email and searches the user using the service.
     */
    public void onContinue(View view) {
        // An invalid address only shakes the field, and a valid one with no connection shows a
        // snackbar. A JSONException while building the body is printed, and nothing is sent or
        // shown.
        if (Utility.isEmailValid(etEmail.getText().toString())) {
            if (utility.isInternetConnected()) {
                try {
                    searchUser(searchUtility.getEmailJson(etEmail.getText().toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Snackbar.showSnackbar(activity, Snackbar.ERROR, getString(R.string.no_internet));
            }
        } else {
            AnimationUtility.shake(etEmail);
        }
    }

    /**
     * Searches user using service.
     * The user status is read from the body of a 503 error response.
     */
    private void searchUser(JSONObject body) {
        // Both the success listener and the error listener dismiss this dialog, since Volley calls
        // one of them for the request.
        AlertDialogs.showLoading(ctx, getString(R.string.please_wait));
        RequestQueue mRequestQueue = VolleyRequestQueue.getInstance(GreetingsActivity.this).getRequestQueue();
        JsonObjectRequest searchUserRequest = new JsonObjectRequest(Request.Method.PUT, searchUtility.getSearchUserUrl(), body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AlertDialogs.dismiss();
                        Snackbar.showSnackbar(activity, Snackbar.ERROR, getString(R.string.unexpected_response));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AlertDialogs.dismiss();
                NetworkResponse networkResponse = error.networkResponse;
                // A null networkResponse, as on a timeout or a lost connection, ends with the
                // dialog dismissed and no message.
                if (networkResponse != null) {

                    if (networkResponse.statusCode == 503) {
                        if (networkResponse.data != null) {
                            try {
                                // The body is decoded with the platform default charset. Malformed
                                // JSON shows the error message.
                                JSONObject data = new JSONObject(new String(networkResponse.data));
                                com.jalrelor.craftsmanlg.model.Response response = searchUtility.getSearchResponse(data);
                                responseHandler(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Snackbar.showSnackbar(activity, Snackbar.ERROR, getString(R.string.error_occurred));
                            }
                        } else {
                            Snackbar.showSnackbar(activity, Snackbar.ERROR, getString(R.string.error_occurred));
                        }
                    } else {
                        // Any status other than 503 is shown as its number, for example "404
                        // Response".
                        Snackbar.showSnackbar(activity, Snackbar.ERROR, networkResponse.statusCode + " Response");
                    }
                }
            }
        })

        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Every attempt of this request sends these two headers, and getBodyContentType
                // marks the body as JSON.
                headers.put("Authorization", "AUTHORIZATION_TOKEN_PLACEHOLDER");
                headers.put("Accept", "application/json");
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        // The tag lets searches still in the shared queue be found and cancelled by name.
        searchUserRequest.setTag("req_user_search");
        // A 5,000 ms timeout, one retry and a backoff multiplier of 1.0: Volley grows the timeout
        // by timeout × multiplier, so the retry waits 10,000 ms, for at most two attempts.
        searchUserRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                1,
                1.0f));
        mRequestQueue.add(searchUserRequest);
    }

    /**
     * Opens sign-in or sign-up depending on the search response code.
     */
    private void responseHandler(com.jalrelor.craftsmanlg.model.Response response) {
        Intent next;
        // Codes 1000, 1001 and 1002 each open SSOActivity with the email and an empty origin. 1003
        // and any other code, for example 1004, open SignupActivity with the email only. This
        // activity stays in the back stack.
        switch (response.getCode()) {
            case 1003:
                next = new Intent(ctx, SignupActivity.class);
                next.putExtra("intent_email", etEmail.getText().toString());
                break;
            case 1000:
                next = new Intent(ctx, SSOActivity.class);
                next.putExtra("intent_email", etEmail.getText().toString());
                next.putExtra("origin","");
                break;
            case 1001:
                next = new Intent(ctx, SSOActivity.class);
                next.putExtra("intent_email", etEmail.getText().toString());
                next.putExtra("origin","");
                break;
            case 1002:
                next = new Intent(ctx, SSOActivity.class);
                next.putExtra("intent_email", etEmail.getText().toString());
                next.putExtra("origin","");
                break;
            default:
                next = new Intent(ctx, SignupActivity.class);
                next.putExtra("intent_email", etEmail.getText().toString());
                break;
        }
        startActivity(next);
    }

    /**
     * Applies fonts to appropriate views.
     */
    private void applyFonts() {
        Utility.applyTekoRegular(ctx, findViewById(R.id.tv_welcome));
        Utility.applyTekoRegular(ctx, findViewById(R.id.tv_craft_smart));
        Utility.applyArial(ctx, findViewById(R.id.tv_description));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(new Runnable() {
            public void run() {

            }
        });
    }

}
