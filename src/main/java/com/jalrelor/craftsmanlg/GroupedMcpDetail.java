/*
 * Shows one maintenance checkpoint taken from McpSingleton: its name, its service items as
 * tappable rows, and the run time, temperature and weather icon passed in the launching Intent.
 * Tapping a row opens the tutorial body cached in Realm through RealmOperations. When no body is
 * cached, it may start a devices-detail download that retries once through a token refresh before
 * logging out. Reset sends the checkpoint id to the API, stores the returned device, swaps mcp for
 * that device's open checkpoint of the same name and rebuilds the rows. The singleton must hold a
 * checkpoint before this screen starts, because onCreate reads its name at once.
 */
package com.jalrelor.craftsmanlg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrelor.craftsmanlg.api.ApiClient;
import com.jalrelor.craftsmanlg.model.DeviceResponse;
import com.jalrelor.craftsmanlg.model.McpSingleton;
import com.jalrelor.craftsmanlg.model.TokenRefreshListener;
import com.jalrelor.craftsmanlg.realm.DeviceMaintenanceCheckpoint;
import com.jalrelor.craftsmanlg.realm.RealmOperations;
import com.jalrelor.craftsmanlg.realm.ServiceItem;
import com.jalrelor.craftsmanlg.realm.ServiceItemDetail;
import com.jalrelor.craftsmanlg.util.RefreshTokenUtil;
import com.jalrelor.craftsmanlg.util.Utility;
import com.jalrelor.craftsmanlg.views.AnimationUtility;
import com.jalrelor.craftsmanlg.views.Snackbar;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GroupedMcpDetail extends BaseCMActivity {

    /**
     * ctx and activity both refer to this activity; ctx feeds Utility, font helpers and inflation,
     * while activity is used to build Intents and Snackbars.
     */
    private Context ctx;
    private ApiClient apiClient;
    private Utility utility;
    private Activity activity;
    /**
     * Row container filled by populateServiceItems, which only appends, so it must be emptied
     * before setMCP runs again, as onResetClick does.
     */
    private LinearLayout loServiceItems;
    private RealmOperations realmOperations;
    /**
     * Checkpoint on screen; it starts as the singleton's value and is replaced after a successful
     * reset, so click handlers read the current one at click time.
     */
    private DeviceMaintenanceCheckpoint mcp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grouped_mcp_detail);
        ctx = GroupedMcpDetail.this;
        utility = new Utility(ctx);
        activity = this;
        realmOperations = new RealmOperations();
        apiClient = ApiClient.getDefaultInstance();

        loServiceItems = findViewById(R.id.lo_service_items_listing);

        // Read before any setup that uses it, because setMCP, the tracker screen name and later
        // click handlers all dereference mcp.
        mcp = getMcp();
        setMCP(mcp);

        //Google Analytic
        LGApplication application = (LGApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName(mcp.getName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        //Setting run hours and Weather temprature and icon
        setRunHours(getIntent().getStringExtra("total_run_time"));
        TextView tv_dash_temp = findViewById(R.id.tv_dash_temp);
        tv_dash_temp.setText(getIntent().getStringExtra("temp"));

        Utility.log("MCP ICON",getIntent().getStringExtra("icon")+"");
        if(getIntent().getStringExtra("icon") != null)
        {
            // The icon extra must hold a decimal integer code, or Integer.parseInt throws
            // NumberFormatException. The code goes through getWeatherSlug and then getWeatherIcon
            // to get a drawable id; when the extra is missing, the layout's own image stays.
            int iconCodeId = Integer.parseInt((getIntent().getStringExtra("icon")));
            Drawable drawable = getResources().getDrawable(utility.getWeatherIcon(utility.getWeatherSlug(iconCodeId)));
            ImageView img_dash_weather = findViewById(R.id.img_dash_weather);
            img_dash_weather.setImageDrawable(drawable);
        }

        applyFonts();
    }

    private void setRunHours(String total_run_time)
    {
        TextView tv_total_run_time_value = findViewById(R.id.tv_total_run_time_value);
        tv_total_run_time_value.setText(total_run_time);
    }

    private void setMCP(DeviceMaintenanceCheckpoint mcp) {
        TextView tv_name = findViewById(R.id.tv_title);
        tv_name.setText(mcp.getName());

        List<ServiceItem> serviceItems = mcp.getServiceItems();
        populateServiceItems(serviceItems, loServiceItems);
    }

    public void onBackClick(View v) {
        finish();
    }

    public void onShieldClick(View v) {
        finish();
    }

    public void onOrderPartsClick(View v) {
        Intent orderParts = new Intent(activity, OrderPartsActivity.class);
        orderParts.putExtra("mcp_name", mcp.getName());
        orderParts.putExtra("order_part_type", "order_part_mcp");
        startActivity(orderParts);
    }

    public void onStoreLocationClick(View v) {
        Intent storeLocator = new Intent(activity, StoreLocatorActivity.class);
        startActivity(storeLocator);
    }

    private void applyFonts() {
        Utility.applyArial(ctx, findViewById(R.id.lo_mcp_detail_footer));
        Utility.applyTekoRegular(ctx, findViewById(R.id.tv_title));
        Utility.applyTekoRegular(ctx, findViewById(R.id.tv_total_run_time));
        Utility.applyTekoRegular(ctx, findViewById(R.id.tv_total_run_time_value));
        Utility.applyTekoRegular(ctx, findViewById(R.id.tv_dash_temp));
    }

    /**
     * Reads the checkpoint held by McpSingleton, which is the only input this screen has for
     * choosing the checkpoint to show.
     */
    private DeviceMaintenanceCheckpoint getMcp() {
        McpSingleton mcpSingleton = McpSingleton.getInstance();
        return mcpSingleton.getDmcp();
    }

    // region Method: getDevicesDetail -----------------------------------------------------------
    private void getDevicesDetail(String accessToken, final boolean isTokenAgedCheck) {
        apiClient.setAccessToken(accessToken);
        apiClient.getDevicesDetail(new Callback<List<DeviceResponse>>() {
            @Override
            public void onResponse(Call<List<DeviceResponse>> call, Response<List<DeviceResponse>> response) {
                if (response.code() == 200) {
                    RealmOperations realmOperations = new RealmOperations();
                    realmOperations.saveDevicesDetail(response.body());
                    utility.setDetailStatus(true);
                } else if (response.code() == 401) {
                    if (isTokenAgedCheck) {
                        new RefreshTokenUtil(ctx, tokenListenerForDevicesDetail);
                    } else {
                        utility.logout(ctx);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<DeviceResponse>> call, Throwable t) {

            }
        });
    }


    // Listener to detect whether we received new tokens from server or not
    TokenRefreshListener tokenListenerForDevicesDetail = new TokenRefreshListener() {
        @Override
        public void onTokenRefreshed(boolean didGetNewToken) {
            if (didGetNewToken) {
                if (utility.isInternetConnected()) {
                    getDevicesDetail(utility.getAccessToken(), false);
                } else {
                    Snackbar.showSnackbar(activity, Snackbar.ERROR, getString(R.string.no_internet));
                }
            }
        }
    };
    // endregion ---------------------------------------------------------------------------------



    private void populateServiceItems(List<ServiceItem> items, LinearLayout loServiceItemsListing) {
        // Walks the list from the end and inserts each row at position 0, so the rows end up in
        // list order: for items A, B, C the container goes [C], then [B, C], then [A, B, C]. Each
        // row's tag is its item id.
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (int index = items.size() - 1; index >= 0; index--) {
            final ServiceItem serviceItem = items.get(index);
            View item = inflater.inflate(R.layout.item_service_item, null, false);

            TextView name = item.findViewById(R.id.tv_service_name);
            name.setText(serviceItem.getTitle());

            item.setTag(serviceItem.getId());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnimationUtility.pluse(v);

                    // A row with a non-blank cached body opens the tutorial. Otherwise, if details
                    // were already downloaded, the user is told there is no tutorial and a fresh
                    // download starts with one refresh allowed; if not, only a wait alert shows.
                    ServiceItemDetail serviceItemDetail = realmOperations.getServiceItem(serviceItem.getId());
                    if (serviceItemDetail != null && Utility.stringsValidater(serviceItemDetail.getBody())) {
                        startTutorial(serviceItemDetail.getTitle(), serviceItemDetail.getBody());
                    } else {
                        if (utility.getDetailStatus()) {
                            utility.showNoTutorialAlert();
                            getDevicesDetail(utility.getAccessToken(), true);
                        } else {
                            utility.showWaitAlert();
                        }
                    }
                }
            });

            loServiceItemsListing.addView(item, 0);

            Utility.applyArial(ctx, item.findViewById(R.id.root));
        }
    }


    private void startTutorial(String title, String body) {
        Intent tutorial = new Intent(activity, WebContentLoaderActivity.class);
        tutorial.putExtra("web_content_title", title);
        tutorial.putExtra("web_content_body", body);
        startActivity(tutorial);
    }


    public void onResetClick(View view)
    {
        //Call Service
        utility.showWaitDialog();
        apiClient.setAccessToken(utility.getAccessToken());
        // Sends the current checkpoint id with the fixed argument 1. The wait dialog is dismissed
        // on both success and failure before any message shows.
        apiClient.resetMcp(mcp.getId(), 1, new Callback<DeviceResponse>() {
            @Override
            public void onResponse(Call<DeviceResponse> call, Response<DeviceResponse> response) {

                utility.dismissWaitDialog();
                Utility.log("-----Response Code------->",response.code()+"");
                if(response.code() == 200)
                {
                    // The reset device is stored, so the dashboard shows the new checkpoint.
                    realmOperations.saveDevices(Collections.singletonList(response.body()));
                    // The next reset must close the new open checkpoint of this name on this device.
                    for (DeviceMaintenanceCheckpoint mcp1 : realmOperations.getDeviceBySerial(response.body().serialNumber).getDeviceMaintenanceCheckpoints()) {
                        // When several open checkpoints share the name, the last one in the list
                        // wins; if none match, mcp keeps its old value.
                        if (mcp1.getName().equals(mcp.getName()) && mcp1.getStatus() == 0) {
                            mcp = mcp1;
                        }
                    }
                    // Old rows are removed first because populateServiceItems only appends.
                    loServiceItems.removeAllViews();
                    setMCP(mcp);
                    // The message resource's %d placeholder is swapped for the checkpoint name by
                    // plain string replacement, not by String.format.
                    Snackbar.showSnackbar(activity, Snackbar.SUCCESS, getString(R.string.mcp_reset_successfully).replace("%d",mcp.getName()));
                }
                else{
                    Snackbar.showSnackbar(activity, Snackbar.WARNING, getString(R.string.mcp_unable_to_reset).replace("%d",mcp.getName()));
                }

            }

            @Override
            public void onFailure(Call<DeviceResponse> call, Throwable t) {
                utility.dismissWaitDialog();
                Snackbar.showSnackbar(activity, Snackbar.WARNING, getString(R.string.mcp_unable_to_reset).replace("%d",mcp.getName()));
                Utility.log("-----Throwable------->",t.getMessage()+"");

            }
        });
    }

    public void onWeatherClick(View view)
    {
        Intent i = new Intent(activity,WeatherActivity.class);
        startActivity(i);
    }

    public void onShowMeHowClick(View view)
    {

    }
}
