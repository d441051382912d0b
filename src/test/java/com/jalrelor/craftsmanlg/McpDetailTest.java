package com.jalrelor.craftsmanlg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.jalrelor.craftsmanlg.model.McpSingleton;
import com.jalrelor.craftsmanlg.realm.DeviceMaintenanceCheckpoint;
import com.jalrelor.craftsmanlg.realm.RealmOperations;
import com.jalrelor.craftsmanlg.swiper.SwipeView;
import com.jalrelor.craftsmanlg.util.Utility;
import com.liulishuo.magicprogresswidget.MagicProgressCircle;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/** J20: the checkpoint detail's dial, its swipe to reset and its links. */
@RunWith(RobolectricTestRunner.class)
public class McpDetailTest {
    /**
     * These are the serials of the signIn account's two devices, and GroupedMcpDetailTest and
     * MaintenanceRecordsTest use them too.
     */
    static final String TRACTOR = "1A245B37001", MOWER = "1B245B37002";

    @BeforeClass
    public static void server() {
        StandInServer.shared();
    }

    /** Signs in as the account whose devices only these tests change. */
    static void signIn() {
        Screens.signIn("mia.maint@mail.example", "Maintain#2024");
    }

    /** Opens the dashboard and taps the checkpoint of this name; returns the detail screen it starts. */
    static Activity openCheckpoint(String name) {
        // A fresh dashboard is built on each call, so the list reflects the checkpoints stored at
        // that moment.
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ExpandableListView list = dash.findViewById(R.id.elv_checkpoints);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (((DeviceMaintenanceCheckpoint) adapter.getChild(g, c)).getName().equals(name)) {
                    // The group is expanded first so the child has a position in the flat list.
                    // The loop does not stop at a match, so every checkpoint of this name gets
                    // clicked.
                    list.expandGroup(g);
                    list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
                }
            }
        }
        // Waits up to 1000 ms for the detail screen the click starts.
        return Screens.follow(dash, 1000);
    }

    static int records(String serial, String name) {
        int n = 0;
        for (JsonElement r : JsonParser.parseString(StandInServer.records(serial)).getAsJsonArray()) {
            n += r.getAsJsonObject().get("name").getAsString().equals(name) ? 1 : 0;
        }
        return n;
    }

    /** Drags the thumb from the start to this fraction of the bar and lets go. */
    static void swipe(SwipeView bar, float fraction) {
        long t = SystemClock.uptimeMillis();
        // Events are sent at half the bar's height. The drag ends at width × fraction, so 1f
        // reaches the far end and 0.6f stops partway.
        float y = bar.getHeight() / 2f, x = bar.getWidth() * fraction;
        // The press lands one pixel inside the left padding, where the thumb starts. The move and
        // the release follow 50 ms and 100 ms later.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getPaddingLeft() + 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String webBody(Activity from) {
        // An array is used so the wait's lambda can keep the intent it found. The started screen
        // must be WebContentLoaderActivity.
        final Intent[] next = new Intent[1];
        Screens.idleUntil(() -> (next[0] = Screens.next(from)) != null, 5000);
        assertEquals(WebContentLoaderActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0].getStringExtra("web_content_body");
    }

    @Test
    public void resetOilChangeShowsItFullAndRecordsIt() {
        signIn();
        int before = records(TRACTOR, "OIL CHANGE");
        Activity detail = openCheckpoint("OIL CHANGE");
        assertEquals("OIL CHANGE", text(detail, R.id.tv_title));

        swipe(detail.findViewById(R.id.slideToUnlock), 1f);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After an OIL CHANGE reset, the dial must read a full 50:00, and the stored checkpoint
        // must hold 50.0 hours.
        Screens.idleUntil(() -> text(detail, R.id.tv_cp_value).equals("50:00"), 5000);
        assertEquals("50:00", text(detail, R.id.tv_cp_value));
        assertEquals(before + 1, records(TRACTOR, "OIL CHANGE"));
        for (DeviceMaintenanceCheckpoint c : new RealmOperations().getDeviceBySerial(TRACTOR).getDeviceMaintenanceCheckpoints()) {
            if (c.getName().equals("OIL CHANGE")) {
                assertEquals(50.0, c.getRemainingHours(), 1e-9);
            }
        }
        Activity records = Robolectric.buildActivity(MaintenanceRecordsActivity.class).setup().get();
        // The records screen loads on its own, so the test waits up to 5000 ms for the new record
        // to appear.
        Screens.idleUntil(() -> Screens.texts(records.getWindow().getDecorView()).contains("OIL CHANGE"), 5000);
        assertTrue(Screens.texts(records.getWindow().getDecorView()).contains("OIL CHANGE"));

        Screens.click(detail.getWindow().getDecorView(), "SHOW ME HOW");
        assertTrue(webBody(detail).contains("<h2>Change the oil</h2>"));
        Screens.click(detail.getWindow().getDecorView(), "ORDER PARTS");
        Intent parts = Screens.next(detail);
        assertEquals(OrderPartsActivity.class.getName(), parts.getComponent().getClassName());
        assertEquals("OIL CHANGE", parts.getStringExtra("mcp_name"));
        assertEquals("order_part_mcp", parts.getStringExtra("order_part_type"));
        Screens.click(detail.getWindow().getDecorView(), "STORE LOCATOR");
        assertEquals(StoreLocatorActivity.class.getName(), Screens.next(detail).getComponent().getClassName());
    }

    @Test
    public void swipeResetRebindsToTheNewCheckpoint() {
        signIn();
        int before = records(TRACTOR, "BLADE REPLACEMENT");
        Activity detail = openCheckpoint("BLADE REPLACEMENT");
        SwipeView bar = detail.findViewById(R.id.slideToUnlock);

        // A 0.6 swipe must spring back to progress 0 and open no dialog.
        swipe(bar, 0.6f);
        assertEquals(0, bar.getProgress());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        swipe(bar, 1f);
        assertEquals(0, bar.getProgress());
        // A full swipe also returns the bar to 0 but opens the dialog. Its negative button must
        // add no record, which is checked after a 200 ms pause.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Screens.idleUntil(() -> false, 200);
        assertEquals(before, records(TRACTOR, "BLADE REPLACEMENT"));

        // each reset on the same screen closes the checkpoint shown then
        for (int i = 1; i <= 2; i++) {
            swipe(bar, 1f);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Copied into a final local so the lambda can capture it. Pass i adds the i-th new
            // record, and the dial must show 25:00 again each time.
            final int want = before + i;
            Screens.idleUntil(() -> records(TRACTOR, "BLADE REPLACEMENT") == want && text(detail, R.id.tv_cp_value).equals("25:00"), 5000);
            assertEquals(want, records(TRACTOR, "BLADE REPLACEMENT"));
            assertEquals("25:00", text(detail, R.id.tv_cp_value));
        }
    }

    @Test
    public void showMeHowFetchRetriesWithTheRefreshedToken() {
        signIn();
        for (DeviceMaintenanceCheckpoint c : new RealmOperations().getDeviceBySerial(TRACTOR).getDeviceMaintenanceCheckpoints()) {
            // The chosen checkpoint goes into McpSingleton before McpDetail is built, because the
            // screen reads it there.
            if (c.getName().equals("OIL CHANGE")) McpSingleton.getInstance().setDmcp(c);
        }
        Activity detail = Robolectric.buildActivity(McpDetail.class).setup().get();
        new Utility(detail).setRefreshToken(JsonParser.parseString(StandInServer.authenticateReply("mia.maint@mail.example",
                "Maintain#2024")).getAsJsonObject().get("refreshToken").getAsString()); // a sign-in page's refresh token
        // The tokens are expired after the refresh token is stored, so SHOW ME HOW must still end
        // on the tutorial body.
        StandInServer.expireTokens();
        Screens.click(detail.getWindow().getDecorView(), "SHOW ME HOW");
        assertTrue(webBody(detail).contains("<h2>Change the oil</h2>"));
    }

    /**
     * Builds an unsaved checkpoint with the given name and hours, an 80 charge and 12.3 volts. It
     * puts the checkpoint into McpSingleton and starts McpDetail on it.
     */
    private static McpDetail dial(String name, double remaining, double total) {
        DeviceMaintenanceCheckpoint c = new DeviceMaintenanceCheckpoint();
        c.setName(name);
        c.setRemainingHours(remaining);
        c.setTotalHours(total);
        c.setRemainingBatteryCharge(80);
        c.setTotalBatteryVoltage(12.3);
        McpSingleton.getInstance().setDmcp(c);
        return Robolectric.buildActivity(McpDetail.class).setup().get();
    }

    @Test
    public void dialValueFillAndColourFollowTheName() {
        // Traced expectations. The fill is 1 − remaining/total: 40/50 gives 0.2, 12.5/25 gives
        // 0.5, 10/50 gives 0.8, 2.5/50 gives 0.95 and 8.6/10 gives 0.14. Hours show as H:MM, so
        // 12.5 shows 12:30, while 10-HOUR MAINTENANCE shows 8:00 for 8.6. Zero totals give "0.0"
        // with no fill. BATTERY STATUS shows the voltage as 12.3v, with a fill of 0.2 at an 80
        // charge.
        Object[][] cases = {
                // name, remaining, total hours -> value shown, dial fill, colour of the dial
                {"AIR FILTER CHANGE", 40.0, 50.0, "40:00", 0.2f, R.color.theme_green_dark},
                {"BLADE REPLACEMENT", 12.5, 25.0, "12:30", 0.5f, R.color.theme_dial_yellow},
                {"OIL CHANGE", 10.0, 50.0, "10:00", 0.8f, R.color.theme_dial_orange},
                {"OIL CHANGE", 2.5, 50.0, "2:30", 0.95f, R.color.theme_red},
                {"10-HOUR MAINTENANCE", 8.6, 10.0, "8:00", 0.14f, R.color.theme_green_dark},
                {"SEASONAL MAINTENANCE", 0.0, 0.0, "0.0", 0f, R.color.theme_green_dark},
                {"BATTERY STATUS", 0.0, 0.0, "12.3v", 0.2f, R.color.theme_green_dark},
        };
        for (Object[] k : cases) {
            McpDetail d = dial((String) k[0], (Double) k[1], (Double) k[2]);
            MagicProgressCircle circle = d.findViewById(R.id.mpc);
            assertEquals(k[0].toString(), k[3], text(d, R.id.tv_cp_value));
            // The case name is the assertion message, so a failure says which row broke. The fill
            // and colour are read from the circle's percent and defaultColor fields.
            assertEquals(k[0].toString(), (Float) k[4], ReflectionHelpers.<Float>getField(circle, "percent"), 1e-4);
            assertEquals(k[0].toString(), d.getResources().getColor((Integer) k[5]), (int) ReflectionHelpers.<Integer>getField(circle, "defaultColor"));
        }
        // Negative hours keep the sign in front of H:MM: −1.25 shows −1:15 and −0.5 shows −0:30.
        // The dial's start and end colours both turn red.
        McpDetail overdue = dial("AIR FILTER CHANGE", -1.25, 50.0);
        assertEquals("-1:15", text(overdue, R.id.tv_cp_value));
        assertEquals("-0:30", text(dial("OIL CHANGE", -0.5, 50.0), R.id.tv_cp_value));
        int red = overdue.getResources().getColor(R.color.theme_red);
        assertEquals(red, (int) ReflectionHelpers.<Integer>getField(overdue.findViewById(R.id.mpc), "startColor"));
        assertEquals(red, (int) ReflectionHelpers.<Integer>getField(overdue.findViewById(R.id.mpc), "endColor"));

        // The battery checkpoint reads BATTERY CHARGE and hides both the reset bar and its label,
        // while an ordinary checkpoint keeps the bar visible.
        McpDetail battery = dial("BATTERY STATUS", 0, 0);
        assertEquals("BATTERY CHARGE", text(battery, R.id.tv_cp_description));
        assertEquals(View.GONE, battery.findViewById(R.id.slideToUnlock).getVisibility());
        assertEquals(View.GONE, battery.findViewById(R.id.tv_slide_to_reset).getVisibility());
        assertEquals(View.VISIBLE, overdue.findViewById(R.id.slideToUnlock).getVisibility());
    }
}
