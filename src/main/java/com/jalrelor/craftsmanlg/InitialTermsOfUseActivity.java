/*
 * Shows the terms text from a raw resource rendered as HTML and records the user's answer.
 * Agreeing stores the terms status through Utility, opens SSOActivity and finishes this screen, so
 * going back does not return here. Disagreeing shows a dialog with only an OK button and leaves
 * the user on this screen.
 */
package com.jalrelor.craftsmanlg;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

public class InitialTermsOfUseActivity extends BaseCMActivity {

    private Context ctx;
    private Utility utility;
    private WebView webView;
    private Handler handler;
    private TextView tvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initial_terms_of_use);
        handler = new Handler();
        ctx = InitialTermsOfUseActivity.this;
        utility = new Utility(ctx);

        tvContent = findViewById(R.id.tv_content);
        tvContent.setText(Html.fromHtml(readTxt()));

        //Google Analytic
        LGApplication application = (LGApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Terms of Use");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    /**
     * Copies the raw resource into memory one byte at a time and decodes it with the platform
     * default charset through ByteArrayOutputStream.toString. On an IOException, the bytes read so
     * far are returned, possibly an empty string.
     */
    private String readTxt(){

        InputStream inputStream = getResources().openRawResource(R.raw.terms);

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

    public void onBackClick(View v)
    {
        finish();
    }

    public void onAgreeClick(View v)
    {
        // The status is saved before SSOActivity starts, so it is already recorded when the next
        // screen opens.
        utility.setTermsStatus(true);
        Intent loginIntent = new Intent(ctx, SSOActivity.class);
        startActivity(loginIntent);
        finish();
    }

    public void onDisagreeClick(View v)
    {
        new AlertDialog
                        .Builder(ctx)
                        .setMessage(getString(R.string.terms_disagree_popup_text))
                        .setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
    }


}
