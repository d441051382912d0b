/*
 * Landing screen that logs a "Welcome" analytics screen view, sends the get-started button to
 * GetStartedActivity and the existing-account button to SSOActivity, and sets two labels in the
 * Teko font. After setup it schedules pulse animations on the top, center and bottom sections at
 * 500, 1000 and 1500 ms, all on one Handler. That Handler's pending callbacks are cleared in
 * onDestroy.
 */
package com.jalrelor.craftsmanlg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.jalrelor.craftsmanlg.util.Utility;
import com.jalrelor.craftsmanlg.views.AnimationUtility;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class WelcomeActivity extends BaseCMActivity {

    private Button mButtonGetStarted, mButtonLogin;
    /**
     * Created in onCreate and used both to post the delayed pulses and to drop them on destroy.
     */
    private Handler handler;
    private Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        handler = new Handler();
        ctx = this;

        Tracker mTracker = ((LGApplication) getApplication()).getDefaultTracker();
        mTracker.setScreenName("Welcome");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        mButtonGetStarted = findViewById(R.id.btn_get_started);
        mButtonGetStarted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), GetStartedActivity.class);
                startActivity(intent);
            }
        });
        mButtonLogin = findViewById(R.id.btn_already_have_account);
        mButtonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), SSOActivity.class);
                startActivity(intent);
            }
        });

        //apply default font
        applyFonts();

        initAnimations();
    }

    /**
     * Staggers the three pulses 500 ms apart. Each delay counts from this call, so they run in
     * top, center, bottom order.
     */
    private void initAnimations() {
        // do something after 500ms
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // findViewById runs when the runnable fires, not when it is posted.
                AnimationUtility.pluse(findViewById(R.id.lo_section_top));
            }
        }, 500);
        // do something after 1000ms
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AnimationUtility.pluse(findViewById(R.id.lo_section_center));
            }
        }, 1000);
        // do something after 1500ms
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AnimationUtility.pluse(findViewById(R.id.lo_section_bottom));
            }
        }, 1500);
    }

    private void applyFonts() {
        Utility.applyTekoRegular(ctx, findViewById(R.id.tv_welcome));
        Utility.applyTekoRegular(ctx, findViewById(R.id.tv_craft_connect));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message on this handler. Pulses that
        // have not yet run when the activity is destroyed are therefore dropped and never touch
        // its views.
        handler.removeCallbacksAndMessages(null);
    }
}
