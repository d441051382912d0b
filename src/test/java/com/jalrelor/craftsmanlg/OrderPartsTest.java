/*
 * Drives the parts-ordering screen under Robolectric against the shared StandInServer. The first
 * test reaches it from a checkpoint's detail screen, checks the title and rows, taps a part, and
 * expects both a browser intent for that part and a click record on the server. The second test
 * reaches it from the dashboard drawer for a selected device, then opens it directly with a
 * checkpoint holding no parts to check that the message replaces the list.
 */
package com.jalrelor.craftsmanlg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalrelor.craftsmanlg.model.McpSingleton;
import com.jalrelor.craftsmanlg.realm.DeviceMaintenanceCheckpoint;

import io.realm.RealmList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** J22: a checkpoint's or the device's parts; a tap opens the part and is reported. */
@RunWith(RobolectricTestRunner.class)
public class OrderPartsTest {
    @BeforeClass
    public static void server() {
        // Both tests sign in and read parts from this server, so it must be up before any test
        // runs.
        StandInServer.shared();
    }

    /**
     * Reads the part name shown in a row; findViewHolderForAdapterPosition returns null for a row
     * that is not laid out, so only positions on screen can be read.
     */
    private static String row(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_part_name)).getText().toString();
    }

    @Test
    public void checkpointPartOpensAndIsReported() {
        McpDetailTest.signIn();
        Activity detail = McpDetailTest.openCheckpoint("OIL CHANGE");
        Screens.click(detail.getWindow().getDecorView(), "ORDER PARTS");
        Activity parts = Screens.follow(detail, 1000);
        assertEquals("OIL CHANGE PARTS", ((TextView) parts.findViewById(R.id.tv_products_type)).getText().toString());
        RecyclerView list = parts.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Oil Filter", row(list, 0));
        assertEquals("Engine Oil SAE 30", row(list, 1));

        // Taps the second row, the "Engine Oil SAE 30" part checked just above.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = Screens.next(parts);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://parts.example/part/75110104", open.getDataString());
        // Matched as a substring of the server's activity log, so these three keys must sit next
        // to each other in this order in the reported JSON.
        String reported = "\"email\":\"mia.maint@mail.example\",\"part_id\":\"104\",\"activity\":\"Click\"";
        // The click is reported over the network and the reply is posted to the main looper, so
        // the looper is run for up to 5 s; the assertion after it fails the test if the record
        // never came.
        Screens.idleUntil(() -> StandInServer.activities().contains(reported), 5000);
        assertTrue(StandInServer.activities().contains(reported));
    }

    @Test
    public void selectedDevicePartsOrTheEmptyMessage() {
        McpDetailTest.signIn();
        Activity db = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Taps the second entry of the tray list to select a device before drawer item 6 opens
        // that device's parts.
        DrawerTest.openTray(db).findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity parts = DrawerTest.open(db, 6);
        assertEquals("SIDE MOWER PARTS", ((TextView) parts.findViewById(R.id.tv_products_type)).getText().toString());
        RecyclerView list = parts.findViewById(R.id.recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Blade", row(list, 1));

        // A checkpoint with an empty, non-null parts list is placed in McpSingleton; opened with
        // type "order_part_mcp", the screen has no rows, so tv_msg shows and the list is hidden.
        DeviceMaintenanceCheckpoint none = new DeviceMaintenanceCheckpoint();
        none.setParts(new RealmList<>());
        McpSingleton.getInstance().setDmcp(none);
        Intent checkpoint = new Intent().putExtra("mcp_name", "10-HOUR MAINTENANCE").putExtra("order_part_type", "order_part_mcp");
        Activity empty = Robolectric.buildActivity(OrderPartsActivity.class, checkpoint).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tv_msg).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.recycler_view).getVisibility());
    }
}
