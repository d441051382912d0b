/*
 * A Robolectric test of MaintenanceRecordsActivity for the current device. The mower first has no
 * records, so the empty message shows. After a swipe reset of its AIR FILTER CHANGE checkpoint,
 * the list shows that record. The records helper builds the screen and waits for either outcome,
 * so one helper serves both checks.
 */
package com.jalrelor.craftsmanlg;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalrelor.craftsmanlg.realm.RealmOperations;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import standin.StandInServer;

/** J23: the current device's maintenance records, or the empty message. */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceRecordsTest {
    @BeforeClass
    public static void server() {
        StandInServer.shared();
    }

    private static Activity records() {
        Activity screen = Robolectric.buildActivity(MaintenanceRecordsActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        View empty = screen.findViewById(R.id.tv_msg);
        // The wait ends on whichever comes first, the visible message or a first row, and gives up
        // after 5000 ms.
        Screens.idleUntil(() -> empty.getVisibility() == View.VISIBLE || list.getChildCount() > 0, 5000);
        return screen;
    }

    @Test
    public void listsTheCurrentDevicesRecordsOrSaysThereAreNone() {
        McpDetailTest.signIn();
        // the second device, picked in the drawer's device tray
        ((LGApplication) RuntimeEnvironment.getApplication()).setCurrentDevice(new RealmOperations().getDeviceBySerial(McpDetailTest.MOWER));
        Activity none = records();
        assertEquals(View.VISIBLE, none.findViewById(R.id.tv_msg).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.recycler_view).getVisibility());

        Activity detail = McpDetailTest.openCheckpoint("AIR FILTER CHANGE");
        // A full swipe followed by the dialog's positive button performs the reset.
        McpDetailTest.swipe(detail.findViewById(R.id.slideToUnlock), 1f);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idleUntil(() -> StandInServer.records(McpDetailTest.MOWER).contains("AIR FILTER CHANGE"), 5000);

        Activity one = records();
        // The list must show exactly the record's name and description, which means exactly one
        // record.
        assertEquals(Arrays.asList("AIR FILTER CHANGE", "Clean or change the air filter every 25 hours."),
                Screens.texts(one.findViewById(R.id.recycler_view)));
        // With records shown, the message is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, one.findViewById(R.id.tv_msg).getVisibility());
    }
}
