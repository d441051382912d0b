/*
 * Lets the user type or correct a model number and a serial number before registration. onCreate
 * fills both fields from the model_number and serial_number extras, logs a screen view and wires
 * the register button to performRegister. performRegister checks both fields and passes the values
 * to the confirmation screen only when each holds more than two characters. The other handlers
 * open help screens or return to the start screen.
 */
package com.jalrelor.craftsmanlg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalrelor.craftsmanlg.util.Utility;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class ManualBarcodeActivity extends BaseCMActivity {
    private Activity activity;
    private Context ctx;
    private Utility utility;
    private Handler handler;

    private String modelNumber = "";
    private String serialNumber = "";

    private EditText mSerialNumber;
    private EditText mModelNumber;
    private Button mButtonRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_barcode);

        // This must run after setContentView so that the generated binder can find
        // tv_havingTroubleConnecting and attach onTroubleConnectingClick to it.
        ButterKnife.bind(this);

        activity = this;
        ctx = this;
        utility = new Utility(ctx);
        handler = new Handler();

        mModelNumber = findViewById(R.id.et_model);
        mSerialNumber = findViewById(R.id.et_serial);


        // If an extra is absent, the value is null and setText shows an empty field.
        modelNumber = getIntent().getStringExtra("model_number");
        serialNumber = getIntent().getStringExtra("serial_number");

        mModelNumber.setText(modelNumber);
        mSerialNumber.setText(serialNumber);

        mButtonRegister = findViewById(R.id.buttonRegister);
        mButtonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performRegister();
            }
        });

        // The cast requires the application class to be LGApplication.
        Tracker mTracker = ((LGApplication) getApplication()).getDefaultTracker();
        mTracker.setScreenName("Scan Manually");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // setScannInfo reads the same extras again and sets the same text.
        setScannInfo();

        applyFonts();
    }
    /**
     * Validates the entered model and serial numbers. If there are errors,
     * they are shown on the fields; otherwise the confirmation screen is opened.
     */
    private void performRegister() {
        // Reset errors.
        mModelNumber.setError(null);
        mSerialNumber.setError(null);

        // Store values at the time of the register attempt.
        String modelNumber = mModelNumber.getText().toString();
        String serialNumber = mSerialNumber.getText().toString();

        boolean cancel = false;
        // focusView ends up as the last invalid field, because the serial check runs after the
        // model check and overwrites it.
        View focusView = null;

        // Check for a valid model number.
        if (TextUtils.isEmpty(modelNumber)) {
            mModelNumber.setError(getString(R.string.error_field_required));
            focusView = mModelNumber;
            cancel = true;
        } else if (!isModelNumberValid(modelNumber)) {
            mModelNumber.setError(getString(R.string.error_invalid_model_number));
            focusView = mModelNumber;
            cancel = true;
        }

        // Check for a valid serial number.
        if (TextUtils.isEmpty(serialNumber)) {
            mSerialNumber.setError(getString(R.string.error_field_required));
            focusView = mSerialNumber;
            cancel = true;
        } else if (!isSerialNumberValid(serialNumber)) {
            mSerialNumber.setError(getString(R.string.error_invalid_serial_number));
            focusView = mSerialNumber;
            cancel = true;
        }

        if (cancel) {
            // There was an error; focus the last form field with an error.
            focusView.requestFocus();
        } else {
            // The typed values, not the original extras, are passed on under the same extra keys
            // this activity reads.
            Intent mIntent = new Intent(ctx, SerialModelConfirmationActivity.class);
            mIntent.putExtra("serial_number",serialNumber);
            mIntent.putExtra("model_number",modelNumber);
            startActivity(mIntent);
        }
    }

    /**
     * Opens LocateBarcodeActivity; the View argument is not read.
     */
    public void onTroubleClick(View v){
        Intent mIntent = new Intent(ctx, LocateBarcodeActivity.class);
        startActivity(mIntent);
    }

    private boolean isModelNumberValid(String modelNumber) {
        // A length above two means at least three characters; the format is not checked.
        return modelNumber.length() > 2;
    }

    private boolean isSerialNumberValid(String serialNumber) {
        return serialNumber.length() > 2;
    }

    private void applyFonts(){
        // Each id is looked up in the current layout, activity_manual_barcode.
        Utility.applyTekoRegular(ctx, findViewById(R.id.tv_guide));
        Utility.applyArial(ctx, findViewById(R.id.et_model));
        Utility.applyArial(ctx, findViewById(R.id.et_serial));
        Utility.applyArial(ctx, findViewById(R.id.buttonRegister));
        Utility.applyArial(ctx, findViewById(R.id.btn_trouble));
    }

    /**
     * Clearing the task removes this screen and every earlier one, so GetStartedActivity becomes
     * the only screen and Back cannot return here.
     */
    public void onBackClick(View v){
        Intent mIntent = new Intent(ctx, GetStartedActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mIntent);
        finish();
    }

    private void setScannInfo(){
        modelNumber = getIntent().getStringExtra("model_number");
        serialNumber = getIntent().getStringExtra("serial_number");

        mModelNumber.setText(modelNumber);
        mSerialNumber.setText(serialNumber);
    }

    @OnClick(R.id.tv_havingTroubleConnecting)
    public void onTroubleConnectingClick() {
        Intent mIntent = new Intent(ctx, ReportInstructionsActivity.class);
        mIntent.putExtra("if_hide_model_number", true);
        mIntent.putExtra("model_number", mModelNumber.getText().toString());
        mIntent.putExtra("serial_number", mSerialNumber.getText().toString());
        startActivity(mIntent);
    }
}
