/*
 * Builds the navigation drawer: a vertical menu of titles, profile and settings shortcuts, and a
 * two-column tray of devices that can be shown or hidden. onCreate loads the titles. onCreateView
 * inflates the layout, builds the menu and wires the click handlers. The host activity must then
 * call setUp and setDrawerListener to attach the DrawerLayout and receive menu taps. The menu
 * drops its sixth entry when the current device's model number contains a filter string, both when
 * it is first built and when a device is picked in the tray. Device picks and device-name updates
 * travel through local broadcasts.
 */
package com.jalrelor.craftsmanlg.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrelor.craftsmanlg.GetStartedActivity;
import com.jalrelor.craftsmanlg.LGApplication;
import com.jalrelor.craftsmanlg.R;
import com.jalrelor.craftsmanlg.SettingsActivity;
import com.jalrelor.craftsmanlg.UserProfileActivity;
import com.jalrelor.craftsmanlg.adapters.DevicesListingAdapter;
import com.jalrelor.craftsmanlg.adapters.NavigationDrawerAdapter;
import com.jalrelor.craftsmanlg.interfaces.ClickListener;
import com.jalrelor.craftsmanlg.model.NavDrawerItem;
import com.jalrelor.craftsmanlg.realm.Device;
import com.jalrelor.craftsmanlg.realm.RealmOperations;
import com.jalrelor.craftsmanlg.util.RecyclerTouchListener;
import com.jalrelor.craftsmanlg.util.Utility;
import com.jalrelor.craftsmanlg.views.AnimationUtility;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class FragmentDrawer extends Fragment {
    private static String TAG = FragmentDrawer.class.getSimpleName();
    /**
     * Static so that getNavItems can read it; it is filled from a string-array resource in
     * onCreate and is null until then.
     */
    private static String[] titles;
    private RecyclerView recyclerView;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private NavigationDrawerAdapter adapter;
    private View containerView;
    private FragmentDrawerListener drawerListener;
    private Utility utility;
    /**
     * Holds the same list object from setItemsRecyclerview onward, because refreshItemsList edits
     * it in place rather than replacing it.
     */
    private List<NavDrawerItem> navItems;
    private RealmOperations realmOperations;
    private View layout;
    private RecyclerView devicesRecyclerView;
    private RecyclerView.LayoutManager devicesLayoutManager;
    private RecyclerView.Adapter devicesAdapter;
    private Context ctx;
    /**
     * Runs the delayed tray show and hide steps; onDetach drops its pending callbacks.
     */
    private Handler handler;

    public FragmentDrawer() {

    }

    public void setDrawerListener(FragmentDrawerListener listener) {
        this.drawerListener = listener;
    }

    /**
     * Builds a fresh list with one item per title, in resource order, and throws a
     * NullPointerException if no instance's onCreate has set titles yet.
     */
    public static List<NavDrawerItem> getNavItems() {
        List<NavDrawerItem> data = new ArrayList<>();

        // preparing navigation drawer items
        for (int i = 0; i < titles.length; i++) {
            NavDrawerItem navItem = new NavDrawerItem();
            navItem.setTitle(titles[i]);
            data.add(navItem);

        }
        return data;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        navItems = new ArrayList<>();
        realmOperations = new RealmOperations();
        titles = getActivity().getResources().getStringArray(R.array.nav_drawer_labels);
        // Replaces the empty list created above; setItemsRecyclerview rebuilds it again in
        // onCreateView.
        navItems = getNavItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        layout = inflater.inflate(R.layout.fragment_navigation_drawer, container,
                false);
        recyclerView = layout.findViewById(R.id.drawer_list);
        utility = new Utility(getActivity());
        setItemsRecyclerview();

        devicesRecyclerView = layout.findViewById(R.id.devices_list);
        devicesRecyclerView.setHasFixedSize(true);

        // two-column grid of devices
        devicesLayoutManager = new GridLayoutManager(ctx, 2);
        devicesRecyclerView.setLayoutManager(devicesLayoutManager);
        // Each shortcut collapses the device tray before closing the drawer, so the tray starts
        // closed the next time the drawer opens.
        layout.findViewById(R.id.lo_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationUtility.pluse(v);
                closeDevicesTray();
                mDrawerLayout.closeDrawer(containerView);
                Intent intent = new Intent(ctx, UserProfileActivity.class);
                startActivity(intent);
            }
        });


        layout.findViewById(R.id.lo_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationUtility.pluse(v);
                closeDevicesTray();
                mDrawerLayout.closeDrawer(containerView);
                Intent intent = new Intent(ctx, SettingsActivity.class);
                startActivity(intent);
            }
        });

        layout.findViewById(R.id.lo_device_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationUtility.pluse(v);
                // The tag holds 0 while the tray is hidden and 1 while it is shown. setTag stores
                // an Integer, so toString followed by valueOf reads it back, and closeDevicesTray
                // resets it to 0.
                int visibiltyFlag = Integer.valueOf(v.getTag().toString());
                if(visibiltyFlag == 0) {//Slide in down and display
                    AnimationUtility.slideInDown(layout.findViewById(R.id.lo_devices));
                    // Visibility and the device list are applied 400 ms after the slide animation
                    // starts, and the devices are read from the database again on every opening.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            layout.findViewById(R.id.lo_devices).setVisibility(View.VISIBLE);
                            layout.findViewById(R.id.ic_up_arrow).setVisibility(View.VISIBLE);
                            layout.findViewById(R.id.ic_down_arrow).setVisibility(View.GONE);
                            populateDevices(realmOperations.getAllDevices());
                        }
                    }, 400);
                    // The tag flips at once, before the delayed step runs, so a second tap within
                    // 400 ms takes the hide branch.
                    v.setTag(1);
                } else if(visibiltyFlag == 1) {//Slide out up and hide
                    AnimationUtility.slideOutUp(layout.findViewById(R.id.lo_devices));
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            layout.findViewById(R.id.lo_devices).setVisibility(View.GONE);
                            layout.findViewById(R.id.ic_up_arrow).setVisibility(View.GONE);
                            layout.findViewById(R.id.ic_down_arrow).setVisibility(View.VISIBLE);
                        }
                    }, 500);
                    v.setTag(0);
                }
            }
        });

        // Paired with the unregister in onDestroyView, so each view lifetime holds one
        // registration.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(deviceNameReceiver, new IntentFilter("db_device_name_receiver"));
        Utility.applyTekoRegular(ctx, layout);
        return layout;
    }

    /**
     * Shows the device name from the broadcast extra, or the default mower label when
     * stringsValidater does not accept it.
     */
    private BroadcastReceiver deviceNameReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String deviceName = intent.getStringExtra("db_device_name");
            if(Utility.stringsValidater(deviceName)) {
                ((TextView) layout.findViewById(R.id.tv_device_name)).setText(deviceName);
            } else {
                ((TextView) layout.findViewById(R.id.tv_device_name)).setText(getString(R.string.db_my_mower));
            }
        }
    };

    /**
     * Rebuilds the menu from the titles and drops the sixth item for a matching current device,
     * then attaches a fresh adapter and tap listener. Taps need setDrawerListener and setUp to
     * have been called first.
     */
    public void setItemsRecyclerview() {
        navItems.clear();
        navItems = getNavItems();

        // The Realm is opened only to look up the current device and is closed right after.
        Realm realm = Realm.getDefaultInstance();
        Device currentDevice = getCurrentDevice(realm);
        if(currentDevice != null) {
            String modelNumber = currentDevice.getModelNumber();
            if(modelNumber.contains(getString(R.string.model_filter_for_parts_manual))) {
                // Index 5 is the sixth title, so the titles array needs at least six entries when
                // this branch runs; for example, eight titles and a matching model leave seven
                // items.
                navItems.remove(5);
            }
        }
        realm.close();

        adapter = new NavigationDrawerAdapter(getActivity(), navItems);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                drawerListener.onDrawerItemSelected(view, position);
                mDrawerLayout.closeDrawer(containerView);
            }
        }));
    }

    /**
     * Called when a device is picked in the tray. It clears and refills the same list in place,
     * applies the sixth-item rule for the given device, then notifies the adapter.
     */
    public void refreshItemsList(Device device) {
        navItems.clear();
        navItems.addAll(getNavItems());
        String modelNumber = device.getModelNumber();
        if(modelNumber.contains(getString(R.string.model_filter_for_parts_manual))) {
            navItems.remove(5);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Sets mDrawerLayout and containerView, which every closeDrawer call in this class relies on,
     * so the host must call this before the user can tap anything.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // syncState is posted to the UI thread's queue, so it runs after this call returns.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

    }

    private List<NavDrawerItem> getUpdatedMenu(int activePosition) {
        List<NavDrawerItem> menuData = new ArrayList<>();
        for (int i = 0; i < menuData.size(); i++) {
            if (i == activePosition) {
                NavDrawerItem item = menuData.get(i);
                item.setActive(true);
                menuData.add(item);
            } else {
                NavDrawerItem item = menuData.get(i);
                item.setActive(false);
                menuData.add(item);
            }
        }
        return menuData;
    }

    /**
     * Marks the device flow in Utility, then starts GetStartedActivity with add_device set to 1;
     * NEW_TASK with CLEAR_TASK clears the current task, so the setup screen starts on its own.
     */
    private void addDevice() {
        utility.setDeviceFlowStatus(true);
        Intent intent = new Intent(ctx, GetStartedActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putInt("add_device", 1);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public void populateDevices(final List<Device> devices) {
        // An empty list leaves the grid's previous adapter in place, or no adapter on the first
        // opening.
        if(devices.size() > 0) {
            devicesAdapter = new DevicesListingAdapter(ctx, devices, new ClickListener() {
                @Override
                public void onClick(View view, int position) {
                    // Any position at or past the end of the list counts as the add-device cell;
                    // with three devices, position 3 starts addDevice while positions 0 to 2
                    // select a device.
                    if(position >= devices.size()) { //Add device
                        addDevice();
                        mDrawerLayout.closeDrawer(containerView);
                    } else {
                        refreshItemsList(devices.get(position));
                        AnimationUtility.pluse(view);
                        // Receivers of db_device_selection_receiver get the tapped index under
                        // db_device_position.
                        broadcastDeviceSelection(position);
                        mDrawerLayout.closeDrawer(containerView);
                    }
                }
            });
            devicesRecyclerView.setAdapter(devicesAdapter);
        }
    }

    private void broadcastDeviceSelection(int position) {
        Intent intent = new Intent("db_device_selection_receiver");
        intent.putExtra("db_device_position", position);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * Prefers the device held by the application. When none is set, it stores and returns the
     * first Device in the given Realm, which is null if the Realm has none.
     */
    private Device getCurrentDevice(Realm instance) {
        Device device = ((LGApplication) getActivity().getApplication()).getCurrentDevice();
        if(device == null) {
            ((LGApplication) getActivity().getApplication()).setCurrentDevice(instance.where(Device.class).findFirst());
            return instance.where(Device.class).findFirst();
        }
        return device;
    }

    public static interface FragmentDrawerListener {
        public void onDrawerItemSelected(View view, int position);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.ctx = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops pending tray runnables so they cannot touch the layout after the fragment leaves
        // its activity.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Registered again by the next onCreateView.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(deviceNameReceiver);
    }

    /**
     * Hides the tray at once, without the delay used by the bar's toggle, and resets the bar tag
     * so the next tap opens it.
     */
    private void closeDevicesTray() {
        AnimationUtility.slideOutUp(layout.findViewById(R.id.lo_devices));
        layout.findViewById(R.id.lo_devices).setVisibility(View.GONE);
        layout.findViewById(R.id.ic_up_arrow).setVisibility(View.GONE);
        layout.findViewById(R.id.ic_down_arrow).setVisibility(View.VISIBLE);
        layout.findViewById(R.id.lo_device_bar).setTag(0);
    }
}
