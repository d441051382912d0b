/*
 * Starts WebContentLoaderActivity under Robolectric from an intent carrying a title, an HTML body
 * and the retro how-to flag. It then inspects the WebView through its shadow: the data and MIME
 * type given to loadData, the title text, and the installed WebViewClient. In retro mode the
 * client is driven by hand to see when the activity finishes.
 */
package com.jalrelor.craftsmanlg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** J26: the given HTML body (percent-encoded for loadData) and title; the retro how-to result. */
@RunWith(RobolectricTestRunner.class)
public class WebContentLoaderTest {
    private WebContentLoaderActivity open(boolean retro) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebContentLoaderActivity.class)
                .putExtra("web_content_title", "Show me how")
                .putExtra("web_content_body", "<p>50% off? #1 - it's 100%</p>")
                .putExtra("is_retro_how_to", retro);
        return Robolectric.buildActivity(WebContentLoaderActivity.class, intent).setup().get();
    }

    @Test
    public void showsEncodedBodyAndTitle() {
        WebContentLoaderActivity screen = open(false);
        WebView web = screen.findViewById(R.id.web_view);
        ShadowWebView.LoadData data = shadowOf(web).getLastLoadData();
        // Worked encoding: % becomes %25, ? becomes %3f, # becomes %23 and ' becomes %27, while
        // the tags, spaces and hyphen are left as they are.
        assertEquals("<p>50%25 off%3f %231 - it%27s 100%25</p>", data.data);
        assertEquals("text/html", data.mimeType);
        assertEquals("Show me how", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        assertFalse(shadowOf(web).getWebViewClient() instanceof WebContentLoaderActivity.CustomWebClient);
    }

    @Test
    public void retroHowToEndsOnSecondBluetoothConnectPage() {
        WebContentLoaderActivity screen = open(true);
        WebView web = screen.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Returning true means the client handles the navigation itself, and the next line shows
        // it loads the URL into the same WebView.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://howto.example/step-2"));
        assertEquals("https://howto.example/step-2", shadowOf(web).getLastLoadedUrl());
        client.onPageStarted(web, "https://howto.example/step-2", null);
        client.onPageStarted(web, "https://howto.example/bluetooth-connect", null);
        assertFalse(screen.isFinishing());
        // Only the second bluetooth-connect page start finishes the activity, with RESULT_OK; the
        // first, and the step-2 page before it, leave it open.
        client.onPageStarted(web, "https://howto.example/bluetooth-connect?again=1", null);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
