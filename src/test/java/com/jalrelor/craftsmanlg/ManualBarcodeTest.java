/*
 * A Robolectric test of ManualBarcodeActivity's field checks and its two-step hand-off to
 * DeviceScannerActivity. The register helper fills both fields, clicks buttonRegister, and packs
 * both error texts and the focused field into one string, so each case is a single assertion.
 * Rejected input starts nothing. Valid input starts a confirmation screen whose Next button starts
 * the scanner with both numbers as extras.
 */
package com.jalrelor.craftsmanlg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** J16 Manual barcode: checks, errors and focus; J17 the confirmation hands both numbers to the meter scan. */
@RunWith(RobolectricTestRunner.class)
public class ManualBarcodeTest {
    /**
     * Set at the start of the test. register reads its views and fails if it is still null.
     */
    private Activity manual;

    /** Types both numbers, presses Next; returns "model error|serial error|focused field". */
    private String register(String model, String serial) {
        EditText etModel = manual.findViewById(R.id.et_model), etSerial = manual.findViewById(R.id.et_serial);
        etModel.setText(model);
        etSerial.setText(serial);
        manual.findViewById(R.id.buttonRegister).performClick();
        // A field with no error gives "null" in the string, because getError returns null and
        // string concatenation prints it.
        return etModel.getError() + "|" + etSerial.getError() + "|" + (etModel.hasFocus() ? "model" : etSerial.hasFocus() ? "serial" : "none");
    }

    @Test
    public void checksThenConfirmationThenMeterScan() {
        manual = Robolectric.buildActivity(ManualBarcodeActivity.class).setup().get();
        // Expected results traced from these cases. Two characters fail and three pass for each
        // field: "AB" and "1C" are too short, while "ABC" and "1C2" pass. When both fields fail,
        // or only the serial fails, focus ends on the serial field. When only the model fails,
        // focus goes to the model field.
        assertEquals("This field is required|This field is required|serial", register("", ""));
        assertEquals("This model number is too short|This field is required|serial", register("AB", ""));
        assertEquals("This model number is too short|null|model", register("AB", "1C2"));
        assertEquals("null|This serial number is too short|serial", register("ABC", "1C"));
        assertNull(Screens.next(manual));

        // A dotted model number of ten characters passes, and focus stays on the serial field.
        assertEquals("null|null|serial", register("247.290001", "1C2"));
        // Turns the started intent into a running confirmation screen, whose texts must include
        // both numbers.
        Activity confirm = Screens.start(Screens.next(manual));
        assertTrue(Screens.texts(confirm.getWindow().getDecorView()).containsAll(Arrays.asList("247.290001", "1C2")));
        confirm.findViewById(R.id.buttonNext).performClick();
        Intent scan = Screens.next(confirm);
        assertEquals(DeviceScannerActivity.class.getName(), scan.getComponent().getClassName());
        // Both numbers are joined with a space, so one assertion checks both extras.
        assertEquals("247.290001 1C2", scan.getStringExtra("model_number") + " " + scan.getStringExtra("serial_number"));
    }
}
