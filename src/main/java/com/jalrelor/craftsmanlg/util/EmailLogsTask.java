/*
 * Builds a send intent with a single recipient, a subject and a plain-text body, and lets the user
 * pick an app to send it. Nothing is sent until the user completes the chosen app.
 */
package com.jalrelor.craftsmanlg.util;

import android.content.Context;
import android.content.Intent;

/**
 * Sends a report by email through the user's mail app.
 */
public class EmailLogsTask {

    private final Context context;
    private final String recipient;
    private final String subject;
    private final String message;

    public EmailLogsTask(Context context, String recipient, String subject, String message) {
        this.context = context;
        this.recipient = recipient;
        this.subject = subject;
        this.message = message;
    }

    public void execute() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser mostly to email apps.
        intent.setType("message/rfc822");
        // EXTRA_EMAIL takes an array, even for a single address.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        // No new-task flag is added, so the context passed in should be an Activity. The subject
        // is also used as the chooser's title.
        context.startActivity(Intent.createChooser(intent, subject));
    }
}
