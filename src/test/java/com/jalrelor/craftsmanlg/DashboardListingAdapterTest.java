/*
 * Renders rows of DashboardListingAdapter directly: one DeviceMaintenanceCheckpoint sits in both
 * groups, row changes its name and hours and asks for child 0 of group 0, and the result is read
 * back through findViewById. The dial's private fill and colour fields are read by reflection and
 * compared with the colours the resources give.
 */
package com.jalrelor.craftsmanlg;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.jalrelor.craftsmanlg.adapters.DashboardListingAdapter;
import com.jalrelor.craftsmanlg.realm.DeviceMaintenanceCheckpoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** J19: what a dashboard row shows per checkpoint name, its dial's fill and colours, and the two group styles. */
@RunWith(RobolectricTestRunner.class)
public class DashboardListingAdapterTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * One checkpoint is shared by every row, so each row call sees the values it has just set.
     */
    private final DeviceMaintenanceCheckpoint cp = new DeviceMaintenanceCheckpoint();
    private final DashboardListingAdapter adapter = adapter(cp);

    private DashboardListingAdapter adapter(DeviceMaintenanceCheckpoint... checkpoints) {
        // Two headers with the same children, so both group styles come from one adapter.
        List<String> headers = Arrays.asList("SINGLE", "GROUPED");
        HashMap<String, List<DeviceMaintenanceCheckpoint>> children = new HashMap<>();
        children.put("SINGLE", Arrays.asList(checkpoints));
        children.put("GROUPED", Arrays.asList(checkpoints));
        return new DashboardListingAdapter(ctx, headers, children);
    }

    private View row(View recycled, String name, double remaining, double total) {
        cp.setName(name);
        cp.setRemainingHours(remaining);
        cp.setTotalHours(total);
        // Passing an earlier view as convertView checks that a recycled row is set up again for
        // the new checkpoint.
        return adapter.getChildView(0, 0, false, recycled, null);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private int color(int res) {
        return ctx.getResources().getColor(res);
    }

    /** The dial's fill, start and default colour. */
    private static List<Object> dial(View row) {
        View circle = row.findViewById(R.id.mpc);
        return Arrays.asList(ReflectionHelpers.getField(circle, "percent"), ReflectionHelpers.getField(circle, "startColor"),
                ReflectionHelpers.getField(circle, "defaultColor"));
    }

    @Test
    public void valuesPerCheckpointName() {
        View row = row(null, "AIR FILTER CHANGE", -1.5, 50);
        // Hours show as h:mm with the sign kept, so -1.5 becomes "-1:30".
        assertEquals("-1:30", text(row, R.id.tv_cp_value));
        assertEquals("AIR FILTER CHANGE", text(row, R.id.tv_cp_name));
        assertEquals(ctx.getString(R.string.db_hours_until_next_change), text(row, R.id.tv_cp_description));
        // 12.75 h is 12 h plus 0.75 × 60 = 45 min, hence "12:45".
        assertEquals("12:45", text(row(null, "BLADE REPLACEMENT", 12.75, 25), R.id.tv_cp_value));
        assertEquals("-12:45", text(row(null, "OIL CHANGE", -12.75, 50), R.id.tv_cp_value));
        // Less than an hour overdue still carries the minus sign: "-0:30".
        assertEquals("-0:30", text(row(null, "OIL CHANGE", -0.5, 50), R.id.tv_cp_value));

        // For BATTERY STATUS the value comes from totalBatteryVoltage with a V suffix, and the
        // hours passed in are 0.
        cp.setTotalBatteryVoltage(12.5);
        View battery = row(null, "BATTERY STATUS", 0, 0);
        assertEquals("12.5V", text(battery, R.id.tv_cp_value));
        assertEquals(ctx.getString(R.string.db_btry_charge), text(battery, R.id.tv_cp_description));

        // a recycled single row turns into a periodic one
        View periodic = row(row, "25-HOUR MAINTENANCE", 3, 25);
        assertEquals(View.VISIBLE, periodic.findViewById(R.id.lo_periodic).getVisibility());
        assertEquals(View.INVISIBLE, periodic.findViewById(R.id.lo_none_periodic).getVisibility());
        assertEquals("25-HOUR", text(periodic, R.id.tv_cp_name_periodic));
        assertEquals("MAINTENANCE", text(periodic, R.id.tv_cp_value_periodic));
        assertEquals("SEASONAL", text(row(periodic, "SEASONAL MAINTENANCE", 0, 0), R.id.tv_cp_name_periodic));
        // The same recycled view shows the single layout again for a plain checkpoint.
        assertEquals(View.VISIBLE, row(periodic, "OIL CHANGE", 1, 50).findViewById(R.id.lo_none_periodic).getVisibility());
    }

    @Test
    public void dialFillAndColourBands() {
        int gray = color(R.color.theme_dial_gray), green = color(R.color.theme_green_dark), red = color(R.color.theme_red);
        // The fill is the share of hours used, 1 - remaining/total: 50 of 50 left gives 0, and 30
        // of 50 gives 0.4.
        assertEquals(Arrays.asList(0f, gray, green), dial(row(null, "OIL CHANGE", 50, 50)));
        assertEquals(Arrays.asList(0.4f, gray, green), dial(row(null, "OIL CHANGE", 30, 50)));
        // 20 of 50 left gives 0.6 in yellow, 6.25 of 25 gives 0.75 in orange, and 2.5 of 50 gives
        // 0.95 in red.
        assertEquals(Arrays.asList(0.6f, gray, color(R.color.theme_dial_yellow)), dial(row(null, "AIR FILTER CHANGE", 20, 50)));
        assertEquals(Arrays.asList(0.75f, gray, color(R.color.theme_dial_orange)), dial(row(null, "BLADE REPLACEMENT", 6.25, 25)));
        assertEquals(Arrays.asList(0.95f, gray, red), dial(row(null, "OIL CHANGE", 2.5, 50)));
        // overdue: a full dial with red ends
        assertEquals(Arrays.asList(1f, red), dial(row(null, "OIL CHANGE", -5, 50)).subList(0, 2));

        // the battery dial shows the charge used
        cp.setRemainingBatteryCharge(75);
        // 75 left gives 1 - 75/100 = 0.25 in green; 5 left gives 0.95 in red, the same bands as
        // for hours.
        assertEquals(Arrays.asList(0.25f, gray, green), dial(row(null, "BATTERY STATUS", 0, 0)));
        cp.setRemainingBatteryCharge(5);
        assertEquals(Arrays.asList(0.95f, gray, red), dial(row(null, "BATTERY STATUS", 0, 0)));
    }

    @Test
    public void twoGroupStyles() {
        // Group 0 is the single style and group 1 the grouped style, which differ in background,
        // title colour and which of the arrow and the group indicator shows.
        View single = adapter.getGroupView(0, true, null, null);
        assertEquals("SINGLE", text(single, R.id.tv_title_header));
        assertEquals(color(R.color.theme_white), ((ColorDrawable) single.getBackground()).getColor());
        assertEquals(color(R.color.theme_black), ((TextView) single.findViewById(R.id.tv_title_header)).getCurrentTextColor());
        assertEquals(View.VISIBLE, single.findViewById(R.id.img_arrow_right).getVisibility());
        assertEquals(View.INVISIBLE, single.findViewById(R.id.img_group_indicator).getVisibility());

        View grouped = adapter.getGroupView(1, false, null, null);
        assertEquals(color(R.color.theme_drawer_bg), ((ColorDrawable) grouped.getBackground()).getColor());
        assertEquals(color(R.color.theme_white), ((TextView) grouped.findViewById(R.id.tv_title_header)).getCurrentTextColor());
        assertEquals(View.INVISIBLE, grouped.findViewById(R.id.img_arrow_right).getVisibility());
        assertEquals(View.VISIBLE, grouped.findViewById(R.id.img_group_indicator).getVisibility());
    }
}
