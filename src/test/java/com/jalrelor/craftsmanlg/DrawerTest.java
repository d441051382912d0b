/*
 * Checks the dashboard's navigation drawer under Robolectric against StandInServer, after signing
 * in as accounts whose devices produce different menus. labels and open scroll each position into
 * view and let layout run before reading or tapping its row. open sends a real down and up touch
 * at the row's centre and starts whatever intent the dashboard launched. The tray tests switch the
 * current device and check that the title, name, checkpoints, run time and menu follow it.
 */
package com.jalrelor.craftsmanlg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jalrelor.craftsmanlg.util.Utility;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/** J19: the navigation drawer's menu (with or without the parts manual), its profile and settings rows and its device tray. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    @BeforeClass
    public static void server() {
        StandInServer.shared();
    }

    /**
     * Advances the main looper by ms, running any layout and animation work due in that time.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps the menu row at position as a finger does, and returns the short name of the screen started, or null. */
    private static String tap(Activity db, int position) {
        Activity opened = open(db, position);
        return opened == null ? null : opened.getClass().getSimpleName();
    }

    /** Taps the menu row at position as a finger does, and returns the screen started, or null. */
    static Activity open(Activity db, int position) {
        RecyclerView menu = db.findViewById(R.id.drawer_list);
        // Scrolling and then idling 20 ms lets the RecyclerView bind a holder for the position;
        // for an unbound row findViewHolderForAdapterPosition returns null.
        menu.scrollToPosition(position);
        idle(20);
        View row = menu.findViewHolderForAdapterPosition(position).itemView;
        // The centre is taken in the list's own coordinates, because a child's left and top are
        // measured from its RecyclerView.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms later at the same point make a tap that passes through the list's
        // touch handling.
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Null means the tap started nothing, as happens with the first entry.
        Intent next = Screens.next(db);
        return next == null ? null : Screens.start(next);
    }

    private static List<String> labels(Activity db) {
        List<String> out = new ArrayList<>();
        RecyclerView menu = db.findViewById(R.id.drawer_list);
        // Reads every row's title, bringing each into view in turn for the same reason as open.
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            menu.scrollToPosition(i);
            idle(20);
            out.add(((TextView) menu.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_nav_title)).getText().toString());
        }
        return out;
    }

    @Test
    public void everyEntryOpensItsScreenWithoutPartsManual() throws Exception {
        Activity db = Screens.ssoSignIn("ann.active@mail.example", "GreenLawn#2024");
        assertEquals(Arrays.asList("Dashboard", "Maintenance Records", "Update Hours", "Weather", "Owner's Manual", "Engine Manual",
                "Order Parts", "Store Locator", "Pre-Start Checklist", "Report a Problem"), labels(db));
        // Tapping Dashboard while already on it starts nothing.
        assertNull(tap(db, 0));
        List<String> opened = new ArrayList<>();
        // Positions 1 to 9 are tapped in order, and each must start its own screen.
        for (int i = 1; i < 10; i++) opened.add(tap(db, i));
        assertEquals(Arrays.asList("MaintenanceRecordsActivity", "UpdateHours", "WeatherActivity", "OwnerManualActivity",
                "EngineManualActivity", "OrderPartsActivity", "StoreLocatorActivity", "PreStartChecklist", "ReportInstructionsActivity"), opened);

        db.findViewById(R.id.lo_profile).performClick();
        assertEquals(UserProfileActivity.class, Screens.follow(db, 1000).getClass());
        db.findViewById(R.id.lo_settings).performClick();
        assertEquals(SettingsActivity.class, Screens.follow(db, 1000).getClass());
    }

    @Test
    public void partsManualShownForModelWithoutFilter() throws Exception {
        Activity db = Screens.ssoSignIn("gus.parts@mail.example", "PartsBook#2024");
        // With the parts manual present, the menu matches nav_drawer_labels in full. That puts
        // Parts Manual at 5, Engine Manual at 6 and Report a Problem at 10.
        assertEquals(Arrays.asList(db.getResources().getStringArray(R.array.nav_drawer_labels)), labels(db));
        assertEquals("PartsManualActivity", tap(db, 5));
        assertEquals("EngineManualActivity", tap(db, 6));
        assertEquals("ReportInstructionsActivity", tap(db, 10));

        // switching to a "247." model drops the parts manual and moves the later entries up
        openTray(db).findViewHolderForAdapterPosition(1).itemView.performClick();
        // Idling lets the switch apply; the menu then has 10 entries, with Engine Manual at 5 and
        // Report a Problem at 9.
        idle(0);
        assertEquals(10, labels(db).size());
        assertEquals("EngineManualActivity", tap(db, 5));
        assertEquals("ReportInstructionsActivity", tap(db, 9));
    }

    /**
     * Opens the tray from the device bar and gives it 400 ms of looper time to lay out before the
     * list is returned.
     */
    static RecyclerView openTray(Activity db) {
        db.findViewById(R.id.lo_device_bar).performClick();
        idle(400);
        return db.findViewById(R.id.devices_list);
    }

    @Test
    public void traySwitchesDeviceAndAddsProduct() throws Exception {
        Activity db = Screens.ssoSignIn("ann.active@mail.example", "GreenLawn#2024");
        RecyclerView tray = openTray(db);
        // The tray lists each device and ends with an ADD PRODUCT row.
        assertEquals(Arrays.asList("BACK YARD TRACTOR", "FRONT YARD MOWER", "ADD PRODUCT"), Screens.texts(tray));

        // Choosing the second device must update the title, the name, the first group's checkpoint
        // names, the second group's count and the total run time.
        tray.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle(0);
        assertEquals("FRONT YARD MOWER", ((TextView) db.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Front yard mower", ((TextView) db.findViewById(R.id.tv_device_name)).getText().toString());
        ExpandableListView list = db.findViewById(R.id.elv_checkpoints);
        assertEquals(Arrays.asList("AIR FILTER CHANGE", "BLADE REPLACEMENT", "OIL CHANGE"), DashboardTest.names(list, 0));
        assertEquals(3, list.getExpandableListAdapter().getChildrenCount(1));
        assertEquals("12:00", ((TextView) db.findViewById(R.id.tv_total_run_time_value)).getText().toString());

        // The last row starts GetStartedActivity with add_device set to 1 and turns the
        // device-flow flag on.
        tray.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent add = Screens.next(db);
        assertEquals(GetStartedActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(1, add.getIntExtra("add_device", 0));
        assertEquals(true, new Utility(db).getDeviceFlowStatus());
    }

    @Test
    public void aRecreatedDrawerAloneTakesTheDeviceName() {
        Screens.signIn("ann.active@mail.example", "GreenLawn#2024");
        // recreate rebuilds the dashboard. The db_device_name_receiver broadcast must then reach
        // the new instance and set its device name.
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().recreate();
        LocalBroadcastManager.getInstance(dashboard.get()).sendBroadcast(new Intent("db_device_name_receiver"));
        idle(0);
        assertEquals("MY MOWER", ((TextView) dashboard.get().findViewById(R.id.tv_device_name)).getText().toString());
    }
}
