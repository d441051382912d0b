/*
 * Covers the report flow. ReportInstructionsActivity chooses the model number, serial number and
 * hours it passes on, from the current device or from its own extras. ReportActivity reads a
 * Bluetooth hour meter's advertisements into its form and mails the form through a chooser. One
 * test walks the whole path from the dashboard with a faked scan result; the others start each
 * screen directly and check the defaults, the hidden dashboard hours, and how hours are written.
 */
package com.jalrelor.craftsmanlg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.jalrelor.craftsmanlg.realm.Device;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;

import standin.StandInServer;

/** J29: ReportInstructions picks the numbers and hours; ReportActivity fills the form from the meter and emails it. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    /**
     * The application shadowed to grant location permissions and cast to LGApplication to set the
     * current device.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        StandInServer.shared();
    }

    /**
     * Reads the text a form field currently shows, as a String.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A Smart Hour Meter advertising header nibble h and the BCD digits in d (manufacturer data 59 00 h0 d...). */
    private static void advertise(int h, int d1, int d2, int d3) {
        // The meter is the same remote device each time, so every packet comes from one MAC
        // address, the one the report's "Mac Address" line expects.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice meter = adapter.getRemoteDevice("C4:7F:51:00:00:01");
        shadowOf(meter).setName("Smart Hour Meter");
        // A flags structure of length 2, then a manufacturer-specific structure whose length byte
        // 0x07 counts the 0xFF type byte plus six data bytes; h is shifted into the high nibble of
        // the third data byte.
        byte[] adv = {0x02, 0x01, 0x06, 0x07, (byte) 0xFF, 0x59, 0x00, (byte) (h << 4), (byte) d1, (byte) d2, (byte) d3};
        // ScanRecord.parseFromBytes is not public API, so it is reached by reflection.
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ClassParameter.from(byte[].class, adv));
        // Hands the result to the first scan callback registered with the shadow scanner, so the
        // report screen must already be scanning.
        shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next()
                .onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(meter, record, -60, 0L));
        // Runs whatever the scan callback posted to the main looper so the form fields are updated
        // before the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reportFromDashboardSendsScannedMeter() {
        // Bluetooth on, location permissions granted and location mode on, so the report screen
        // can scan.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        Screens.signIn("ann.active@mail.example", "GreenLawn#2024");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Drawer item 9 starts the report instructions; the first argument is not used on this
        // path.
        dashboard.onDrawerItemSelected(null, 9);
        Activity instructions = Screens.follow(dashboard, 5_000);
        Screens.click(instructions, R.string.lbl_next);
        Activity report = Screens.follow(instructions, 5_000);
        // Lets the report screen's delayed start-up run for one second before any packet is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((TextView) report.findViewById(R.id.activityReport_SerailNumberEditText)).setText("1A245B30009");
        // Header c with BCD digits 01 23 45 gives runtime 123.45; header b with 00 12 60 gives
        // voltage 12.60, written as 12.6, and leaves the runtime as it was.
        advertise(0xc, 0x01, 0x23, 0x45);
        advertise(0xb, 0x00, 0x12, 0x60);
        assertEquals("123.45", text(report, R.id.activityReport_meterRuntimeText));
        ((TextView) report.findViewById(R.id.activityReport_nameEditText)).setText("Ann");
        ((TextView) report.findViewById(R.id.activityReport_messageEditText)).setText("Meter stopped counting");
        Screens.click(report, R.string.report_send);

        // The mail goes through a chooser, so the ACTION_SEND intent is the one wrapped in its
        // EXTRA_INTENT.
        Intent send = Screens.next(report).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("support@example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Smart Lawn issue from Ann", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = send.getStringExtra(Intent.EXTRA_TEXT);
        for (String line : new String[]{"Your Name: Ann", "Model Number: 247.290001", "Serial Number: 1A245B30009",
                "Mower Runtime: 123.45", "Mower Voltage: 12.6", "Dashboard Hours: 37:30", "Bluetooth Enabled: Yes",
                "Mac Address: C4:7F:51:00:00:01", "Description: Meter stopped counting"}) {
            // Each line must open the body or follow a newline and a space.
            assertTrue(line + " in " + body, body.contains("\n " + line) || body.startsWith(line));
        }
    }

    /**
     * Starts the instructions screen with in, presses Next and returns the intent it starts, so
     * each case is read from what is passed on.
     */
    private Intent next(Intent in) {
        Activity instructions = Robolectric.buildActivity(ReportInstructionsActivity.class, in).setup().get();
        Screens.click(instructions, R.string.lbl_next);
        return Screens.next(instructions);
    }

    @Test
    public void instructionsPickNumbersAndHours() {
        Device device = new Device();
        device.setModelNumber("247.370002");
        device.setSerialNumber("1B245B30002");
        ((LGApplication) app).setCurrentDevice(device);
        // With no number extras and no hide flag, the model and serial come from the current
        // device and totalHours 2.5 is passed on.
        Intent plain = new Intent(app, ReportInstructionsActivity.class).putExtra("totalHours", 2.5);
        Intent out = next(plain);
        assertEquals("247.370002/1B245B30002/2.5", out.getStringExtra("model_number") + "/"
                + out.getStringExtra("serial_number") + "/" + out.getDoubleExtra("totalHours", 0));
        // Hiding the model number blanks both numbers: an empty string each, since null would
        // print as "null".
        out = next(new Intent(plain).putExtra("if_hide_model_number", true));
        assertEquals("/", out.getStringExtra("model_number") + "/" + out.getStringExtra("serial_number"));
        // With the hide flag and explicit numbers, those numbers pass through; with no totalHours
        // given, the screen sends -100.0 itself, as getDoubleExtra's default here is 0.
        out = next(new Intent(app, ReportInstructionsActivity.class).putExtra("if_hide_model_number", true)
                .putExtra("model_number", "13AX91ST099").putExtra("serial_number", "1A245B39999"));
        assertEquals("13AX91ST099/1A245B39999/-100.0", out.getStringExtra("model_number") + "/"
                + out.getStringExtra("serial_number") + "/" + out.getDoubleExtra("totalHours", 0));
    }

    /**
     * Builds the report screen and lets its first second of delayed work run before the test reads
     * it.
     */
    private Activity report(Intent in) {
        Activity report = Robolectric.buildActivity(ReportActivity.class, in).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return report;
    }

    @Test
    public void formAndTotalRunTime() {
        // No totalHours extra and an empty serial number, the case where the dashboard hours row
        // is hidden.
        Intent in = new Intent(app, ReportActivity.class).putExtra("model_number", "247.290001").putExtra("serial_number", "");
        Activity report = report(in);
        assertEquals(View.GONE, report.findViewById(R.id.loDashboardHours).getVisibility());
        // No meter has advertised and Bluetooth is off, so runtime, voltage and MAC read "Not
        // Found", Bluetooth reads "No", the model comes from the extra and the serial stays empty.
        assertEquals("Not Found|Not Found|Not Found|No|247.290001|", text(report, R.id.activityReport_meterRuntimeText) + "|"
                + text(report, R.id.activityReport_meterVoltageText) + "|" + text(report, R.id.activityReport_macAddressText)
                + "|" + text(report, R.id.activityReport_bluetoothText) + "|" + text(report, R.id.activityReport_ModelNumberEditText)
                + "|" + text(report, R.id.activityReport_SerailNumberEditText));
        // With Bluetooth off, the first thing the screen starts is the request to enable it.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, Screens.next(report).getAction());
        Screens.click(report, R.string.report_send);
        String body = Screens.next(report).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertFalse(body.contains("Dashboard Hours"));
        // Each row is hours, whole hours, minutes: the fraction times 60 gives the minutes, so
        // 1.75 gives 1:45, 0.1 gives 0:06 and 12.05 gives 12:03.
        for (double[] h : new double[][]{{2.5, 2, 30}, {1.75, 1, 45}, {0.1, 0, 6}, {12.05, 12, 3}}) {
            report = report(new Intent(in).putExtra("totalHours", h[0]));
            assertEquals(View.VISIBLE, report.findViewById(R.id.loDashboardHours).getVisibility());
            assertEquals(String.format("%d:%02d", (int) h[1], (int) h[2]), text(report, R.id.activityReport_dashboardHOursText));
        }
    }
}
