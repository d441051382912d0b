/*
 * Feeds an ExpandableListView. Each group is a header string, and its children are the
 * DeviceMaintenanceCheckpoint list stored under that same string in the map, so every header must
 * be a key in the map. Each child row shows one of two layouts, chosen by the checkpoint's name: a
 * dial layout with remaining hours or battery voltage and a progress circle, or a
 * periodic-maintenance layout. The dial's fill fraction goes through setProgressColor, which picks
 * the circle colors by band. Group rows style the first two positions differently and show an
 * arrow that follows the expanded state.
 */
package com.jalrelor.craftsmanlg.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrelor.craftsmanlg.R;
import com.jalrelor.craftsmanlg.realm.DeviceMaintenanceCheckpoint;
import com.jalrelor.craftsmanlg.util.Utility;
import com.liulishuo.magicprogresswidget.MagicProgressCircle;

import java.util.HashMap;
import java.util.List;

public class DashboardListingAdapter extends BaseExpandableListAdapter {

    /**
     * Used to inflate layouts, read colors and strings, and apply fonts.
     */
    private Context ctx;
    // header titles
    private List<String> _listDataHeader;
    // child data in format of header title, child title
    private HashMap<String, List<DeviceMaintenanceCheckpoint>> deviceMaintenanceCheckpoints;
    private Utility utility;

    /**
     * Keeps the header list and the map as given, without copying, so every lookup reads them
     * directly.
     */
    public DashboardListingAdapter(Context context,
                                   List<String> listDataHeader,
                                   HashMap<String, List<DeviceMaintenanceCheckpoint>> checkpoints) {
        this.ctx = context;
        utility = new Utility(ctx);
        this._listDataHeader = listDataHeader;
        this.deviceMaintenanceCheckpoints = checkpoints;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Finds the header at the group position, then indexes into that header's list. If a
        // header is missing from the map, get returns null and the second get throws.
        return this.deviceMaintenanceCheckpoints.get(this._listDataHeader
                .get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions within the group and repeat across groups; hasStableIds returns false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final DeviceMaintenanceCheckpoint child = (DeviceMaintenanceCheckpoint) getChild(groupPosition, childPosition);

        // Rows are recycled, so a reused convertView keeps the visibility, text and images that
        // its previous child set. For that reason each case below sets the visibility of both
        // layouts itself.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.ctx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_db_item, null);
        }

        TextView tvValue = convertView
                .findViewById(R.id.tv_cp_value);
        TextView tvName = convertView
                .findViewById(R.id.tv_cp_name);
        TextView tvDescription = convertView
                .findViewById(R.id.tv_cp_description);
        ImageView imgType = convertView.findViewById(R.id.img_type);
        final MagicProgressCircle circle = convertView.findViewById(R.id.mpc);

        final LinearLayout loPeriodic = convertView
                .findViewById(R.id.lo_periodic);
        LinearLayout loNonPeriodic = convertView
                .findViewById(R.id.lo_none_periodic);

        TextView tvPeriodicName = convertView
                .findViewById(R.id.tv_cp_name_periodic);

        TextView tvPeriodicValue = convertView
                .findViewById(R.id.tv_cp_value_periodic);

        final ImageView imgTypePeriodic = convertView
                .findViewById(R.id.img_type_periodic);

        // A null checkpoint logs the user out instead of filling the row. The row is still
        // returned with its fonts applied.
        if (child == null) {
            utility.logout(ctx);
        } else {
            // Names are matched exactly, including case and spacing.
            switch (child.getName()) {
                case "AIR FILTER CHANGE":
                    loNonPeriodic.setVisibility(View.VISIBLE);
                    loPeriodic.setVisibility(View.INVISIBLE);
                    // Converts decimal hours to H:MM, the hundredths rounded and the minutes
                    // truncated. For example, 12.75 h gives 1275, whole 12, and (75*60)/100 = 45,
                    // shown as "12:45". For -1.5 h it gives -150, whole -1 and minutes -30, shown
                    // as "-1:30". The sign is taken from the hundredths, so -0.5 h (whole 0) is
                    // shown as "-0:30".
                    int hoursDecimalValue = (int) Math.round(child.getRemainingHours() * 100.0);
                    int whole = hoursDecimalValue / 100;
                    int minutes = (int) ((hoursDecimalValue % 100) * 60 / 100.0);
                    tvValue.setText(String.format("%s%d:%02d", hoursDecimalValue < 0 ? "-" : "", Math.abs(whole), Math.abs(minutes)));
                    imgType.setImageResource(R.drawable.ic_airfilter);
                    tvDescription.setText(ctx.getString(R.string.db_hours_until_next_change));
                    // Fraction of the interval already used. With total 50 and remaining 10 it
                    // gives (50-10)/50 = 0.8, which falls in the 75-90 band. Negative remaining
                    // hours push it above 1, for example remaining -5 gives 1.1.
                    float fillIn = (float) (child.getTotalHours() - child.getRemainingHours()) / (float) child.getTotalHours();
                    tvName.setText(child.getName());
                    setProgressColor(fillIn, circle);
                    circle.setPercent(fillIn);
                    break;
                case "BLADE REPLACEMENT":
                    loNonPeriodic.setVisibility(View.VISIBLE);
                    loPeriodic.setVisibility(View.INVISIBLE);
                    // Same H:MM conversion and fill fraction as the air filter case, with the
                    // blade icon.
                    hoursDecimalValue = (int) Math.round(child.getRemainingHours() * 100.0);
                    whole = hoursDecimalValue / 100;
                    minutes = (int) ((hoursDecimalValue % 100) * 60 / 100.0);
                    tvValue.setText(String.format("%s%d:%02d", hoursDecimalValue < 0 ? "-" : "", Math.abs(whole), Math.abs(minutes)));
                    imgType.setImageResource(R.drawable.ic_blade);
                    tvDescription.setText(ctx.getString(R.string.db_hours_until_next_change));
                    fillIn = (float) (child.getTotalHours() - child.getRemainingHours()) / (float) child.getTotalHours();
                    tvName.setText(child.getName());
                    setProgressColor(fillIn, circle);
                    circle.setPercent(fillIn);
                    break;
                case "OIL CHANGE":
                    loNonPeriodic.setVisibility(View.VISIBLE);
                    loPeriodic.setVisibility(View.INVISIBLE);
                    // Same conversion and fill fraction again, with the oil icon.
                    hoursDecimalValue = (int) Math.round(child.getRemainingHours() * 100.0);
                    whole = hoursDecimalValue / 100;
                    minutes = (int) ((hoursDecimalValue % 100) * 60 / 100.0);
                    tvValue.setText(String.format("%s%d:%02d", hoursDecimalValue < 0 ? "-" : "", Math.abs(whole), Math.abs(minutes)));
                    imgType.setImageResource(R.drawable.ic_oil);
                    tvDescription.setText(ctx.getString(R.string.db_hours_until_next_change));
                    fillIn = (float) (child.getTotalHours() - child.getRemainingHours()) / (float) child.getTotalHours();
                    tvName.setText(child.getName());
                    setProgressColor(fillIn, circle);
                    circle.setPercent(fillIn);
                    break;
                case "BATTERY STATUS":
                    loNonPeriodic.setVisibility(View.VISIBLE);
                    loPeriodic.setVisibility(View.INVISIBLE);
                    // This ratio is used only in the log line below; the dial is driven by the raw
                    // remaining charge.
                    float percnt = (float) child.getRemainingBatteryCharge() / (float) child.getTotalBatteryCharge();
                    int currentPercnt = Math.round(percnt * 100.0f);
                    // The value text shows the total voltage, not a percentage.
                    tvValue.setText(String.valueOf(child.getTotalBatteryVoltage()) + "V");
                    imgType.setImageResource(R.drawable.ic_battery);
                    tvDescription.setText(ctx.getString(R.string.db_btry_charge));
                    // The remaining charge is read as a percentage from 0 to 100.
                    fillIn = (float) (child.getRemainingBatteryCharge());
                    tvName.setText(child.getName());
                    // The dial is inverted so that it fills as the battery drains. Remaining 80
                    // gives 1 - 0.8 = 0.2, in the green band; remaining 20 gives 0.8, in the
                    // orange band.
                    fillIn = 1.0f - fillIn / 100.0f;
                    setProgressColor(fillIn, circle);
                    circle.setPercent(fillIn);
                    Utility.log("---MCP_BATTER_LIFE--->>", fillIn + " > " + (fillIn * 100.0f) + " >> " + currentPercnt);
                    break;
                case "10-HOUR MAINTENANCE":
                    // Periodic checkpoints hide the dial layout and show a name, the word
                    // MAINTENANCE and an icon. No circle, value or description is set for them.
                    loNonPeriodic.setVisibility(View.INVISIBLE);
                    loPeriodic.setVisibility(View.VISIBLE);
                    tvPeriodicName.setText("10-HOUR");
                    tvPeriodicValue.setText("MAINTENANCE");
                    imgTypePeriodic.setImageResource(R.drawable.ic_maintenance_ten);
                    break;
                case "25-HOUR MAINTENANCE":
                    loNonPeriodic.setVisibility(View.INVISIBLE);
                    loPeriodic.setVisibility(View.VISIBLE);
                    tvPeriodicName.setText("25-HOUR");
                    tvPeriodicValue.setText("MAINTENANCE");
                    imgTypePeriodic.setImageResource(R.drawable.ic_maintenance_twenty_five);
                    break;
                case "50-HOUR MAINTENANCE":
                    loNonPeriodic.setVisibility(View.INVISIBLE);
                    loPeriodic.setVisibility(View.VISIBLE);
                    tvPeriodicName.setText("50-HOUR");
                    tvPeriodicValue.setText("MAINTENANCE");
                    imgTypePeriodic.setImageResource(R.drawable.ic_maintenance_fifty);
                    break;
                case "100-HOUR MAINTENANCE":
                    loNonPeriodic.setVisibility(View.INVISIBLE);
                    loPeriodic.setVisibility(View.VISIBLE);
                    tvPeriodicName.setText("100-HOUR");
                    tvPeriodicValue.setText("MAINTENANCE");
                    imgTypePeriodic.setImageResource(R.drawable.ic_maintenance_hundred);
                    break;
                case "SEASONAL MAINTENANCE":
                    loNonPeriodic.setVisibility(View.INVISIBLE);
                    loPeriodic.setVisibility(View.VISIBLE);
                    tvPeriodicName.setText("SEASONAL");
                    tvPeriodicValue.setText("MAINTENANCE");
                    imgTypePeriodic.setImageResource(R.drawable.ic_calendar);
                    break;
                default:
                    break;
            }
        }

        // Fonts are applied on every bind, including to recycled rows.
        Utility.applyTekoRegular(ctx, tvPeriodicName);
        Utility.applyTekoRegular(ctx, tvPeriodicValue);
        Utility.applyTekoRegular(ctx, tvName);
        Utility.applyTekoRegular(ctx, tvValue);
        Utility.applyArial(ctx, tvDescription);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Same header-to-list lookup as getChild, so a header with no map entry fails here too.
        return this.deviceMaintenanceCheckpoints.get(this._listDataHeader
                .get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        final String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.ctx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_db_group, null);
        }
        TextView tv = convertView
                .findViewById(R.id.tv_title_header);
        tv.setText(headerTitle);
        final ImageView indicator = convertView.findViewById(R.id.img_group_indicator);
        // The indicator image follows the expanded state, but for group 0 it is hidden below.
        if (isExpanded) {
            indicator.setImageResource(R.drawable.ic_top_arrow);
        } else {
            indicator.setImageResource(R.drawable.ic_down_arrow);
        }
        // Only positions 0 and 1 get their own colors and arrow visibility here.
        switch (groupPosition) {
            case 0:
                // Group 0 has a white background, a black title, a right arrow and no expand
                // indicator.
                convertView.setBackgroundColor(ctx.getResources().getColor(R.color.theme_white));
                ((TextView) convertView.findViewById(R.id.tv_title_header))
                        .setTextColor(ctx.getResources().getColor(R.color.theme_black));
                convertView.findViewById(R.id.img_arrow_right).setVisibility(View.VISIBLE);
                indicator.setVisibility(View.INVISIBLE);
                break;
            case 1:
                // Group 1 uses the drawer background and a white title, and shows the expand
                // indicator instead of the right arrow.
                convertView.setBackgroundColor(ctx.getResources().getColor(R.color.theme_drawer_bg));
                ((TextView) convertView.findViewById(R.id.tv_title_header))
                        .setTextColor(ctx.getResources().getColor(R.color.theme_white));
                convertView.findViewById(R.id.img_arrow_right).setVisibility(View.INVISIBLE);
                indicator.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }


        // Given the whole row view rather than only the title.
        Utility.applyTekoRegular(ctx, convertView);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }

    /**
     * Scales a fill fraction to a percent and picks dial colors by band. Below 50 the default
     * color is dark green with gray ends; from 50 to 75 it is yellow, from 75 to 90 orange, and
     * from 90 to 100 red. At 100 or more the start and end colors become red. For example, 0.6
     * becomes 60 and picks yellow.
     */
    private void setProgressColor(float percentage, MagicProgressCircle circle) {
        percentage *= 100;
        if (percentage < 50) {
            circle.setStartColor(ctx.getResources().getColor(R.color.theme_dial_gray));
            circle.setEndColor(ctx.getResources().getColor(R.color.theme_dial_gray));
            circle.setDefaultColor(ctx.getResources().getColor(R.color.theme_green_dark));
        } else if (percentage < 75 && percentage >= 50) {
            circle.setStartColor(ctx.getResources().getColor(R.color.theme_dial_gray));
            circle.setEndColor(ctx.getResources().getColor(R.color.theme_dial_gray));
            circle.setDefaultColor(ctx.getResources().getColor(R.color.theme_dial_yellow));
        } else if (percentage < 90 && percentage >= 75) {
            circle.setStartColor(ctx.getResources().getColor(R.color.theme_dial_gray));
            circle.setEndColor(ctx.getResources().getColor(R.color.theme_dial_gray));
            circle.setDefaultColor(ctx.getResources().getColor(R.color.theme_dial_orange));
        } else if (percentage >= 90 && percentage < 100) {
            circle.setStartColor(ctx.getResources().getColor(R.color.theme_dial_gray));
            circle.setEndColor(ctx.getResources().getColor(R.color.theme_dial_gray));
            circle.setDefaultColor(ctx.getResources().getColor(R.color.theme_red));
        } else if (percentage >= 100) {
            // Only the start and end colors change in this band; the default color keeps whatever
            // value it had before.
            circle.setStartColor(ctx.getResources().getColor(R.color.theme_red));
            circle.setEndColor(ctx.getResources().getColor(R.color.theme_red));
        }

        // Zero and negative fractions end up with gray ends and the dark green default, the same
        // as the first band.
        if(percentage == 0 || percentage < 0){
            circle.setStartColor(ctx.getResources().getColor(R.color.theme_dial_gray));
            circle.setEndColor(ctx.getResources().getColor(R.color.theme_dial_gray));
            circle.setDefaultColor(ctx.getResources().getColor(R.color.theme_green_dark));
        }
    }

}
