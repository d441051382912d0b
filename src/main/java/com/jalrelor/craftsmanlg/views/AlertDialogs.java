/*
 * Static helpers build and show SweetAlert dialogs for loading, plain messages, yes/no
 * confirmation, success and error, all styled from app resources. Every builder writes its new
 * dialog into the shared static pDialog before showing it. So dismiss() acts only on the most
 * recently built dialog, and an older one left open can no longer be reached through it. The two
 * error helpers go through failure() with a callback that does nothing, so their single button
 * only closes the dialog.
 */
package com.jalrelor.craftsmanlg.views;

import android.app.Dialog;
import android.content.Context;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.jalrelor.craftsmanlg.R;
import com.jalrelor.craftsmanlg.model.DialogCallback;

public class AlertDialogs {
    /**
     * Last dialog built by any method here; each call overwrites it, and it stays null until the
     * first call.
     */
    public static SweetAlertDialog pDialog;

    /**
     * The dialog cannot be closed with the back key, so the caller must end it with dismiss()
     * before any other method here replaces pDialog.
     */
    public static void showLoading(Context context, String msg) {
        pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(context.getResources().getColor(R.color.theme_red));
        pDialog.setTitleText(msg);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    /**
     * Same setup as showLoading but not shown; it is still stored in pDialog, so once the caller
     * shows it, dismiss() can close it.
     */
    public static SweetAlertDialog getLoadingDialog(Context context, String msg) {
        pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(context.getResources().getColor(R.color.theme_red));
        pDialog.setTitleText(msg);
        pDialog.setCancelable(false);
        return pDialog;
    }

    public static void showMessage(Context context, String content) {
        pDialog = new SweetAlertDialog(context);
        pDialog.setTitleText(content);
        pDialog.show();
    }

    /**
     * Each button first starts closing the dialog, then runs its callback; both callbacks must be
     * non-null, or the click throws a NullPointerException.
     */
    public static void confirm(Context context, String content, final DialogCallback onConfirm, final DialogCallback onCancel) {
        pDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
        pDialog.setTitleText(content);
        pDialog.setConfirmText(context.getString(R.string.yes));
        pDialog.setCancelText(context.getString(R.string.no));
        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
                onConfirm.onClick(sweetAlertDialog);
            }
        });
        pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
                onCancel.onClick(sweetAlertDialog);
            }
        });
        pDialog.show();
    }

    public static void success(Context context, String title, String content, final DialogCallback dialogCallback) {
        pDialog = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE);
        pDialog.setTitleText(title);
        pDialog.setContentText(content);
        pDialog.getProgressHelper().setBarColor(context.getResources().getColor(R.color.theme_red));
        // The callback runs first. After it, this dialog closes, not one the callback opened.
        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                dialogCallback.onClick(sweetAlertDialog);
                sweetAlertDialog.dismissWithAnimation();
            }
        });
        pDialog.show();
    }

    public static void failure(Context context, String title, String content, final DialogCallback dialogCallback) {
        pDialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText(title);
        pDialog.setContentText(content);
        pDialog.getProgressHelper().setBarColor(context.getResources().getColor(R.color.theme_red));
        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                dialogCallback.onClick(sweetAlertDialog);
                sweetAlertDialog.dismissWithAnimation();
            }
        });
        pDialog.show();
    }

    /**
     * The content puts the code after the text, e.g. status 404 with text Not Found gives Not
     * Found (404), under the error title.
     */
    public static void showHttpErrorDialog(Context context, int statusCode, String statusText) {
        AlertDialogs.failure(context, context.getString(R.string.error), statusText + " (" + statusCode + ")", new DialogCallback() {
            @Override
            public void onClick(Dialog dialog) {

            }
        });
    }

    public static void showChangePasswordErrorDialog(Context context, int statusCode, String statusText) {
        AlertDialogs.failure(context, context.getString(R.string.unable_to_change_password), context.getString(R.string.verify_password_correct), new DialogCallback() {
            @Override
            public void onClick(Dialog dialog) {

            }
        });
    }

    /**
     * The guard covers calls made before any method here has built a dialog.
     */
    public static void dismiss() {
        if (pDialog != null) {
            pDialog.dismissWithAnimation();
        }
    }

}
