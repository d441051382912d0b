/*
 * Launch screen: it waits three seconds, then opens the next activity based on flags held by
 * Utility. A logged-in user goes to the dashboard if a device is registered, to GetStarted if not,
 * and to UpdateProfile if the account status is false. A logged-out user goes to SSO if the ftc
 * status is set, and otherwise to the disclosure screen.
 */
package com.jalrelor.craftsmanlg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.jalrelor.craftsmanlg.util.Utility;

public class Splash extends BaseCMActivity {

    private Context ctx;
    private Handler handler;
    private Utility utility;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        handler = new Handler();
        ctx = this;
        utility = new Utility(ctx);
        // The Runnable is posted to this activity's handler, so onDestroy can remove it before it
        // fires.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startApplication();
            }
        }, 3000);
    }

    private void startApplication() {
        if (utility.isLogin()) {
            // The account status is read only for logged-in users. When it is false, the device
            // check is skipped.
            if (utility.getAccountStatus()) {
                if (utility.getHasDevice()) {
                    startActivity(new Intent(this, DashboardActivity.class));
                } else {
                    getStartedWithDeviceRegistration();
                }
            } else {
                startActivity(new Intent(this, UpdateProfileActivity.class));
            }
        } else {
            if (utility.getFtcStatus()) {
                startActivity(new Intent(this, SSOActivity.class));
            } else {
                startActivity(new Intent(this, FtcDisclosureActivity.class));
            }
        }
        // Each branch ends here, so the splash screen is never left on the back stack.
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel the pending delayed start
        handler.removeCallbacksAndMessages(null);
    }

    private void getStartedWithDeviceRegistration() {
        Intent intent = new Intent(ctx, GetStartedActivity.class);
        // Clearing the task starts device registration in a fresh stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

}
