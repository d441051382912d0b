/*
 * Signs a user in through SSO against StandInServer and checks the dashboard that opens: its title
 * and run time, the checkpoint names in its two groups, and which detail screen a row click
 * starts.
 */
package com.jalrelor.craftsmanlg;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jalrelor.craftsmanlg.realm.DeviceMaintenanceCheckpoint;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/** J19: the signed-in user's dashboard shows the current device's checkpoints, which open their detail screens. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * Starts the shared server before the sign-in request.
     */
    @BeforeClass
    public static void server() {
        StandInServer.shared();
    }

    /**
     * Reads names from the adapter rather than from the views, so rows of collapsed groups are
     * listed too.
     */
    static List<String> names(ExpandableListView list, int group) {
        List<String> out = new ArrayList<>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int i = 0; i < adapter.getChildrenCount(group); i++) {
            out.add(((DeviceMaintenanceCheckpoint) adapter.getChild(group, i)).getName());
        }
        return out;
    }

    @Test
    public void showsFirstDeviceCheckpointsAndOpensThem() throws Exception {
        Activity db = Screens.ssoSignIn("ann.active@mail.example", "GreenLawn#2024");
        assertEquals(DashboardActivity.class, db.getClass());
        assertEquals("BACK YARD TRACTOR", ((TextView) db.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("37:30", ((TextView) db.findViewById(R.id.tv_total_run_time_value)).getText().toString());
        ExpandableListView list = db.findViewById(R.id.elv_checkpoints);
        assertEquals(Arrays.asList("AIR FILTER CHANGE", "BLADE REPLACEMENT", "OIL CHANGE", "BATTERY STATUS"), names(list, 0));
        assertEquals(Arrays.asList("10-HOUR MAINTENANCE", "25-HOUR MAINTENANCE", "50-HOUR MAINTENANCE", "100-HOUR MAINTENANCE",
                "SEASONAL MAINTENANCE"), names(list, 1));
        // The drawn rows, not just the adapter data, hold a name and its value.
        assertEquals(true, Screens.texts(list).containsAll(Arrays.asList("AIR FILTER CHANGE", "12:30")));

        // flat positions: group 0 at 0, its four children 1-4, group 1 at 5
        list.performItemClick(null, 2, 0);
        // Position 2 is BLADE REPLACEMENT, a single checkpoint, which opens McpDetail.
        assertEquals(McpDetail.class.getName(), Screens.next(db).getComponent().getClassName());
        // Clicking group 1's header at position 5 expands it, so position 7 is its second child,
        // 25-HOUR MAINTENANCE, which opens GroupedMcpDetail.
        list.performItemClick(null, 5, 0);
        list.performItemClick(null, 7, 0);
        Intent grouped = Screens.next(db);
        assertEquals(GroupedMcpDetail.class.getName(), grouped.getComponent().getClassName());
        // The dashboard's run time is passed on as the total_run_time extra.
        assertEquals("37:30", grouped.getStringExtra("total_run_time"));
    }
}
