/*
 * Full-screen camera activity that collects two barcodes in order and keeps them in modelNumber
 * and serialNumber. The first valid, new code becomes the model number and any later new code
 * becomes the serial number. After each read, a dialog is shown and the scanner waits. The user's
 * choice returns through notify, which resumes scanning, hands off to manual entry or the trouble
 * screen, or, once both numbers are known, ends in showConfirmation. The dialogs find this
 * activity through the static Utility.notifier, which is set in onCreate.
 */
package com.jalrelor.craftsmanlg.scanner;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.Result;
import com.jalrelor.craftsmanlg.BaseCMActivity;
import com.jalrelor.craftsmanlg.GetStartedActivity;
import com.jalrelor.craftsmanlg.ManualBarcodeActivity;
import com.jalrelor.craftsmanlg.R;
import com.jalrelor.craftsmanlg.ReportInstructionsActivity;
import com.jalrelor.craftsmanlg.SerialModelConfirmationActivity;
import com.jalrelor.craftsmanlg.dialogs.ScanningSuccessfull;
import com.jalrelor.craftsmanlg.dialogs.ScanningUnsuccessfull;
import com.jalrelor.craftsmanlg.model.INotifier;
import com.jalrelor.craftsmanlg.util.Utility;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Reads the model barcode, then the serial barcode. Each read is shown in a dialog whose choice
 * comes back through Utility.notifier: 0 back, 1 scan on, 2 enter manually, 3 trouble.
 */
public class BarcodeScanner extends BaseCMActivity implements ZXingScannerView.ResultHandler, INotifier {

    // Letters, digits, dots and dashes, longer than 2 like the manual entry requires.
    private static final String NUMBER_PATTERN = "[A-Za-z0-9.\\-]{3,}";

    private ZXingScannerView scannerView;
    /**
     * This stays null until the first valid code is read, and that null value is what sends the
     * next new code to the model slot.
     */
    private String modelNumber;
    private String serialNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scannerView = new ZXingScannerView(this);
        setContentView(scannerView);
        // This is a static hook, so dialog choices reach whichever scanner was created last.
        Utility.notifier = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler and camera are attached on every resume because onPause stops the camera.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    /**
     * The scanner view stops reading after each result until resumeCameraPreview is called.
     */
    @Override
    public void handleResult(Result rawResult) {
        String code = rawResult.getText();
        Utility.log("SCANNED BARCODE", code);
        // matches() checks the whole code. For example, "AB" fails because it has only two
        // characters, "12 34" fails because of the space, and "12AB-3.4" passes.
        if (!code.matches(NUMBER_PATTERN)) {
            new ScanningUnsuccessfull().show(getFragmentManager(), "scan_failed");
        } else if (code.equals(modelNumber)) {
            showScanned(getString(R.string.scan_model_number_already_scanned), getString(R.string.barcode_scanner_scan_serial));
        } else if (code.equals(serialNumber)) {
            showScanned(getString(R.string.scan_serial_number_already_scanned), getString(R.string.barcode_scanner_continue));
        } else if (modelNumber == null) {
            modelNumber = code;
            showScanned(getString(R.string.barcode_scanner_model_scanned, code), getString(R.string.barcode_scanner_scan_serial));
        } else {
            serialNumber = code;
            showScanned(getString(R.string.barcode_scanner_serial_scanned, code), getString(R.string.barcode_scanner_continue));
        }
    }

    private void showScanned(String detailText, String btnText) {
        Bundle args = new Bundle();
        args.putString("frag_detail_text", detailText);
        args.putString("frag_btn_text", btnText);
        // On the model step this is still null, so the dialog receives a null serial.
        args.putString("serial_number", serialNumber);
        args.putString("model_number", modelNumber);
        ScanningSuccessfull dialog = new ScanningSuccessfull();
        dialog.setArguments(args);
        dialog.show(getFragmentManager(), "scan_success");
    }

    @Override
    public void notify(Object object) {
        // The notifier value must be an Integer, or the cast throws. Values other than 0 to 3 fall
        // through, and nothing happens.
        switch ((Integer) object) {
            case 0:
                finish();
                break;
            case 1:
                // A non-null serial means both numbers are read, because the model slot always
                // fills first.
                if (serialNumber != null) {
                    showConfirmation();
                } else {
                    // After a result, the view reads no more codes until this call, so the model
                    // step continues here.
                    scannerView.resumeCameraPreview(this);
                }
                break;
            case 2:
                // Whatever has been read so far is passed on, so either extra may be null.
                Intent manual = new Intent(this, ManualBarcodeActivity.class);
                manual.putExtra("model_number", modelNumber);
                manual.putExtra("serial_number", serialNumber);
                startActivity(manual);
                // The scanner closes, so going back from manual entry skips it.
                finish();
                break;
            case 3:
                Intent trouble = new Intent(this, ReportInstructionsActivity.class);
                trouble.putExtra("if_hide_model_number", true);
                // The scanner is not finished here, so it is still underneath when the
                // instructions screen closes.
                startActivity(trouble);
                break;
        }
    }

    /**
     * GetStartedActivity opens the confirmation itself from this result. LocateBarcodeActivity
     * finishes right after starting the scanner, so for it the scanner opens the confirmation.
     */
    private void showConfirmation() {
        Intent intent = new Intent();
        intent.putExtra("model_number", modelNumber);
        intent.putExtra("serial_number", serialNumber);
        // getCallingActivity is non-null only when this scanner was started for a result, so a
        // plain startActivity always takes the else branch.
        if (new ComponentName(this, GetStartedActivity.class).equals(getCallingActivity())) {
            setResult(RESULT_OK, intent);
        } else {
            // The same intent, with both extras, is made explicit by setting its class.
            startActivity(intent.setClass(this, SerialModelConfirmationActivity.class));
        }
        // The scanner finishes in both branches, after the result is set or the confirmation
        // screen is started.
        finish();
    }
}
