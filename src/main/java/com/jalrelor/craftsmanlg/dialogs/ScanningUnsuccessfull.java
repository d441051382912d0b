/*
 * Shows a full-screen, untitled dialog on a transparent window after a failed scan, sliding its
 * card in 300 ms after the view is built. Every exit goes through dismissWithAnimation, which
 * slides the card out and, 500 ms later, dismisses the dialog and passes a type code to
 * Utility.notifier: 0 for the back key, 1 for scan again, 2 for enter manually, 3 for the
 * having-trouble link. onAttach supplies the activity whose application context onCreateView
 * keeps, and the Handler made there carries both delays until onDetach clears it.
 */
package com.jalrelor.craftsmanlg.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.jalrelor.craftsmanlg.GetStartedActivity;
import com.jalrelor.craftsmanlg.R;
import com.jalrelor.craftsmanlg.util.Utility;
import com.jalrelor.craftsmanlg.views.AnimationUtility;

public class ScanningUnsuccessfull extends DialogFragment {
    private View view;
    private Activity activity;

    private Handler handler;
    private Context ctx;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_scan_failed, container, false);


        handler = new Handler();
        // activity must already be set by onAttach at this point; the application context kept
        // here serves the fonts and the onBackClick intent.
        ctx = activity.getApplicationContext();

        // request a window without the title
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // making transparent background
        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);

        view.findViewById(R.id.btn_scan_barcodes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissWithAnimation(1);
            }
        });

        view.findViewById(R.id.btn_enter_manually).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissWithAnimation(2);
            }
        });

        // The having-trouble text is clickable too and reports its own code, 3, distinct from both
        // buttons.
        view.findViewById(R.id.tv_havingTroubleConnecting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissWithAnimation(3);
            }
        });

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.findViewById(R.id.root).setVisibility(View.VISIBLE);
                AnimationUtility.slideInDown(view.findViewById(R.id.root));
            }
        }, 300);

        Utility.applyTekoRegular(ctx, view.findViewById(R.id.tv_unsuccessfull));
        Utility.applyArial(ctx, view.findViewById(R.id.tv_unsuccessfull_detail));

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Depends on ctx from onCreateView; FLAG_ACTIVITY_NEW_TASK is needed to start an activity from
     * an application context, and FLAG_ACTIVITY_CLEAR_TASK clears the existing task first.
     */
    public void onBackClick(View view) {
        Intent intent = new Intent(ctx, GetStartedActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A dismiss still pending (a second tap, or the screen gone) goes with the fragment.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Null when the fragment is not shown as a dialog; otherwise the window is made to fill
        // the screen.
        if (dialog != null)
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Back runs the same 500 ms animated exit as the buttons, reporting type 0.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                dismissWithAnimation(0);
            }
        };
    }

    private void dismissWithAnimation(final int type) {
        // hiding the card with animation
        AnimationUtility.slideOutUp(view.findViewById(R.id.root));

        // hiding background layout after card animation is finished
        handler.postDelayed(new Runnable() {
            public void run() {
                getDialog().dismiss();
                Utility.notifier.notify(type);
            }
        }, 500);

    }
}
