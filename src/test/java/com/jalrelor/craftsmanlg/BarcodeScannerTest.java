/*
 * Drives BarcodeScanner without a camera: read hands decoded text to handleResult and returns the
 * texts of the dialog that then shows, press clicks one of its buttons, and the tests follow where
 * each choice leads, either to the next activity started or to the result returned to
 * GetStartedActivity. The waits track the dialog's 300 ms card show and its 500 ms slide-out, so a
 * press made before the slide-out ends lands in mid-animation.
 */
package com.jalrelor.craftsmanlg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.jalrelor.craftsmanlg.scanner.BarcodeScanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** J15: the camera reads the model, then the serial; each read's dialog hands the user's choice back to the scanner. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeScannerTest {
    /**
     * A model number and a serial number that the scanner accepts as such; "#?" in the tests is
     * text it rejects.
     */
    private static final String MODEL = "247.290001", SERIAL = "1A245B3S015";

    /** The camera reads text; returns the dialog's texts once its card shows (after 300 ms). */
    private static List<String> read(BarcodeScanner scanner, String text) {
        scanner.handleResult(new Result(text, null, null, BarcodeFormat.CODE_128));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        return Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** Presses a button of the dialog and lets its 500 ms slide-out end. */
    private static void press(String text) {
        Screens.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    private static BarcodeScanner scanner() {
        return Robolectric.buildActivity(BarcodeScanner.class).setup().get();
    }

    @Test
    public void modelThenSerialLandOnceOnTheConfirmation() {
        BarcodeScanner scanner = scanner();
        List<String> seen = read(scanner, MODEL);
        // seen.toString() is the failure message, so a mismatch prints every text the dialog held.
        assertTrue(seen.toString(), seen.contains("Model number " + MODEL + " scanned. Now scan the serial number."));
        press("SCAN SERIAL NUMBER");
        // Scanning the model again while the serial is awaited gives its own message, and the
        // unsuccessful line stays hidden.
        seen = read(scanner, MODEL);
        assertTrue(seen.contains("This model number is already scanned. Now scan the serial number."));
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.tv_unsuccessfull).getVisibility());
        press("SCAN SERIAL NUMBER");
        assertTrue(read(scanner, SERIAL).contains("Serial number " + SERIAL + " scanned."));
        press("CONTINUE");

        Intent confirm = Screens.next(scanner);
        assertEquals(SerialModelConfirmationActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals(MODEL + " " + SERIAL, confirm.getStringExtra("model_number") + " " + confirm.getStringExtra("serial_number"));
        // Nothing further was started, so the confirmation opened once, and the scanner is
        // finishing.
        assertNull(Screens.next(scanner));
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void forGetStartedTheNumbersComeBackAsItsResult() {
        Activity getStarted = Robolectric.buildActivity(GetStartedActivity.class).setup().get();
        ActivityController<BarcodeScanner> controller = Robolectric.buildActivity(BarcodeScanner.class);
        // Set before setup so that, from creation on, the scanner sees it was started for a result
        // by GetStartedActivity.
        shadowOf(controller.get()).setCallingActivity(new ComponentName(getStarted, GetStartedActivity.class));
        BarcodeScanner scanner = controller.setup().get();
        read(scanner, MODEL);
        press("SCAN SERIAL NUMBER");
        read(scanner, SERIAL);
        press("CONTINUE");
        // Here CONTINUE starts nothing and returns RESULT_OK instead.
        assertNull(Screens.next(scanner));
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());

        // Hands the scanner's result intent to GetStartedActivity's onActivityResult with request
        // code 201, after which GetStartedActivity opens the confirmation with both numbers.
        shadowOf(getStarted).callOnActivityResult(201, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        Intent confirm = Screens.next(getStarted);
        assertEquals(SerialModelConfirmationActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals(MODEL + " " + SERIAL, confirm.getStringExtra("model_number") + " " + confirm.getStringExtra("serial_number"));
    }

    @Test
    public void unreadableCodeAndEnterManually() {
        BarcodeScanner scanner = scanner();
        // Text that is neither number shows the unsuccessful dialog.
        assertTrue(read(scanner, "#?").contains("SCAN UNSUCCESSFUL"));
        press("SCAN AGAIN");
        read(scanner, MODEL);
        press("SCAN SERIAL NUMBER");
        read(scanner, SERIAL);
        // From the serial dialog, ENTER MANUALLY opens ManualBarcodeActivity with both numbers
        // already in its extras.
        press("ENTER MANUALLY");
        Intent manual = Screens.next(scanner);
        assertEquals(ManualBarcodeActivity.class.getName(), manual.getComponent().getClassName());
        assertEquals(MODEL + " " + SERIAL, manual.getStringExtra("model_number") + " " + manual.getStringExtra("serial_number"));
        assertNull(Screens.next(scanner));
        assertTrue(scanner.isFinishing());
    }

    /** Back within the 500 ms slide-out after a button: the button's choice holds and the dialog closes once. */
    private static void pressThenBack(String text) {
        Screens.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ShadowDialog.getLatestDialog().onBackPressed();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    @Test
    public void backWhileADialogClosesIsDropped() {
        BarcodeScanner scanner = scanner();
        read(scanner, "#?");
        pressThenBack("SCAN AGAIN");
        read(scanner, MODEL);
        pressThenBack("SCAN SERIAL NUMBER");
        // Had back been taken as leaving the scanner, it would be finishing here.
        assertFalse(scanner.isFinishing());
        // The serial choice survived back, so the serial is accepted.
        assertTrue(read(scanner, SERIAL).contains("Serial number " + SERIAL + " scanned."));
    }
}
