package com.jalrelor.craftsmanlg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrelor.craftsmanlg.model.McpSingleton;
import com.jalrelor.craftsmanlg.realm.DeviceMaintenanceCheckpoint;
import com.jalrelor.craftsmanlg.realm.RealmOperations;
import com.jalrelor.craftsmanlg.util.Utility;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** J21: the grouped checkpoint's service items, reset and links. */
@RunWith(RobolectricTestRunner.class)
public class GroupedMcpDetailTest {
    @BeforeClass
    public static void server() {
        StandInServer.shared();
    }

    /**
     * Scans the children of lo_service_items_listing in order and returns the first row whose
     * tv_service_name text equals the title exactly. It throws an AssertionError instead of
     * returning null, so a missing row fails the test at the lookup and not at a later click.
     */
    private static View serviceItem(Activity detail, String title) {
        LinearLayout items = detail.findViewById(R.id.lo_service_items_listing);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((TextView) items.getChildAt(i).findViewById(R.id.tv_service_name)).getText().toString().equals(title)) {
                return items.getChildAt(i);
            }
        }
        throw new AssertionError("no service item " + title);
    }

    /**
     * Reads the message of the most recently shown alert dialog, so it must be called right after
     * the click that opens the dialog being checked.
     */
    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void showsItemsTutorialResetAndLinks() {
        McpDetailTest.signIn();
        // The count is taken first so later checks compare against it: before + 1 after one reset
        // and before + 2 after two, not a fixed number.
        int before = McpDetailTest.records(McpDetailTest.TRACTOR, "25-HOUR MAINTENANCE");
        Activity detail = McpDetailTest.openCheckpoint("25-HOUR MAINTENANCE");
        assertEquals("25-HOUR MAINTENANCE", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());

        // the dashboard has fetched the tutorials meanwhile
        Utility utility = new Utility(detail);
        // Waits up to 5000 ms for Utility to report the detail status. Clicking a service item
        // before that gives the waiting alert that the second test checks.
        Screens.idleUntil(utility::getDetailStatus, 5000);
        serviceItem(detail, "Sharpen the blade").performClick();
        Intent tutorial = Screens.next(detail);
        assertEquals("Sharpen the blade", tutorial.getStringExtra("web_content_title"));
        assertTrue(tutorial.getStringExtra("web_content_body").startsWith("<h2>Sharpen the blade</h2>"));

        Screens.click(detail.getWindow().getDecorView(), "RESET");
        Screens.idleUntil(() -> Screens.texts(detail.getWindow().getDecorView()).contains("25-HOUR MAINTENANCE has been reset."), 5000);
        assertTrue(Screens.texts(detail.getWindow().getDecorView()).contains("25-HOUR MAINTENANCE has been reset."));
        assertEquals(before + 1, McpDetailTest.records(McpDetailTest.TRACTOR, "25-HOUR MAINTENANCE"));
        // the device as the reset left it is stored, so the dashboard shows the new checkpoint
        for (DeviceMaintenanceCheckpoint c : new RealmOperations().getDeviceBySerial(McpDetailTest.TRACTOR).getDeviceMaintenanceCheckpoints()) {
            // Only checkpoints of this name are checked. The reset must leave them at 25.0
            // remaining hours, within 1e-9. If the device had no such checkpoint, the loop would
            // assert nothing.
            if (c.getName().equals("25-HOUR MAINTENANCE")) {
                assertEquals(25.0, c.getRemainingHours(), 1e-9);
            }
        }
        // a second reset on the same screen closes the new checkpoint
        Screens.click(detail.getWindow().getDecorView(), "RESET");
        // The second RESET must add one more record, which makes before + 2 in total, not replace
        // the first.
        Screens.idleUntil(() -> McpDetailTest.records(McpDetailTest.TRACTOR, "25-HOUR MAINTENANCE") == before + 2, 5000);
        assertEquals(before + 2, McpDetailTest.records(McpDetailTest.TRACTOR, "25-HOUR MAINTENANCE"));

        Screens.click(detail.getWindow().getDecorView(), "ORDER PARTS");
        Intent parts = Screens.next(detail);
        assertEquals(OrderPartsActivity.class.getName(), parts.getComponent().getClassName());
        assertEquals("25-HOUR MAINTENANCE", parts.getStringExtra("mcp_name"));
        assertEquals("order_part_mcp", parts.getStringExtra("order_part_type"));
        Screens.click(detail.getWindow().getDecorView(), "STORE LOCATOR");
        assertEquals(StoreLocatorActivity.class.getName(), Screens.next(detail).getComponent().getClassName());
        ((View) detail.findViewById(R.id.tv_dash_temp).getParent()).performClick();
        assertEquals(WeatherActivity.class.getName(), Screens.next(detail).getComponent().getClassName());
    }

    @Test
    public void serviceItemWaitsOrFetchesTheMissingTutorial() {
        McpDetailTest.signIn();
        for (DeviceMaintenanceCheckpoint c : new RealmOperations().getDeviceBySerial(McpDetailTest.TRACTOR).getDeviceMaintenanceCheckpoints()) {
            if (c.getName().equals("25-HOUR MAINTENANCE")) {
                // Every checkpoint of this name is put into McpSingleton, and the last one set is
                // the one the detail screen reads.
                McpSingleton.getInstance().setDmcp(c);
            }
        }
        // Building the detail without the dashboard leaves out the tutorial fetch that the first
        // test waits for. The first click therefore meets the no-tutorials-yet case.
        Activity detail = Robolectric.buildActivity(GroupedMcpDetail.class).setup().get();
        View item = serviceItem(detail, "Check the engine oil level");

        // no tutorials fetched yet: wait
        item.performClick();
        assertEquals("Tutorials are still downloading. Please try again shortly.", alert());
        // The condition is never true, so this just lets queued work run for 200 ms before
        // checking that no screen was started.
        Screens.idleUntil(() -> false, 200);
        assertNull(Screens.next(detail));

        // fetched before, but without this one: told so, and they are fetched again
        new Utility(RuntimeEnvironment.getApplication()).setDetailStatus(true);
        item.performClick();
        assertEquals("There is no tutorial for this item yet.", alert());
        // Waits up to 5000 ms until RealmOperations returns a service item for id 7, which is
        // stored by the fetch that the previous click started. The next click then opens the
        // tutorial.
        Screens.idleUntil(() -> new RealmOperations().getServiceItem(7) != null, 5000);
        item.performClick();
        Intent tutorial = Screens.next(detail);
        assertEquals(WebContentLoaderActivity.class.getName(), tutorial.getComponent().getClassName());
        assertEquals("Check the engine oil level", tutorial.getStringExtra("web_content_title"));
        assertTrue(tutorial.getStringExtra("web_content_body").startsWith("<h2>Check the engine oil level</h2>"));
    }
}
