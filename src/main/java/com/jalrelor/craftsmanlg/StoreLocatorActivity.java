/*
 * Shows the store finder web page in a WebView with JavaScript and geolocation enabled.
 * CraftsmanWebClient receives the progress bar view. The inner chrome client compares each
 * geolocation request's origin with STORE_FINDER_URL to decide whether to grant location. A screen
 * view is reported to the analytics tracker on creation, and both header buttons simply close the
 * screen.
 */
package com.jalrelor.craftsmanlg;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalrelor.craftsmanlg.util.CraftsmanWebClient;
import com.jalrelor.craftsmanlg.util.Utility;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class StoreLocatorActivity extends BaseCMActivity {

    /**
     * This URL is both the page loaded and the reference origin for geolocation grants.
     */
    private static final String STORE_FINDER_URL = "https://stores.example/store-finder";

    private Context ctx;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_locator);
        ctx = this;
        webView = findViewById(R.id.web_view);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl(STORE_FINDER_URL);
        webView.setWebViewClient(new CraftsmanWebClient(findViewById(R.id.progress_bar)));
        // Without this, the page's location requests would not reach
        // onGeolocationPermissionsShowPrompt.
        webView.getSettings().setGeolocationEnabled(true);
        webView.setWebChromeClient(new CraftsmanWebChromeClient());
        Tracker tracker = ((LGApplication) getApplication()).getDefaultTracker();
        tracker.setScreenName("Store Locator");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.store_locator_title));
        applyFonts();
    }

    public void onBackClick(View view) {
        finish();
    }

    /**
     * The shield button does the same as Back and closes the screen.
     */
    public void onShieldClick(View view) {
        finish();
    }


    private class CraftsmanWebChromeClient extends WebChromeClient {

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Grants location, without showing a prompt, only to the store finder's own origin;
            // any other page that asks is refused. With retain set to false, the answer is not
            // kept beyond the page being displayed, so the next page asks again.
            Uri page = Uri.parse(STORE_FINDER_URL), asking = Uri.parse(origin);
            callback.invoke(origin, page.getScheme().equals(asking.getScheme())
                    && page.getAuthority().equals(asking.getAuthority()), false);
        }
    }

    private void applyFonts() {
        // Passes the root view, so this one call applies the font for the whole layout.
        Utility.applyTekoRegular(ctx, findViewById(R.id.root));
    }

}
