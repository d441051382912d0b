/*
 * Shows a fixed pre-start checklist from a layout, with its title text, fonts and a "Pre-start
 * Checklist" analytics screen view set in onCreate. The back, shield and "got it" buttons each
 * just finish the activity.
 */
package com.jalrelor.craftsmanlg;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.jalrelor.craftsmanlg.util.Utility;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class PreStartChecklist extends BaseCMActivity{
    private Context ctx;
    private Utility utility;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_start_checklist);

        ctx = this;
        utility	= new Utility(ctx);
        handler = new Handler();

        TextView title = findViewById(R.id.tv_title);
        title.setText(getString(R.string.pre_start_title));

        // google analytics
        Tracker t = ((LGApplication) getApplication()).getDefaultTracker();
        t.setScreenName("Pre-start Checklist");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        applyFonts();
    }

    private void applyFonts() {
        // The Arial call on the scroll container runs before the Teko calls, so the heading and
        // title keep Teko.
        Utility.applyArial(ctx, findViewById(R.id.scroll_container));

        Utility.applyTekoRegular(ctx, findViewById(R.id.tv_heading));
        Utility.applyTekoRegular(ctx, findViewById(R.id.tv_title));
    }

    public void onBackClick(View view) {
        finish();
    }

    public void onShieldClick(View view) {
        finish();
    }

    /**
     * "Got it" closes the screen in the same way as back, and no acknowledgement is stored.
     */
    public void onGotItClick(View view) {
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
}
