/*
 * Shows the selected device on the home screen and sends the user on to its checkpoints and to the
 * drawer's other screens. onResume and the tray broadcast both go through showDevice. showDevice
 * remembers the device, fills the title and run-time texts, rebuilds the two-group checkpoint list
 * and broadcasts the name. The device is held on LGApplication, so a selection made here is the
 * one other screens read. The tray receiver lives from onCreate to onDestroy, and onCreate starts
 * a detail download until one has succeeded.
 */
package com.jalrelor.craftsmanlg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jalrelor.craftsmanlg.adapters.DashboardListingAdapter;
import com.jalrelor.craftsmanlg.api.ApiClient;
import com.jalrelor.craftsmanlg.fragments.FragmentDrawer;
import com.jalrelor.craftsmanlg.model.DeviceResponse;
import com.jalrelor.craftsmanlg.model.McpSingleton;
import com.jalrelor.craftsmanlg.realm.Device;
import com.jalrelor.craftsmanlg.realm.DeviceMaintenanceCheckpoint;
import com.jalrelor.craftsmanlg.realm.RealmOperations;
import com.jalrelor.craftsmanlg.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Home screen: the current device's name, run hours and maintenance checkpoints, with the
 * navigation drawer and its device tray.
 */
public class DashboardActivity extends BaseCMActivity implements FragmentDrawer.FragmentDrawerListener {

    // Label indexes of nav_drawer_labels. PARTS_MANUAL (5) is dropped by FragmentDrawer for some
    // models, which moves every later entry up one position.
    private static final int HOME = 0, MAINTENANCE_RECORDS = 1, UPDATE_HOURS = 2, WEATHER = 3, OWNER_MANUAL = 4,
            PARTS_MANUAL = 5, ENGINE_MANUAL = 6, ORDER_PARTS = 7, STORE_LOCATOR = 8, PRE_START_CHECKLIST = 9,
            REPORT_PROBLEM = 10;

    private Context ctx;
    private Utility utility;
    /**
     * Set only by showDevice and read by openCheckpoint, onUpdateHoursClick and
     * onDrawerItemSelected, so those rely on onResume having run showDevice first.
     */
    private Device currentDevice;
    private ExpandableListView listView;
    /**
     * Replaced on every populateCheckpoints call, and the child-click listener reads whichever
     * adapter is current.
     */
    private DashboardListingAdapter listingAdapter;
    private FragmentDrawer drawerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        ctx = this;
        utility = new Utility(ctx);

        // Reaching the dashboard ends an add-device flow, so GetStarted's Back logs out again.
        utility.setDeviceFlowStatus(false);

        listView = findViewById(R.id.elv_checkpoints);
        // Returning true consumes the click, so group 0 cannot collapse; returning false for the
        // other group lets the list toggle it as usual.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // The first group has no expand indicator and stays open.
                return groupPosition == 0;
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The cast holds because populateCheckpoints fills both child lists with
                // DeviceMaintenanceCheckpoint only; returning true marks the click handled.
                openCheckpoint((DeviceMaintenanceCheckpoint) listingAdapter.getChild(groupPosition, childPosition));
                return true;
            }
        });

        drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        // The drawer is given its container id, the DrawerLayout and the toolbar, and the listener
        // set next receives its item taps in onDrawerItemSelected.
        drawerFragment.setUp(R.id.fragment_navigation_drawer, findViewById(R.id.drawer_layout),
                findViewById(R.id.toolbar));
        drawerFragment.setDrawerListener(this);

        // Registered here and removed in onDestroy, so it stays active for the activity's whole
        // life, not just while it is in front.
        LocalBroadcastManager.getInstance(ctx).registerReceiver(deviceSelectionReceiver,
                new IntentFilter("db_device_selection_receiver"));

        Utility.applyTekoRegular(ctx, findViewById(R.id.root));

        // The service items' tutorials, fetched once; until then GroupedMcpDetail asks the user to wait.
        if (!utility.getDetailStatus()) {
            getDevicesDetail();
        }
    }

    private void getDevicesDetail() {
        ApiClient apiClient = ApiClient.getDefaultInstance();
        apiClient.setAccessToken(utility.getAccessToken());
        // The shared client carries the token set just before, so the request goes out with the
        // current user's bearer header.
        apiClient.getDevicesDetail(new Callback<List<DeviceResponse>>() {
            @Override
            public void onResponse(Call<List<DeviceResponse>> call, Response<List<DeviceResponse>> response) {
                // Runs on the main thread, since ApiClient posts its callbacks there; only a 200
                // stores the data and sets the flag, so any other status or a failure leaves it
                // false and the next onCreate asks again.
                if (response.code() == 200) {
                    new RealmOperations().saveDevicesDetail(response.body());
                    utility.setDetailStatus(true);
                }
            }

            @Override
            public void onFailure(Call<List<DeviceResponse>> call, Throwable t) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, so hours or resets saved by other screens are shown.
        Device device = getCurrentDevice();
        // The application's copy may predate changes saved elsewhere, so a fresh one is looked up
        // by serial; if none is found the cached device is shown as it is.
        Device stored = _realmOperations.getDeviceBySerial(device.getSerialNumber());
        if (stored != null) {
            device = stored;
            ((LGApplication) getApplication()).setCurrentDevice(device);
        }
        showDevice(device);
    }

    /**
     * Falls back to the first stored Device and caches it on the application.
     */
    private Device getCurrentDevice() {
        Device device = ((LGApplication) getApplication()).getCurrentDevice();
        if (device == null) {
            device = _realmOperations.getFirstDevice();
            ((LGApplication) getApplication()).setCurrentDevice(device);
        }
        return device;
    }

    private void showDevice(Device device) {
        currentDevice = device;
        // A name that fails stringsValidater is replaced by the default tractor name; a valid one
        // is shown upper-cased.
        String name = Utility.stringsValidater(device.getName()) ? device.getName().toUpperCase()
                : getString(R.string.db_default_tractor_name);
        ((TextView) findViewById(R.id.tv_title)).setText(name);
        ((TextView) findViewById(R.id.tv_total_run_time_value)).setText(toHoursMinutes(device.getTotalRunHours()));

        // A new adapter is built for every device shown, so group 1 comes back collapsed each
        // time.
        populateCheckpoints(device.getDeviceMaintenanceCheckpoints());

        // The stored name, not the upper-cased title, goes out on the db_device_name_receiver
        // action to any receiver listening for it.
        Intent intent = new Intent("db_device_name_receiver");
        intent.putExtra("db_device_name", device.getName());
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }

    /**
     * Group 0 holds the single checkpoints and group 1 the grouped ones, keyed by their headers.
     */
    private void populateCheckpoints(List<DeviceMaintenanceCheckpoint> checkpoints) {
        // Children are looked up by header text, so the two header strings must differ or one
        // group's list would overwrite the other's in the map.
        List<String> headers = new ArrayList<>();
        headers.add(getString(R.string.dashboard_checkpoints));
        headers.add(getString(R.string.dashboard_grouped_checkpoints));
        List<DeviceMaintenanceCheckpoint> single = new ArrayList<>();
        List<DeviceMaintenanceCheckpoint> grouped = new ArrayList<>();
        // Checkpoints keep their input order within each group; an empty list gives two empty
        // groups, and group 0 is still expanded.
        for (DeviceMaintenanceCheckpoint checkpoint : checkpoints) {
            if (checkpoint.isGrouped()) {
                grouped.add(checkpoint);
            } else {
                single.add(checkpoint);
            }
        }
        HashMap<String, List<DeviceMaintenanceCheckpoint>> children = new HashMap<>();
        children.put(headers.get(0), single);
        children.put(headers.get(1), grouped);

        listingAdapter = new DashboardListingAdapter(ctx, headers, children);
        listView.setAdapter(listingAdapter);
        // Expanded after setAdapter, because a new adapter starts with every group collapsed.
        listView.expandGroup(0);
    }

    private void openCheckpoint(DeviceMaintenanceCheckpoint checkpoint) {
        Timber.d("Checkpoint %s, grouped %s", checkpoint.getName(), checkpoint.isGrouped());
        // The checkpoint goes to the singleton, not into the intent; only grouped ones also carry
        // the formatted run time.
        McpSingleton.getInstance().setDmcp(checkpoint);
        if (checkpoint.isGrouped()) {
            Intent intent = new Intent(ctx, GroupedMcpDetail.class);
            intent.putExtra("total_run_time", toHoursMinutes(currentDevice.getTotalRunHours()));
            startActivity(intent);
        } else {
            startActivity(new Intent(ctx, McpDetail.class));
        }
    }

    /**
     * Decimal hours as h:mm, truncating: 12.75 gives "12:45".
     */
    private String toHoursMinutes(double hours) {
        // Works in hundredths. For 2.5 the value is 250, and its last two digits give 50 * 60 /
        // 100 = 30 minutes, while 250 / 100 = 2 hours, so the result is "2:30". Parts below a
        // hundredth of an hour and below a minute are dropped, so 2.999 shows "2:59".
        int hoursDecimalValue = (int) (hours * 100.0);
        int minutes = (int) ((hoursDecimalValue % 100) * 60 / 100.0);
        return String.format("%d:%02d", hoursDecimalValue / 100, Math.abs(minutes));
    }

    /**
     * Also called from the drawer's UPDATE_HOURS item, and UpdateHours receives the raw decimal
     * hours, not the h:mm text.
     */
    public void onUpdateHoursClick(View view) {
        Intent intent = new Intent(ctx, UpdateHours.class);
        intent.putExtra("totalHours", currentDevice.getTotalRunHours());
        startActivity(intent);
    }

    @Override
    public void onDrawerItemSelected(View view, int position) {
        // Drawer positions equal the label constants up to PARTS_MANUAL. For a model containing
        // the filter string, every position from 5 on is shifted up one, so position 5 opens
        // ENGINE_MANUAL (6) and position 9 opens REPORT_PROBLEM (10).
        int label = position;
        if (position >= PARTS_MANUAL && currentDevice.getModelNumber().contains(getString(R.string.model_filter_for_parts_manual))) {
            label++;
        }
        Timber.d("Drawer position %d, label %d", position, label);
        // Stays null for HOME, for UPDATE_HOURS (which starts its own screen) and for unknown
        // labels, so nothing further is launched.
        Intent intent = null;
        switch (label) {
            case HOME:
                break;
            case MAINTENANCE_RECORDS:
                intent = new Intent(ctx, MaintenanceRecordsActivity.class);
                break;
            case UPDATE_HOURS:
                onUpdateHoursClick(view);
                break;
            case WEATHER:
                intent = new Intent(ctx, WeatherActivity.class);
                break;
            case OWNER_MANUAL:
                intent = new Intent(ctx, OwnerManualActivity.class);
                break;
            case PARTS_MANUAL:
                intent = new Intent(ctx, PartsManualActivity.class);
                break;
            case ENGINE_MANUAL:
                intent = new Intent(ctx, EngineManualActivity.class);
                break;
            case ORDER_PARTS:
                intent = new Intent(ctx, OrderPartsActivity.class);
                // Sends the title as displayed, which is either upper-cased or the default tractor
                // name.
                intent.putExtra("mcp_name", ((TextView) findViewById(R.id.tv_title)).getText().toString());
                intent.putExtra("order_part_type", "order_part_device");
                break;
            case STORE_LOCATOR:
                intent = new Intent(ctx, StoreLocatorActivity.class);
                break;
            case PRE_START_CHECKLIST:
                intent = new Intent(ctx, PreStartChecklist.class);
                break;
            case REPORT_PROBLEM:
                intent = new Intent(ctx, ReportInstructionsActivity.class);
                intent.putExtra("totalHours", currentDevice.getTotalRunHours());
                break;
            default:
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * The drawer's tray sends the tapped device's index in getAllDevices.
     */
    private BroadcastReceiver deviceSelectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0 and selects the first device.
            int position = intent.getIntExtra("db_device_position", 0);
            Device device = _realmOperations.getAllDevices().get(position);
            Timber.d("Device selected at %d", position);
            ((LGApplication) getApplication()).setCurrentDevice(device);
            showDevice(device);
        }
    };

    @Override
    protected void onDestroy() {
        // Unregistered before super so the receiver added in onCreate does not outlive the
        // activity.
        LocalBroadcastManager.getInstance(ctx).unregisterReceiver(deviceSelectionReceiver);
        super.onDestroy();
    }
}
