/*
 * Shows the terms of use. The raw resource "terms" is read byte by byte into a buffer, turned into
 * a string, parsed as HTML and set on a TextView, all inside onCreate. A screen view is reported
 * to the analytics tracker, and Back closes the screen.
 */
package com.jalrelor.craftsmanlg;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalrelor.craftsmanlg.util.Utility;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TermsOfUseActivity extends BaseCMActivity {

    private Context ctx;
    private Handler handler;
    private WebView webView;
    private Utility utility;
    private TextView tvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_of_use);
        handler = new Handler();
        ctx = this;
        utility = new Utility(ctx);
        tvContent = findViewById(R.id.tv_content);
        // Html.fromHtml turns the markup into styled text. Raw HTML tags would otherwise appear
        // literally.
        tvContent.setText(Html.fromHtml(readTxt()));
        Tracker tracker = ((LGApplication) getApplication()).getDefaultTracker();
        tracker.setScreenName("Terms of Use");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private String readTxt() {
        InputStream inputStream = getResources().openRawResource(R.raw.terms);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int i;
        try {
            // The read loop runs until read returns -1 at end of stream. For an N-byte file that
            // is N single-byte reads plus one final read.
            i = inputStream.read();
            while (i != -1) {
                byteArrayOutputStream.write(i);
                i = inputStream.read();
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // toString decodes the bytes with the platform default charset. If an IOException occurs,
        // the catch lets the method return whatever was read before it, which may be an empty
        // string.
        return byteArrayOutputStream.toString();
    }

    public void onBackClick(View view) {
        finish();
    }
}
