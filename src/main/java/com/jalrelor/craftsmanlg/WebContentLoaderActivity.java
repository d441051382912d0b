/*
 * Shows HTML passed in the launching intent's extras in a WebView, with a title taken from another
 * extra, and reports a "Show Me How" screen view to Google Analytics. onCreate reads the body,
 * percent-encodes the characters that loadData would misread, and loads the result as UTF-8 HTML.
 * When the intent's retro how-to flag is set, CustomWebClient keeps link navigation inside the
 * WebView and watches the URLs of pages as they start. The second page start whose URL contains
 * "/bluetooth-connect" ends the activity with RESULT_OK. The back and shield taps both just
 * finish.
 */
package com.jalrelor.craftsmanlg;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jalrelor.craftsmanlg.util.Utility;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class WebContentLoaderActivity extends BaseCMActivity {
    private WebView webView;
    private Utility utility;
    private Context ctx;
    private Handler handler;
    /**
     * Counts page starts that match "/bluetooth-connect": the first match raises it from 0 to 1,
     * and the second match finishes the activity.
     */
    private int targetIndex;


    public WebContentLoaderActivity() {
        targetIndex = 0;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_content_loader);
        ctx = this;
        utility = new Utility(ctx);
        handler = new Handler();
        webView = this.findViewById(R.id.web_view);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // When the body extra is missing, getStringExtra returns null and processString throws on
        // toCharArray.
        webView.loadData(processString(getContentBody()), "text/html", "utf-8");


        // Without the flag no CustomWebClient is set, so page starts are not watched and this
        // screen never returns RESULT_OK by itself.
        if (isRetroHowTo()) {
            webView.setWebViewClient(new CustomWebClient());
        }

        // google analytics
        Tracker mTracker = ((LGApplication) getApplication()).getDefaultTracker();
        mTracker.setScreenName("Show Me How");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        ((TextView) findViewById(R.id.tv_title)).setText(getContentTitle());

        // Apply default font
        applyFonts();
    }

    public void onBackClick(View view) {
        finish();
    }

    public void onShieldClick(View view) {
        finish();
    }

    // Apply Teko font
    private void applyFonts() {
        Utility.applyTekoRegular(ctx, findViewById(R.id.tv_title));
    }


    private String getContentTitle() {
        return getIntent().getStringExtra("web_content_title");
    }

    private String getContentBody() {
        return getIntent().getStringExtra("web_content_body");
    }

    private boolean isRetroHowTo() {
        return getIntent().getBooleanExtra("is_retro_how_to", false);
    }


    // Percent-encodes characters that would break WebView.loadData
    private String processString(String input) {
        // Each character is copied unchanged except four. For example "50% off? 'A'" becomes
        // "50%25 off%3f %27A%27". The '%' itself must be encoded so that text already in the body
        // is not read as an escape.
        char[] charArray = input.toCharArray();

        StringBuffer output = new StringBuffer(input.length());
        for (char temp : charArray) {
            switch (temp) {
                case '\'':
                    output.append("%27");
                    break;
                case '%':
                    output.append("%25");
                    break;
                case '#':
                    output.append("%23");
                    break;
                case '?':
                    output.append("%3f");
                    break;
                default:
                    output.append(temp);
                    break;
            }

        }

        return output.toString();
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


    /**
     * Installed only for retro how-to content.
     */
    public class CustomWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every clicked URL in this same WebView and returns true, so the system does
            // not handle the navigation itself.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (isRetroHowTo()) {
                    // This is a substring match, so any URL that contains the segment counts,
                    // including one with extra path or query text around it.
                    if (url.contains("/bluetooth-connect")) {
                        if (targetIndex > 0) {
                            Intent intent = new Intent();
                            // The result intent carries no extras, so the caller learns only
                            // RESULT_OK.
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            targetIndex++;
                        }
                    }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }
}
