/*
 * Drives DeviceScannerActivity under Robolectric against StandInServer. Each test starts the
 * scanner with a model and serial in its intent, then feeds it meter advertisements through
 * BLELiveDataTest.advertise. It presses on-screen buttons by their text, then checks the screen,
 * the result dialog and the record the server holds for that serial. meterFound readies the phone,
 * builds the scanner and sends one reading. result polls the static AlertDialogs.pDialog until the
 * loading dialog has been replaced. The registration tests sign in first, because the stored
 * device record is expected to carry the account's email.
 */
package com.jalrelor.craftsmanlg;

import static com.jalrelor.craftsmanlg.BLELiveDataTest.advertise;
import static com.jalrelor.craftsmanlg.BLELiveDataTest.bytes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrelor.craftsmanlg.realm.RealmOperations;
import com.jalrelor.craftsmanlg.util.Utility;
import com.jalrelor.craftsmanlg.views.AlertDialogs;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/** J18: the meter scan and the device's registration (the first test runs the whole flow from GetStarted's manual entry). */
@RunWith(RobolectricTestRunner.class)
public class DeviceScannerTest {
    /**
     * Credentials of the account that registers each device; the registration tests look for this
     * email inside the server's device record.
     */
    static final String RAY = "ray.register@mail.example", RAY_PW = "AddMower#2024";
    /**
     * Address sent with every meter reading; the first test expects it back as the stored
     * mac_address.
     */
    private static final String MAC = "C4:7F:51:00:20:01";

    /**
     * Runs once for the class, so the shared server is up before any activity sends a request.
     */
    @BeforeClass
    public static void server() {
        StandInServer.shared();
    }

    /**
     * setup takes the activity through create, start and resume, so the scanner is on screen
     * before any advertisement is sent.
     */
    private static Activity scanning(String model, String serial) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceScannerActivity.class)
                .putExtra("model_number", model).putExtra("serial_number", serial);
        return Robolectric.buildActivity(DeviceScannerActivity.class, intent).setup().get();
    }

    /**
     * Order matters: the phone is made ready before the activity is built, and the reading is sent
     * only once a scanner exists to receive it.
     */
    private static Activity meterFound(String model, String serial) {
        BLELiveDataTest.phoneReady();
        Activity scanner = scanning(model, serial);
        meter(0x12, 0x50);
        return scanner;
    }

    /** The meter advertises its hours (BCD 00hh.mm given as two bytes) and then 12.60 V. */
    private static void meter(int hours, int hundredths) {
        // Example: hours 0x12 and hundredths 0x50 are read as 12.50 hours, which the first test
        // expects to see shown as 12:30 and stored as 12.5.
        advertise(BLELiveDataTest.METER, MAC, bytes(0xC0, 0x00, hours, hundredths));
        // The second advertisement carries the voltage, which the first test expects stored as
        // 12.6.
        advertise(BLELiveDataTest.METER, MAC, bytes(0xB0, 0x00, 0x12, 0x60));
    }

    private static List<String> texts(Activity a) {
        return Screens.texts(a.getWindow().getDecorView());
    }

    /** Waits for the success or failure dialog that follows the loading one. */
    private static Dialog result() {
        // pDialog is one static slot that the loading dialog fills first. Polling for up to ten
        // seconds, until its type is no longer PROGRESS_TYPE, waits out the server round trip and
        // returns whichever dialog replaced it.
        Screens.idleUntil(() -> AlertDialogs.pDialog != null && AlertDialogs.pDialog.getAlerType() != SweetAlertDialog.PROGRESS_TYPE, 10_000);
        return AlertDialogs.pDialog;
    }

    /**
     * Reads a text view inside a SweetAlert dialog by the library's id, such as the title or
     * content text.
     */
    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Full path: GetStarted, manual entry, confirm screen, scanner, then registration. Each screen
     * is reached through Screens.follow within one second.
     */
    @Test
    public void handEnteredNumbersAndMeterRegisterTheDevice() {
        Screens.signIn(RAY, RAY_PW);
        BLELiveDataTest.phoneReady();
        Activity getStarted = Robolectric.buildActivity(GetStartedActivity.class).setup().get();
        getStarted.findViewById(R.id.btn_enter_manually).performClick();
        Activity manual = Screens.follow(getStarted, 1000);
        ((EditText) manual.findViewById(R.id.et_model)).setText("247.370002");
        ((EditText) manual.findViewById(R.id.et_serial)).setText("1C245B3R001");
        manual.findViewById(R.id.buttonRegister).performClick();
        Activity confirm = Screens.follow(manual, 1000);
        // The confirm screen must echo both typed numbers before the flow may go on.
        assertTrue(texts(confirm).containsAll(Arrays.asList("247.370002", "1C245B3R001")));
        confirm.findViewById(R.id.buttonNext).performClick();
        Activity scanner = Screens.follow(confirm, 1000);
        // The reading is sent only after the scanner from the flow is showing. 12.50 hours shows
        // as 12:30 because 0.50 of an hour is 30 minutes.
        meter(0x12, 0x50);
        assertTrue(texts(scanner).contains("Hours received: 12:30"));

        // CONFIRM sends the registration; result then waits for the dialog that follows the
        // loading one.
        Screens.click(scanner.getWindow().getDecorView(), "CONFIRM");
        Dialog done = result();
        assertEquals("Congratulations!", text(done, cn.pedant.SweetAlert.R.id.title_text));
        // Dismissing the success dialog is the step that leads on to DashboardActivity.
        done.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(Screens.follow(scanner, 1000) instanceof DashboardActivity);
        // The server's record must hold the meter's hours and voltage, the advertised address and
        // the account email.
        String device = StandInServer.device("1C245B3R001");
        // The record is passed as the assertion message, so a failing check prints it.
        assertTrue(device, device.contains("\"total_run_hours\":12.5") && device.contains("\"total_battery_voltage\":12.6")
                && device.contains("\"mac_address\":\"" + MAC + "\"") && device.contains(RAY));
        // The local Realm copy and the has-device flag must agree with the server.
        assertEquals(12.5, new RealmOperations().getDeviceBySerial("1C245B3R001").getTotalRunHours(), 0);
        assertTrue(new Utility(scanner).getHasDevice());
    }

    @Test
    public void registeredSerialShowsTheServersErrorThenGetStarted() {
        Screens.signIn(RAY, RAY_PW);
        // The server treats this serial as already registered. The same steps therefore end in a
        // failure dialog that carries the server's own title and message.
        Activity scanner = meterFound("247.290001", "1A245B30001");
        Screens.click(scanner.getWindow().getDecorView(), "CONFIRM");
        Dialog failed = result();
        assertEquals("Already registered", text(failed, cn.pedant.SweetAlert.R.id.title_text));
        assertEquals("Serial number 1A245B30001 is already registered.", text(failed, cn.pedant.SweetAlert.R.id.content_text));
        failed.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Dismissing the failure dialog sends the user back to GetStartedActivity rather than on
        // to the dashboard.
        assertEquals(GetStartedActivity.class.getName(), Screens.next(scanner).getComponent().getClassName());
    }

    @Test
    public void staleTokenIsRefreshedAndTheRegistrationRetried() {
        Screens.signIn(RAY, RAY_PW);
        // Tokens are fetched straight from the server and stored. The current access token is
        // noted before expireTokens makes the server reject it.
        JsonObject sso = JsonParser.parseString(StandInServer.authenticateReply(RAY, RAY_PW)).getAsJsonObject();
        Utility utility = new Utility(RuntimeEnvironment.getApplication());
        utility.setToken(sso.get("authToken").getAsString());
        utility.setRefreshToken(sso.get("refreshToken").getAsString());
        String stale = utility.getAccessToken();
        StandInServer.expireTokens();
        // Registration must still succeed with expired tokens, so the app has to refresh them and
        // send the request again.
        Activity scanner = meterFound("247.290001", "1C245B3R002");
        Screens.click(scanner.getWindow().getDecorView(), "CONFIRM");
        assertEquals("Congratulations!", text(result(), cn.pedant.SweetAlert.R.id.title_text));
        assertTrue(StandInServer.device("1C245B3R002").contains(RAY));
        // A new access token, together with the login being kept, shows that the refresh path ran.
        assertTrue(!stale.equals(utility.getAccessToken()) && utility.isLogin());
    }

    @Test
    public void noMeterIn10sShowsTryAgain() {
        BLELiveDataTest.phoneReady();
        Activity scanner = scanning("247.290001", "1C245B3R003");
        // The search lasts ten seconds: after nine the screen still says SEARCHING, and the tenth
        // second turns it to METER NOT FOUND.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertTrue(texts(scanner).contains("SEARCHING"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(texts(scanner).contains("METER NOT FOUND"));
        // TRY AGAIN restarts the scanner with the same model and serial extras, so nothing has to
        // be entered again.
        Screens.click(scanner.getWindow().getDecorView(), "TRY AGAIN");
        Intent again = Screens.next(scanner);
        assertEquals("1C245B3R003", again.getStringExtra("serial_number"));
        assertEquals("247.290001", again.getStringExtra("model_number"));

        // Once a reading has arrived, a full ten seconds of idling must leave METER FOUND, so the
        // timeout never overwrites a found meter.
        Activity found = meterFound("247.290001", "1C245B3R003");
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(texts(found).contains("METER FOUND"));
    }

    @Test
    public void handEnteredHoursAreClampedAndSentAsHundredths() {
        Screens.signIn(RAY, RAY_PW);
        BLELiveDataTest.phoneReady();
        Activity scanner = scanning("247.370002", "1C245B3R004");
        // 0x03 0x05 is 3.05 hours, shown as 3:03 because 0.05 of an hour is 3 minutes.
        meter(0x03, 0x05);
        assertTrue(texts(scanner).contains("Hours received: 3:03"));
        Screens.click(scanner.getWindow().getDecorView(), "ENTER MANUALLY");
        EditText hours = scanner.findViewById(R.id.et_manual_hours), minutes = scanner.findViewById(R.id.et_manual_minutes);
        // The manual fields are prefilled from the received reading, each with its unit.
        assertEquals("3 hours|3 minutes", hours.getText() + "|" + minutes.getText());
        // A minute value above 59 is held at 59, and a three-digit entry keeps only its first two
        // digits.
        minutes.setText("75");
        assertEquals("59", minutes.getText().toString());
        minutes.setText("123");
        assertEquals("12", minutes.getText().toString());
        // 7 hours 5 minutes is sent in hundredths of an hour: 7 + 5/60 = 7.083, stored as 7.08.
        // The meter's 3.05 is kept separately as initial_run_hours.
        hours.setText("7");
        minutes.setText("5");
        Screens.click(scanner.getWindow().getDecorView(), "CONFIRM");
        assertEquals("Congratulations!", text(result(), cn.pedant.SweetAlert.R.id.title_text));
        String device = StandInServer.device("1C245B3R004");
        assertTrue(device, device.contains("\"manual_hours\":7.08") && device.contains("\"initial_run_hours\":3.05"));
    }

    @Test
    public void bluetoothPermissionAndLocationAreAskedForInTurn() {
        Application app = RuntimeEnvironment.getApplication();
        // Location starts switched off, so the third prompt, for location settings, is reached.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        Activity scanner = scanning("247.290001", "1C245B3R005");
        // First step: Bluetooth is off, so the scanner asks for it to be enabled. The shadow
        // adapter is turned on before the OK result is delivered.
        Intent enable = Screens.next(scanner);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(scanner).receiveResult(enable, Activity.RESULT_OK, null);
        Screens.idleUntil(() -> true, 0);
        // Second step: location permissions are requested. They are granted in the shadow app
        // before the result callback is called by hand with request code 1.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, Screens.next(scanner).getAction());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        scanner.onRequestPermissionsResult(1, new String[0], new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Screens.idleUntil(() -> true, 0);
        // Third step: a location dialog appears, and its positive button opens the location source
        // settings.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idleUntil(() -> true, 0);
        Intent settings = Screens.next(scanner);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // Location is switched on before the settings screen returns. The meter must then be found
        // even though the result is RESULT_CANCELED.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        shadowOf(scanner).receiveResult(settings, Activity.RESULT_CANCELED, null);
        meter(0x12, 0x50);
        assertTrue(texts(scanner).contains("METER FOUND"));
    }

    @Test
    public void aDialogOpenedByTheResultDialogsCallbackStaysOpen() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Each result dialog's callback opens a loading dialog, which overwrites pDialog. Each
        // result dialog is therefore kept before its button is clicked.
        AlertDialogs.success(a, "Congratulations!", "", d -> AlertDialogs.showLoading(a, "Please wait"));
        Dialog done = AlertDialogs.pDialog;
        done.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        AlertDialogs.failure(a, "Oops", "", d -> AlertDialogs.showLoading(a, "Please wait"));
        Dialog failed = AlertDialogs.pDialog;
        failed.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // After the looper runs, both result dialogs must be closed while the loading dialog from
        // their callback still shows.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(done.isShowing() || failed.isShowing());
        assertTrue(AlertDialogs.pDialog.isShowing());
    }
}
