/*
 * Shows the engine manual of the device that is currently set on LGApplication. It builds a
 * WebView in code, enables JavaScript and loads the manual's address through an online document
 * viewer, so the document renders inside the app. The WebView becomes the whole content view. Back
 * and shield clicks each close the screen.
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

public class EngineManualActivity extends BaseCMActivity {

    private Context ctx;
    private Activity activity;
    private Handler handler;
    private Utility utility;
    private Tracker mTracker;
    private PDFView pdfView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        ctx = this;
        utility = new Utility(ctx);

        handler = new Handler();
        loadEngineManual();
    }

    private void loadEngineManual() {
        // The view is created in code and not inflated, so no layout resource is used for this
        // screen.
        WebView myWebView = new WebView(this);
        myWebView.getSettings().setJavaScriptEnabled(true);
        // This requires a current device with a product to be set already, as
        // DeviceScannerActivity does after a successful registration.
        myWebView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + ((LGApplication) getApplication()).getCurrentDevice().getProduct().getEngineManual());
        setContentView(myWebView);
    }

    public void onBackClick(View view) {
        finish();
    }

    public void onShieldClick(View view) {
        finish();
    }

    private void applyFonts() {
        utility.applyTekoRegular(ctx, findViewById(R.id.root));
        utility.applyArial(ctx, findViewById(R.id.tv_msg));
        utility.applyArial(ctx, findViewById(R.id.btn_reload));
    }

    public void onReloadClick(View view) {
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
