/*
 * Sign-up screen: the user enters an email, a password and its confirmation, and the app posts
 * them to the sign-up service. onNextClick runs a chain of checks: email, password, confirmation,
 * equality, then connectivity. Only when all of them pass does it call signup, which queues a
 * Volley JSON POST. On success the screen opens SSOActivity with the entered email and finishes.
 * On error it shows a message chosen by the HTTP status code. The context, activity and utility
 * fields are set in onCreate and then used by the click handlers and the request callbacks.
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jalrelor.craftsmanlg.util.SignupUtility;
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

public class SignupActivity extends BaseCMActivity {

    private Context ctx;
    private Activity activity;
    private Utility utility;
    private Handler handler;
    private SignupUtility signupUtility;

    @BindView(R.id.et_email)
    EditText etEmail;

    @BindView(R.id.et_password)
    EditText etPassword;

    @BindView(R.id.et_confirm_password)
    EditText etConfirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Binding must come before the setText call below, because etEmail is not assigned until
        // ButterKnife runs.
        ButterKnife.bind(this);
        activity = this;
        ctx = this;
        utility = new Utility(ctx);
        handler = new Handler();
        signupUtility = new SignupUtility();
        // Prefills the email that the opening screen passed under "intent_email".
        etEmail.setText(getIntent().getStringExtra("intent_email"));
        Tracker tracker = ((LGApplication) getApplication()).getDefaultTracker();
        tracker.setScreenName("Sign up");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        applyFonts();
    }

    public void onBackClick(View view) {
        Intent intent = new Intent(ctx, SSOActivity.class);
        // Clearing the task means Back from SSOActivity cannot return to this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    public void onNextClick(View view) {
        AnimationUtility.pluse(view);
        // The checks run in order and stop at the first failure, which shakes the offending field
        // or fields. An invalid email gets only a shake, while the other failures also show a
        // dialog.
        if (Utility.isEmailValid(etEmail.getText().toString())) {
            if (Utility.isPasswordValid(etPassword.getText().toString())) {
                if (Utility.isPasswordValid(etConfirmPassword.getText().toString())) {
                    // Example: "abc123" and "abc124" each pass isPasswordValid but differ here, so
                    // the mismatch dialog appears and both fields shake.
                    if (etPassword.getText().toString().equals(etConfirmPassword.getText().toString())) {
                        // Connectivity is checked last, so validation feedback still appears while
                        // offline.
                        if (utility.isInternetConnected()) {
                            try {
                                signup(etEmail.getText().toString(), etPassword.getText().toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Snackbar.showSnackbar(activity, Snackbar.ERROR, getString(R.string.no_internet));
                        }
                    } else {
                        new AlertDialog.Builder(ctx).setTitle(getString(R.string.password_mismatch_title)).setMessage
                                (getString(R.string.password_mismatch_message)).setPositiveButton(android.R.string
                                .yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                        AnimationUtility.shake(etConfirmPassword);
                        AnimationUtility.shake(etPassword);
                    }
                } else {
                    // The confirmation failed isPasswordValid. This branch reuses the mismatch
                    // strings but shakes only the confirmation field.
                    new AlertDialog.Builder(ctx).setTitle(getString(R.string.password_mismatch_title)).setMessage
                            (getString(R.string.password_mismatch_message)).setPositiveButton(android.R.string
                            .yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                    AnimationUtility.shake(etConfirmPassword);
                }
            } else {
                new AlertDialog.Builder(ctx).setTitle(getString(R.string.password_invalid_title)).setMessage
                        (getString(R.string.password_invalid_message)).setPositiveButton(android.R.string.yes, new
                        DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
                AnimationUtility.shake(etPassword);
            }
        } else {
            AnimationUtility.shake(etEmail);
        }
    }

    private void signup(final String email, final String password) throws JSONException {
        // The loading dialog opened here is dismissed first thing in both the success and the
        // error listener.
        AlertDialogs.showLoading(ctx, getString(R.string.please_wait));
        RequestQueue queue = VolleyRequestQueue.getInstance(this).getRequestQueue();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, signupUtility.getSignupUrl(),
                signupUtility.getSignupJson(email, password), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AlertDialogs.dismiss();
                Snackbar.showSnackbar(activity, Snackbar.SUCCESS, getString(R.string.sign_up_created));
                // moveToLogin reads etEmail, so it runs before finish.
                moveToLogin();
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AlertDialogs.dismiss();
                // Volley leaves networkResponse null when no HTTP response arrived, for example on
                // a timeout. In that case the dialog is dismissed and no message is shown.
                NetworkResponse response = error.networkResponse;
                if (response != null) {
                    Snackbar.showSnackbar(activity, Snackbar.ERROR, utility.getErrorDefinition(response
                            .statusCode));
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "YOUR_AUTHORIZATION_KEY");
                headers.put("Accept", "application/json");
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        // The tag lets a queue cancel this request by name.
        request.setTag("req_sign_up");
        // The first attempt times out after 5 s, and there is one retry. DefaultRetryPolicy adds
        // timeout × multiplier after a failure, so the retry waits 5000 + 5000 × 1.0 = 10000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        queue.add(request);
    }

    /**
     * No task flags are set and finish is left to the caller. The "origin_signup" extra tells
     * SSOActivity that an account was just created.
     */
    private void moveToLogin() {
        Intent intent = new Intent(ctx, SSOActivity.class);
        intent.putExtra("origin", "origin_signup");
        intent.putExtra("intent_email", etEmail.getText().toString());
        startActivity(intent);
    }

    public void onLoginClick(View view) {
        AnimationUtility.pluse(view);
        Intent intent = new Intent(ctx, SSOActivity.class);
        intent.putExtra("intent_email", etEmail.getText().toString());
        // An empty origin separates a plain switch to login from arrival after a successful
        // sign-up.
        intent.putExtra("origin", "");
        startActivity(intent);
        finish();
    }

    /**
     * This must run after setContentView, because findViewById returns nothing earlier.
     */
    private void applyFonts() {
        Utility.applyTekoRegular(ctx, findViewById(R.id.tv_signup));
        Utility.applyArial(ctx, findViewById(R.id.et_email));
        Utility.applyArial(ctx, findViewById(R.id.et_password));
        Utility.applyArial(ctx, findViewById(R.id.et_confirm_password));
        Utility.applyArial(ctx, findViewById(R.id.btn_next));
        Utility.applyArial(ctx, findViewById(R.id.btn_login));
    }

    public void onTermsClick(View view) {
        AnimationUtility.pluse(view);
        startActivity(new Intent(ctx, TermsOfUseActivity.class));
    }

    public void onPrivacyClick(View view) {
        AnimationUtility.pluse(view);
        // Opens the policy in whatever app handles ACTION_VIEW for this URI.
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/policy"));
        startActivity(browser);
    }

}
