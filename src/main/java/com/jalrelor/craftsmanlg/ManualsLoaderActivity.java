/*
 * Shows a document inside a WebView through the Google Docs viewer; its URL and title arrive as
 * the web_url and web_title extras. onCreate enables JavaScript and image loading, then loads the
 * viewer URL. It hands page events to a CraftsmanWebClient that holds the progress bar, logs a
 * screen view under the title and shows the title in the header. Both the back click and the
 * shield click just finish the activity.
 */
package com.jalrelor.craftsmanlg;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalrelor.craftsmanlg.util.CraftsmanWebClient;
import com.jalrelor.craftsmanlg.util.Utility;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class ManualsLoaderActivity extends BaseCMActivity {

    private Context ctx;
    private Utility utility;
    private Handler handler;
    private WebView webView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the activity_store_locator layout, which has to contain web_view, progress_bar,
        // tv_title and root.
        setContentView(R.layout.activity_store_locator);
        ctx = this;
        utility = new Utility(ctx);
        handler = new Handler();

        webView = findViewById(R.id.web_view);

        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // The manual is shown through the Google Docs viewer
        webView.loadUrl("https://docs.google.com/gview?embedded=true&url="+getWebUrl());
        webView.setWebViewClient(new CraftsmanWebClient(findViewById(R.id.progress_bar)));

		Tracker mTracker = ((LGApplication) getApplication()).getDefaultTracker();
		mTracker.setScreenName(getWebTitle());
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        ((TextView) findViewById(R.id.tv_title)).setText(getWebTitle());
        applyFonts();
    }

    public void onBackClick(View v){
        this.finish();
    }
    
    public void onShieldClick(View v){
        this.finish();
    }

    private void applyFonts(){
        Utility.applyTekoRegular(ctx, findViewById(R.id.root));
    }

    /**
     * Both getters read the intent on every call; a missing extra returns null.
     */
    private String getWebTitle(){
        return getIntent().getStringExtra("web_title");
    }

    private String getWebUrl(){
        return getIntent().getStringExtra("web_url");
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
