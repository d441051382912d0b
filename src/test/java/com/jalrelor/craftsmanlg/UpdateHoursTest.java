/*
 * Drives the UpdateHours screen under Robolectric against the shared StandInServer. Each test
 * signs in, types or resets run hours and clicks a button. It then feeds a simulated GPS fix and
 * reads back what the server stored for the device and what the local Realm store holds. The
 * @Before step grants fine location, sets high-accuracy mode and enables GPS, so a fix the test
 * pushes in can answer the screen's location request. send ties together the click, the fix and
 * the wait for the "Hours updated." text, in that order.
 */
package com.jalrelor.craftsmanlg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrelor.craftsmanlg.realm.RealmOperations;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import standin.StandInServer;

/** J24: hours entered or reset are computed from the stored device and sent with the location; the reply is stored. */
@RunWith(RobolectricTestRunner.class)
public class UpdateHoursTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Serial of the demo account's mower, used by the tests that go through demoScreen.
     */
    private static final String DEMO = "1A245B39999";

    @BeforeClass
    public static void server() {
        StandInServer.shared();
    }

    @Before
    public void signedInWithLocation() {
        McpDetailTest.signIn();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Clicks the button, hands the screen a location fix and waits for the reply; returns the device on the server. */
    private static JsonObject send(Activity update, int button, String serial, double lat, double lon) {
        // The click comes before the fix here. The test that gives its fix first relies on the
        // screen finding it as the last known location instead.
        update.findViewById(button).performClick();
        fix(update, lat, lon);
        // Waits up to 5000 ms for the confirmation text anywhere in the window's views; the device
        // JSON is read only after it appears.
        Screens.idleUntil(() -> Screens.texts(update.getWindow().getDecorView()).contains("Hours updated."), 5000);
        return JsonParser.parseString(StandInServer.device(serial)).getAsJsonObject();
    }

    private static void fix(Activity update, double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // The fix is stamped with the current time; aLaterFixSendsNoSecondUpdate counts on such a
        // fix being found as a recent last known location.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) update.getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    private static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    /** The demo account's mower, which no other test reads, with these hours entered. */
    private Activity demoScreen(String hours) {
        Screens.signIn("demo.account@mail.example", "DemoMower#2024");
        ((LGApplication) app).setCurrentDevice(new RealmOperations().getDeviceBySerial(DEMO));
        Activity update = Robolectric.buildActivity(UpdateHours.class).setup().get();
        ((EditText) update.findViewById(R.id.et_manual_hours)).setText(hours);
        return update;
    }

    @Test
    public void aLaterFixSendsNoSecondUpdate() {
        Activity update = demoScreen("70");
        fix(update, 35.0, -85.0); // a recent fix, found as the last known one, then a new one
        update.findViewById(R.id.btn_update).performClick();
        Screens.idleUntil(() -> Screens.texts(update.getWindow().getDecorView()).contains("Hours updated."), 5000);
        fix(update, 36.0, -86.0);
        // Gives a second update up to one second to replace latitude 35.0 on the server. The
        // assertion below requires that none did, so the later fix at 36.0 must not trigger
        // another send.
        Screens.idleUntil(() -> !StandInServer.device(DEMO).contains("\"latitude\":35.0"), 1000);
        assertEquals(35.0, JsonParser.parseString(StandInServer.device(DEMO)).getAsJsonObject().get("latitude").getAsDouble(), 1e-9);
    }

    @Test
    public void withoutLocationPermissionTheUpdateIsStillSent() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The permission is withdrawn after the @Before grant, yet the 71 entered hours still
        // reach the server as 71.0 total run hours. The 0,0 fix is passed only because send always
        // supplies one.
        assertEquals(71.0, send(demoScreen("71"), R.id.btn_update, DEMO, 0, 0).get("total_run_hours").getAsDouble(), 1e-9);
    }

    @Test
    public void enteredHoursAreSentWithTheLocationAndStored() {
        ((LGApplication) app).setCurrentDevice(new RealmOperations().getDeviceBySerial(McpDetailTest.MOWER));
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dash.findViewById(R.id.lo_run_hours).performClick();
        // Screens.follow returns the screen the dashboard started within 1000 ms; its fields start
        // from the stored device's hours.
        Activity update = Screens.follow(dash, 1000);
        assertEquals("12", text(update, R.id.et_manual_hours));
        assertEquals("0 minutes", text(update, R.id.et_manual_minutes));

        ((EditText) update.findViewById(R.id.et_manual_hours)).setText("14");
        ((EditText) update.findViewById(R.id.et_manual_minutes)).setText("30");
        JsonObject sent = send(update, R.id.btn_update, McpDetailTest.MOWER, 36.16, -86.78);
        // 14 hours and 30 minutes are sent as 14 + 30/60 = 14.5.
        assertEquals(14.5, sent.get("total_run_hours").getAsDouble(), 1e-9);
        assertEquals(36.16, sent.get("latitude").getAsDouble(), 1e-9);
        assertEquals(-86.78, sent.get("longitude").getAsDouble(), 1e-9);
        // The server reply is written back to the local store, so the Realm device also reads
        // 14.5.
        assertEquals(14.5, new RealmOperations().getDeviceBySerial(McpDetailTest.MOWER).getTotalRunHours(), 1e-9);
        // The screen finishes only after a short delay following the reply, so the looper runs 500
        // ms before the check.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(update.isFinishing());
    }

    @Test
    public void hoursWithAndWithoutReset() {
        // the tractor: 61.25 hours, none of them manual, 61.25 initial
        ActivityController<UpdateHours> screen = Robolectric.buildActivity(UpdateHours.class).setup();
        Activity update = screen.get();
        EditText hours = update.findViewById(R.id.et_manual_hours), minutes = update.findViewById(R.id.et_manual_minutes);
        // Typing 75 minutes is clamped to 59.
        minutes.setText("75");
        assertEquals("59", minutes.getText().toString());
        // Each row is the hours text, the minutes text and the expected getRunHours string. "7
        // hours" and "3 minutes" give 7 + 3/60 = 7.05. An empty hours field counts as 0 (0.50) and
        // an empty minutes field as 0 (12.00). 12 h 59 min is 12.9833, shown to two places as
        // 12.98.
        String[][] runHours = {{"7 hours", "3 minutes", "7.05"}, {"", "30", "0.50"}, {"12", "", "12.00"}, {"12", "59", "12.98"}};
        for (String[] k : runHours) {
            hours.setText(k[0]);
            minutes.setText(k[1]);
            assertEquals(k[2], ReflectionHelpers.callInstanceMethod(update, "getRunHours"));
        }

        // entered: the hours as entered, manual too, initial = real hours (total - manual) + initial
        hours.setText("70");
        minutes.setText("3");
        JsonObject sent = send(update, R.id.btn_update, McpDetailTest.TRACTOR, 41.88, -87.63);
        assertEquals(70.05, sent.get("total_run_hours").getAsDouble(), 1e-9);
        assertEquals(70.05, sent.get("manual_hours").getAsDouble(), 1e-9);
        // Total and manual are both 70.05, and initial = (61.25 - 0) + 61.25 = 122.5.
        assertEquals(122.5, sent.get("initial_run_hours").getAsDouble(), 1e-9);

        // reset: (70.05 - 70.05) + 122.5 from the stored reply, no manual hours, initial 0
        screen.pause().stop().destroy();
        Activity again = Robolectric.buildActivity(UpdateHours.class).setup().get();
        sent = send(again, R.id.btn_reset_hours, McpDetailTest.TRACTOR, 41.9, -87.6);
        assertEquals(122.5, sent.get("total_run_hours").getAsDouble(), 1e-9);
        assertEquals(0.0, sent.get("manual_hours").getAsDouble(), 1e-9);
        assertEquals(0.0, sent.get("initial_run_hours").getAsDouble(), 1e-9);
        // The reset reply also reaches the Realm store.
        assertEquals(122.5, new RealmOperations().getDeviceBySerial(McpDetailTest.TRACTOR).getTotalRunHours(), 1e-9);
    }
}
