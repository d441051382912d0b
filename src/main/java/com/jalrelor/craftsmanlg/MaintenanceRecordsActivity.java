/*
 * Shows the current device's maintenance records in a vertical list. onCreate fetches them once,
 * using the stored access token and the device's serial number. A 200 response with a body fills
 * the list, or shows a message instead when the list is empty. A 401 on the first try refreshes
 * the token and fetches once more through tokenRefreshListener, and a 401 on that retry logs the
 * user out. Other status codes show an error dialog.
 */
package com.jalrelor.craftsmanlg;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalrelor.craftsmanlg.adapters.MaintenanceRecordsAdapter;
import com.jalrelor.craftsmanlg.api.ApiClient;
import com.jalrelor.craftsmanlg.model.DeviceMaintenanceCheckpointResponse;
import com.jalrelor.craftsmanlg.model.TokenRefreshListener;
import com.jalrelor.craftsmanlg.realm.Device;
import com.jalrelor.craftsmanlg.util.RefreshTokenUtil;
import com.jalrelor.craftsmanlg.util.Utility;
import com.jalrelor.craftsmanlg.views.AlertDialogs;
import com.jalrelor.craftsmanlg.views.Snackbar;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import io.realm.Realm;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MaintenanceRecordsActivity extends BaseCMActivity {

    private Utility utility;
    private Handler handler;
    private Activity activity;
    private Context ctx;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private List<DeviceMaintenanceCheckpointResponse> recordList;
    private MaintenanceRecordsAdapter listingAdapter;
    private ApiClient apiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_maintenance_records);

        ctx = this;
        utility = new Utility(ctx);
        handler = new Handler();
        activity = this;

        recyclerView = findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(ctx);
        recyclerView.setLayoutManager(layoutManager);

        apiClient = ApiClient.getDefaultInstance();

        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.maintenance_title));

        Tracker t = ((LGApplication) getApplication()).getDefaultTracker();
        t.setScreenName("Maintenance Records");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        fetchRecords(true);
        applyFonts();

    }

    /**
     * Uses the device held by the application first. If none is set, the first Device stored in
     * Realm becomes the current one and is returned.
     */
    private Device getCurrentDevice(Realm realm) {
        Device _currentDevice;
        _currentDevice = ((LGApplication) getApplication()).getCurrentDevice();
        if(_currentDevice == null) {
            ((LGApplication) getApplication()).setCurrentDevice(realm.where(Device.class).findFirst());
            _currentDevice = realm.where(Device.class).findFirst();
        }
        return _currentDevice;
    }

    /**
     * status true marks the first attempt, which may refresh the token on a 401; false marks the
     * retry, where a 401 logs out.
     */
    private void fetchRecords(final boolean status) {
        // Reads the stored access token on every call rather than keeping a copy, so the retry
        // picks up whatever the refresh stored.
        apiClient.setAccessToken(utility.getAccessToken());
        Realm realm = Realm.getDefaultInstance();
        apiClient.getMaintenanceRecords(getCurrentDevice(realm).getSerialNumber(), new Callback<List<DeviceMaintenanceCheckpointResponse>>() {
            @Override
            public void onResponse(Call<List<DeviceMaintenanceCheckpointResponse>> call, Response<List<DeviceMaintenanceCheckpointResponse>> response) {
                Utility.log("-----Response Code------->", "" + response.code());

                if(response.code() == 200) {
                    // A 200 response with no body is treated as an error, not as an empty list.
                    if(response.body() != null) {
                        populateRecords(response.body());
                    } else {
                        Snackbar.showSnackbar(activity, Snackbar.WARNING, getString(R.string.error_occurred));
                    }
                } else if(response.code() == 401) {
                    if(status) {
                        new RefreshTokenUtil(ctx, tokenRefreshListener);
                    } else {
                        utility.logout(ctx);
                    }
                } else {
                    // Shows the HTTP status code and the response's reason phrase.
                    AlertDialogs.showHttpErrorDialog(ctx, response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<List<DeviceMaintenanceCheckpointResponse>> call, Throwable t) {
                // Connection and parsing failures get a generic warning and leave the list
                // unchanged.
                Snackbar.showSnackbar(activity, Snackbar.WARNING, getString(R.string.error_occurred));
            }
        });
    }

    /**
     * Nothing happens when the refresh fails; on success the fetch is repeated with status false.
     */
    TokenRefreshListener tokenRefreshListener = new TokenRefreshListener() {
        @Override
        public void onTokenRefreshed(boolean status) {
            if(status) {
                if (utility.isInternetConnected()) {
                    fetchRecords(false);
                } else {
                    Snackbar.showSnackbar(activity, Snackbar.ERROR, getString(R.string.no_internet));
                }
            }
        }
    };

    private void populateRecords(List<DeviceMaintenanceCheckpointResponse> recordList) {
        // An empty list hides the RecyclerView and shows the tv_msg text. A non-empty list gets a
        // new adapter each time.
        if(recordList.size() > 0) {
            findViewById(R.id.tv_msg).setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            listingAdapter = new MaintenanceRecordsAdapter(ctx, recordList);
            recyclerView.setAdapter(listingAdapter);
        } else {
            findViewById(R.id.tv_msg).setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * The back and shield buttons both just close this screen.
     */
    public void onBackClick(View view) { finish(); }
    public void onShieldClick(View view) { finish(); }

    /**
     * Applies Arial to everything under root, then Teko to the title, which overrides Arial there
     * if root contains the title.
     */
    private void applyFonts() {
        View root = findViewById(R.id.root);
        Utility.applyArial(ctx, root);
        TextView tvTitle = findViewById(R.id.tv_title);
        Utility.applyTekoRegular(ctx, tvTitle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(new Runnable() {
            @Override
            public void run() { }
        });
    }

}
