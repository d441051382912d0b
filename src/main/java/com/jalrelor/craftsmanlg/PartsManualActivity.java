/*
 * Shows the parts manual of the application's current device in a full-screen WebView built in
 * code. The manual's address comes from the product's getPartManual, and the code matches the
 * owner manual screen in every other respect.
 */
package com.jalrelor.craftsmanlg;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;

import com.jalrelor.craftsmanlg.util.Utility;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.gms.analytics.Tracker;

public class PartsManualActivity extends BaseCMActivity {

    private Utility utility;
    private Activity activity;
    private Context ctx;
    private Handler handler;

    private PDFView pdfView;

    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        ctx = this;
        utility = new Utility(ctx);
        handler = new Handler();

        loadPartsManual();
    }

    private void loadPartsManual() {
        // The WebView is made in code and set as the content view, so no layout file is inflated
        // for this screen.
        WebView mWebview = new WebView(this);
        // JavaScript is enabled before loading, so the embedded viewer page can run its scripts.
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.loadUrl("https://docs.google.com/gview?embedded=true&url=" + ((LGApplication) getApplication()).getCurrentDevice().getProduct().getPartManual());
        setContentView(mWebview);
    }

    /**
     * Back and shield both close the activity without doing anything else.
     */
    public void onBackClick(View view) {
        finish();
    }

    public void onShieldClick(View view) {
        finish();
    }

    private void applyFonts() {
        Utility.applyTekoRegular(ctx, findViewById(R.id.root));

        Utility.applyArial(ctx, findViewById(R.id.tv_msg));
        Utility.applyArial(ctx, findViewById(R.id.btn_reload));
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

    public void onReloadClick(View view) {

    }
}
