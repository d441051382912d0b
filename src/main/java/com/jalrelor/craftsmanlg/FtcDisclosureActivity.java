/*
 * Shows the FTC disclosure text, which is loaded as HTML from a raw resource, and records the
 * user's agreement before moving on. onCreate wires the text view, reports a screen view to the
 * analytics tracker and attaches two privacy links that open web pages in an outside viewer.
 * setTextViewHTML parses the text from readTxt and swaps each link span for one that only logs
 * when tapped. The public click methods decide the next step: agree stores the FTC status and
 * opens the initial terms of use, back closes the screen, and disagree only shows a notice.
 */
package com.jalrelor.craftsmanlg;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalrelor.craftsmanlg.util.Utility;
import com.jalrelor.craftsmanlg.views.AnimationUtility;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Represents the FTC Disclosure activity.
 * Agreeing stores the FTC status and continues to the initial terms of use screen.
 */

public class FtcDisclosureActivity extends BaseCMActivity {

    private Context ctx;
    private WebView webView;
    private Handler handler;
    private TextView tvContent;
    private Utility utility;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ftc_disclosure);

        handler = new Handler();
        ctx = this;
        utility = new Utility(ctx);
        tvContent = findViewById(R.id.tv_content);
        tvContent.setLinksClickable(true);
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        // The text is parsed into spans before it is set. readTxt returns whatever bytes it read
        // before any read error, so the view can end up with partial text or none.
        setTextViewHTML(tvContent, readTxt());


        LGApplication application = (LGApplication) getApplication();

        // Get tracker.
        Tracker t = application.getDefaultTracker();

        // Set the screen name for this screen.
        t.setScreenName("Terms of Service");

        // Build and send the screen view hit.
        t.send(new HitBuilders.ScreenViewBuilder().build());

        findViewById(R.id.tv_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationUtility.pluse(v);
                Intent i = new Intent(Intent.ACTION_VIEW);
                // ACTION_VIEW hands the address to whichever app handles web links; startActivity
                // throws ActivityNotFoundException if no such app is installed.
                i.setData(Uri.parse("https://www.retailer.example/en_us/customer-service/policies/privacy-policy.html"));
                startActivity(i);
            }
        });

        findViewById(R.id.tv_privacy_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationUtility.pluse(v);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://www.retailer.example/en_us/customer-service/policies/california-privacypolicy.html"));
                startActivity(i);
            }
        });


    }

    /**
     * Replaces one URLSpan with a ClickableSpan over the same start, end and flags, so the text
     * keeps its link styling but a tap only writes a log entry instead of opening the address.
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span)
    {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                Utility.log("Link:","clicked");
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    protected void setTextViewHTML(TextView text, String html)
    {
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        // Collects every URLSpan across the whole parsed text; for HTML with two anchors this logs
        // "2" and the loop rewrites both.
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        Utility.log("URLS: ", String.valueOf(urls.length));
        for(URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        text.setText(strBuilder);
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }




    /**
     * Reads the raw ftc resource into memory one byte at a time, so a 4,000-byte file takes 4,000
     * read calls, then decodes the bytes with the platform default charset. On an IOException the
     * trace is printed and the bytes read so far are returned.
     */
    private String readTxt() {


        InputStream inputStream = getResources().openRawResource(R.raw.ftc);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int i;
        try {
            i = inputStream.read();
            while (i != -1)
            {
                byteArrayOutputStream.write(i);
                i = inputStream.read();
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return byteArrayOutputStream.toString();
    }


    public void onBackClick(View view) {
        finish();
    }

    public void onAgreeClick(View view) {
        // The FTC flag is saved before navigating, and finish() removes this screen, so going back
        // from the terms screen does not land here again.
        utility.setFtcStatus(true);
        Intent initialTerms = new Intent(ctx,InitialTermsOfUseActivity.class);
        startActivity(initialTerms);
        finish();
    }

    public void onDisagreeClick(View view) {
        // Disagreeing saves nothing and keeps the user on this screen; OK only closes the dialog.
        new AlertDialog.Builder(ctx).setMessage(getString(R.string.ftc_disclosure_popup_text)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }
}
