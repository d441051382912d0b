/*
 * Shows a short multi-line snackbar at the top of an activity, in white text on a background
 * colour chosen by a type code. Both methods map the code to a colour the same way and build the
 * same snackbar; the second also adds a Show action that calls the given listener. Colours are
 * read through the application context, and the snackbar is built with it but shown on the given
 * activity.
 */
package com.jalrelor.craftsmanlg.views;

import android.app.Activity;

import com.jalrelor.craftsmanlg.R;
import com.nispok.snackbar.enums.SnackbarType;
import com.nispok.snackbar.listeners.ActionClickListener;

public class Snackbar {
    /**
     * Type codes for the colour switch; any other int falls to the default branch and gets the
     * same blue as MESSAGE.
     */
    public static final int SUCCESS = 1, WARNING = 2, ERROR = 3, MESSAGE = 4;

    public static void showSnackbar(Activity activity, int type, String message) {
        int bkgColor;
        switch (type) {
            case SUCCESS:
                bkgColor = activity.getApplicationContext().getResources().getColor(R.color.theme_green);
                break;

            case WARNING:
                bkgColor = activity.getApplicationContext().getResources().getColor(R.color.theme_orng);
                break;

            case ERROR:
                bkgColor = activity.getApplicationContext().getResources().getColor(R.color.theme_pink);
                break;

            case MESSAGE:
                bkgColor = activity.getApplicationContext().getResources().getColor(R.color.theme_blue);
                break;

            // An unknown type, e.g. 0 or 7, still shows, in the MESSAGE colour.
            default:
                bkgColor = activity.getApplicationContext().getResources().getColor(R.color.theme_blue);
        }
        com.nispok.snackbar.Snackbar snackbar = com.nispok.snackbar.Snackbar
                .with(activity.getApplicationContext())
                .text(message) // text to be displayed
                .type(SnackbarType.MULTI_LINE)
                .position(com.nispok.snackbar.Snackbar.SnackbarPosition.TOP)
                .textColor(activity.getApplicationContext().getResources().getColor(R.color.theme_white))
                .color(bkgColor)
                .duration(com.nispok.snackbar.Snackbar.SnackbarDuration.LENGTH_SHORT);
        // Passing the activity tells the library where to show the snackbar; building it used only
        // the application context.
        snackbar.show(activity);
    }

    /**
     * Repeats the colour switch of showSnackbar, so a colour change must be made in both to keep
     * them in step. The action label is fixed to Show rather than read from resources.
     */
    public static void showSnackbarWithAction(Activity activity, int type, String message, ActionClickListener actionClickListener) {
        int bkgColor;
        switch (type) {
            case SUCCESS:
                bkgColor = activity.getApplicationContext().getResources().getColor(R.color.theme_green);
                break;

            case WARNING:
                bkgColor = activity.getApplicationContext().getResources().getColor(R.color.theme_orng);
                break;

            case ERROR:
                bkgColor = activity.getApplicationContext().getResources().getColor(R.color.theme_pink);
                break;

            case MESSAGE:
                bkgColor = activity.getApplicationContext().getResources().getColor(R.color.theme_blue);
                break;

            default:
                bkgColor = activity.getApplicationContext().getResources().getColor(R.color.theme_blue);
        }
        com.nispok.snackbar.Snackbar snackbar = com.nispok.snackbar.Snackbar
                .with(activity.getApplicationContext())
                .text(message) // text to be displayed
                .type(SnackbarType.MULTI_LINE)
                .position(com.nispok.snackbar.Snackbar.SnackbarPosition.TOP)
                .textColor(activity.getApplicationContext().getResources().getColor(R.color.theme_white))
                .color(bkgColor)
                .duration(com.nispok.snackbar.Snackbar.SnackbarDuration.LENGTH_SHORT)
                .actionLabel("Show")
                .actionListener(actionClickListener);
        snackbar.show(activity);
    }
}
