/*
 * Builds a full-screen, untitled dialog on a transparent window, takes its card text from the
 * fragment arguments, and slides the card in 300 ms after the view is built. Both buttons and the
 * back key end in dismissWithAnimation, which slides the card out and, 500 ms later, dismisses the
 * dialog and passes a type code to Utility.notifier. onCreateView turns the activity saved in
 * onAttach into an application context for fonts and intents. The one Handler made there carries
 * both delays until onDetach clears it.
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
import android.widget.Button;
import android.widget.TextView;

import com.jalrelor.craftsmanlg.GetStartedActivity;
import com.jalrelor.craftsmanlg.ManualBarcodeActivity;
import com.jalrelor.craftsmanlg.R;
import com.jalrelor.craftsmanlg.util.Utility;
import com.jalrelor.craftsmanlg.views.AnimationUtility;

/**
 * Full-screen dialog shown after a scan. It reads the arguments "frag_detail_text",
 * "frag_btn_text", "serial_number" and "model_number", and reports the user's choice through
 * Utility.notifier as a type code: 0 for back or enter manually, 1 for the scan button.
 */
public class ScanningSuccessfull extends DialogFragment {
    private View view;
    private String detailText;
    private String btnText;
    private Activity activity;
    /**
     * Created anew in each onCreateView and shared by the slide-in runnable and every dismiss
     * runnable, so onDetach can drop all of them with one call.
     */
    private Handler handler;
    private Context ctx;

    /**
     * These empty defaults are replaced in onCreateView by the argument values, and
     * Bundle.getString yields null for an absent key, so a missing number reaches the manual-entry
     * intent as null.
     */
    private String serialNumber = "", modelNumber = "";

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_scan_success, container, false);

        this.detailText = getArguments().getString("frag_detail_text");
        this.btnText = getArguments().getString("frag_btn_text");
        this.serialNumber = getArguments().getString("serial_number");
        this.modelNumber = getArguments().getString("model_number");

        handler = new Handler();
        ctx = activity.getApplicationContext();

        // The icon and heading start visible and are hidden only when the detail text matches one
        // of the two already-scanned strings, ignoring case. getArguments() and frag_detail_text
        // must therefore be non-null, and a caller wanting the hidden layout must pass exactly
        // that resource text.
        view.findViewById(R.id.img_success_failure).setVisibility(View.VISIBLE);
        view.findViewById(R.id.tv_unsuccessfull).setVisibility(View.VISIBLE);


        if (detailText.equalsIgnoreCase(getString(R.string.scan_model_number_already_scanned))) {
            view.findViewById(R.id.img_success_failure).setVisibility(View.GONE);
            view.findViewById(R.id.tv_unsuccessfull).setVisibility(View.GONE);
        }

        if (detailText.equalsIgnoreCase(getString(R.string.scan_serial_number_already_scanned))) {
            view.findViewById(R.id.img_success_failure).setVisibility(View.GONE);
            view.findViewById(R.id.tv_unsuccessfull).setVisibility(View.GONE);
        }

        // request a window without the title
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // making transparent background
        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);

        ((Button) view.findViewById(R.id.btn_scan_barcodes)).setText(btnText);

        ((TextView)view.findViewById(R.id.tv_detail)).setText(this.detailText);

        view.findViewById(R.id.btn_scan_barcodes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissWithAnimation(1);
            }
        });

        view.findViewById(R.id.btn_enter_manually).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This sends type 0 so the scanner closes, then opens manual entry itself,
                // carrying the scanned serial and model numbers.
                dismissWithAnimation(0);
                Utility.log("SUCCESS SCAN: ENTER MANUALLY", "SUCCESS SCAN: ENTER MANUALLY");

                // The dismiss above is only posted, so this activity starts at once while type 0
                // reaches the notifier 500 ms later. Starting from an application context requires
                // FLAG_ACTIVITY_NEW_TASK, and FLAG_ACTIVITY_CLEAR_TASK clears the existing task
                // first.
                Intent intent = new Intent(ctx, ManualBarcodeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("serial_number", serialNumber);
                intent.putExtra("model_number", modelNumber);
                startActivity(intent);
            }
        });

        // The card root becomes visible only here, 300 ms after the view is built, and then slides
        // down into place.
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

    @Override
    public void onDetach() {
        super.onDetach();
        // A dismiss still pending (a second tap, or the screen gone) goes with the fragment.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is not shown as a dialog; otherwise the window is
        // stretched to fill the screen in both directions.
        Dialog dialog = getDialog();
        if (dialog != null)
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The anonymous Dialog lets the back key run the animated exit with type 0 instead of the
        // default immediate dismiss.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                dismissWithAnimation(0);
            }
        };
    }

    /**
     * Relaunches GetStartedActivity in a cleared task; it relies on ctx, so it works only after
     * onCreateView has run.
     */
    public void onBackClick(View view) {
        Intent intent = new Intent(ctx, GetStartedActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Example: a tap at time t starts the slide-out at t and runs dismiss plus notify at t + 500
     * ms; each call posts its own runnable.
     */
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
