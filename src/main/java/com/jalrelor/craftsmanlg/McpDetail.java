/*
 * Shows one maintenance checkpoint, taken from McpSingleton, as an icon, a title, a message, a
 * remaining-time value and a circular dial whose fill and colors show how much of the interval is
 * used. onCreate reads the checkpoint, fills the views through setMCP, reports a screen view to
 * the analytics tracker, and for battery checkpoints hides the slide-to-reset control and enlarges
 * the dial. Finishing the swipe calls onReset, which asks for confirmation, posts the reset to the
 * API, stores the returned device in Realm and swaps the field mcp for the matching status-0
 * checkpoint before redrawing. A 401 on the reset or on the "show me how" fetch triggers one token
 * refresh and a repeat of the request; a second 401 logs the user out.
 */
package com.jalrelor.craftsmanlg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrelor.craftsmanlg.api.ApiClient;
import com.jalrelor.craftsmanlg.model.DeviceResponse;
import com.jalrelor.craftsmanlg.model.McpSingleton;
import com.jalrelor.craftsmanlg.model.TokenRefreshListener;
import com.jalrelor.craftsmanlg.realm.DeviceMaintenanceCheckpoint;
import com.jalrelor.craftsmanlg.realm.RealmOperations;
import com.jalrelor.craftsmanlg.realm.ServiceItemDetail;
import com.jalrelor.craftsmanlg.swiper.SwipeView;
import com.jalrelor.craftsmanlg.util.RefreshTokenUtil;
import com.jalrelor.craftsmanlg.util.Utility;
import com.jalrelor.craftsmanlg.views.AlertDialogs;
import com.jalrelor.craftsmanlg.views.Snackbar;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.liulishuo.magicprogresswidget.MagicProgressCircle;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registered as the SwipeView's external listener in onCreate, so the swipe control reports
 * completion and cancellation back through the two callbacks at the end of the class.
 */
public class McpDetail extends BaseCMActivity implements SwipeView.onSwipeListener {
    private ApiClient apiClient;
    /**
     * The checkpoint every handler reads; it is set in onCreate before any view can be clicked and
     * is replaced by an unmanaged copy after each successful reset.
     */
    private DeviceMaintenanceCheckpoint mcp;
    private Context ctx;
    private Activity activity;
    private MagicProgressCircle progressCircle;
    private RelativeLayout rLMpcContainer;
    private ImageView imgMcpType;
    private TextView tvMcpDescription;
    private Utility utility;
    private RealmOperations realmOperations;
    private SwipeView swipeView;

    /**
     * Used only after a 401 on the reset call. On a successful refresh it reopens the confirmation
     * with token refresh disabled, so a second 401 logs out instead of looping; a failed refresh
     * does nothing.
     */
    TokenRefreshListener tokenListenerForReset = new TokenRefreshListener() {
        @Override
        public void onTokenRefreshed(boolean isSuccess) {
            if (isSuccess) {
                // Connectivity is checked only here, after the refresh, not on the first reset
                // attempt.
                if (utility.isInternetConnected())
                    onReset(false);
                else
                    Snackbar.showSnackbar(activity, Snackbar.ERROR, getString(R.string.no_internet));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mcp_detail);
        ctx = this;
        activity = this;
        utility = new Utility(ctx);
        realmOperations = new RealmOperations();

        apiClient = ApiClient.getDefaultInstance();
        imgMcpType = findViewById(R.id.img_type);
        tvMcpDescription = findViewById(R.id.tv_cp_description);
        progressCircle = findViewById(R.id.mpc);
        rLMpcContainer = findViewById(R.id.rLMpcContainer);

        swipeView = findViewById(R.id.slideToUnlock);
        swipeView.setExternalListener(this);

        // The checkpoint is dereferenced right away for the tracker and the battery check, so
        // McpSingleton must already hold one when this screen starts.
        mcp = getMcp();
        setMCP(mcp);

        LGApplication application = (LGApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName(mcp.getName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Checkpoints whose name contains the battery-check label cannot be reset from here, so
        // the slide control and its hint are hidden and the dial, icon and text are enlarged
        // instead.
        if (mcp.getName().contains(getString(R.string.mcp_battery_check_lbl))) {
            findViewById(R.id.slideToUnlock).setVisibility(View.GONE);
            findViewById(R.id.tv_slide_to_reset).setVisibility(View.GONE);

            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) rLMpcContainer.getLayoutParams();
            relativeParams.height = (int) getResources().getDimension(R.dimen.mcp_detail_progress_size_large);
            relativeParams.width = (int) getResources().getDimension(R.dimen.mcp_detail_progress_size_large);
            rLMpcContainer.setLayoutParams(relativeParams);

            ViewGroup.LayoutParams params = imgMcpType.getLayoutParams();
            // These are raw pixel sizes, unlike the container and stroke sizes, which come from
            // dimension resources.
            params.width = 240;
            params.height = 240;
            imgMcpType.setLayoutParams(params);

            progressCircle.setStrokeWidth((int) getResources().getDimension(R.dimen.mcp_detail_progress_rim_large));
            TextView tvConditionValue = findViewById(R.id.tv_cp_value);
            // TextView.setTextSize(float) takes scaled pixels, so 80 and 12 follow the user's font
            // scale.
            tvConditionValue.setTextSize(80);
            TextView tvConditionDescription = findViewById(R.id.tv_cp_description);
            tvConditionDescription.setTextSize(12);
        } else {
            // Both branches set visibility explicitly, so the outcome does not depend on the
            // layout's defaults.
            findViewById(R.id.slideToUnlock).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_slide_to_reset).setVisibility(View.VISIBLE);
        }


        // The fonts are applied after all text is set; the footer container is passed whole.
        Utility.applyArial(ctx, findViewById(R.id.lo_mcp_detail_footer));
        Utility.applyArial(ctx, findViewById(R.id.tv_slide_to_reset));
        Utility.applyTekoRegular(ctx, findViewById(R.id.tv_title));
        Utility.applyTekoRegular(ctx, findViewById(R.id.tv_cp_value));
        Utility.applyTekoRegular(ctx, findViewById(R.id.tv_msg));
    }

    /**
     * The raw remaining hours written here are overwritten by setMcpImageAndValue for every name
     * its switch knows, so only an unmatched name keeps this plain value, with the dial at 0 and
     * green.
     */
    private void setMCP(DeviceMaintenanceCheckpoint mcp) {
        ((TextView) findViewById(R.id.tv_title)).setText(mcp.getName());
        ((TextView) findViewById(R.id.tv_cp_value)).setText(String.valueOf(mcp.getRemainingHours()));
        ((TextView) findViewById(R.id.tv_msg)).setText(mcp.getMessage());
        setMcpImageAndValue(mcp);
    }

    /**
     * Chooses icon, description, displayed value and dial fraction by exact, case-sensitive name;
     * value stays 0 when no case matches.
     */
    private void setMcpImageAndValue(DeviceMaintenanceCheckpoint mcp) {
        int h;
        int m;
        String hhmmValue;
        float value = 0;
        switch (mcp.getName()) {
            case "AIR FILTER CHANGE":
                imgMcpType.setImageResource(R.drawable.ic_airfilter);
                tvMcpDescription.setText(ctx.getString(R.string.db_until_next) + " " + mcp.getName());
                // Used fraction of the interval: 50 total and 12.5 remaining gives 37.5 / 50 =
                // 0.75; overdue, with -5 remaining, gives 55 / 50 = 1.1, which the color logic
                // treats as full.
                value = (float) (mcp.getTotalHours() - mcp.getRemainingHours()) / (float) mcp.getTotalHours();
                // remaining hours shown as h:mm
                h = (int) Math.round(mcp.getRemainingHours() * 100.0);
                // Converts decimal hours to h:mm. For 12.5 remaining hours, h starts at 1250, m
                // takes 50 hundredths, h becomes 12, and m becomes 50 * 60 / 100 = 30, giving
                // "12:30". For -1.25 the same steps give h = -1 and m = -15, printed "-1:15"; -0.5
                // gives h = 0 and m = -30, printed "-0:30".
                m = (h % 100);
                h = h / 100;
                m = (int) (m * 60.0 / 100.0);
                // The sign is added separately because h can be 0 while only the minutes are
                // negative, and %d of 0 carries no sign; printing absolute values keeps a single
                // minus.
                hhmmValue = String.format("%s%d:%02d", h < 0 || m < 0 ? "-" : "", Math.abs(h), Math.abs(m));
                ((TextView) findViewById(R.id.tv_cp_value)).setText(hhmmValue);
                break;
            // Same fraction and h:mm formatting as the air filter case.
            case "BLADE REPLACEMENT":
                imgMcpType.setImageResource(R.drawable.ic_blade);
                tvMcpDescription.setText(ctx.getString(R.string.db_until_next) + " " + mcp.getName());
                value = (float) (mcp.getTotalHours() - mcp.getRemainingHours()) / (float) mcp.getTotalHours();
                h = (int) Math.round(mcp.getRemainingHours() * 100.0);
                m = (h % 100);
                h = h / 100;
                m = (int) (m * 60.0 / 100.0);
                hhmmValue = String.format("%s%d:%02d", h < 0 || m < 0 ? "-" : "", Math.abs(h), Math.abs(m));
                ((TextView) findViewById(R.id.tv_cp_value)).setText(hhmmValue);
                break;
            // Same fraction and h:mm formatting as the air filter case.
            case "OIL CHANGE":
                imgMcpType.setImageResource(R.drawable.ic_oil);
                tvMcpDescription.setText(ctx.getString(R.string.db_until_next) + " " + mcp.getName());
                value = (float) (mcp.getTotalHours() - mcp.getRemainingHours()) / (float) mcp.getTotalHours();
                h = (int) Math.round(mcp.getRemainingHours() * 100.0);
                m = (h % 100);
                h = h / 100;
                m = (int) (m * 60.0 / 100.0);
                hhmmValue = String.format("%s%d:%02d", h < 0 || m < 0 ? "-" : "", Math.abs(h), Math.abs(m));
                ((TextView) findViewById(R.id.tv_cp_value)).setText(hhmmValue);
                break;
            // The int cast truncates toward zero, so 7.9 remaining hours shows "7:00" and -0.5
            // shows "0:00".
            case "10-HOUR MAINTENANCE":
                imgMcpType.setImageResource(R.drawable.ic_maintenance_ten);
                tvMcpDescription.setText(ctx.getString(R.string.db_until_next) + " " + mcp.getName());
                ((TextView) findViewById(R.id.tv_cp_value)).setText(String.valueOf((int) mcp.getRemainingHours()) + ":00");
                // Like the filter, blade and oil cases, this is the fraction already used, so 8 of
                // 10 hours left fills the dial to 0.2.
                value = (float) (mcp.getTotalHours() - mcp.getRemainingHours()) / (float) mcp.getTotalHours();
                break;
            case "25-HOUR MAINTENANCE":
                imgMcpType.setImageResource(R.drawable.ic_maintenance_twenty_five);
                tvMcpDescription.setText(ctx.getString(R.string.db_until_next) + " " + mcp.getName());
                ((TextView) findViewById(R.id.tv_cp_value)).setText(String.valueOf((int) mcp.getRemainingHours()) + ":00");
                value = (float) (mcp.getTotalHours() - mcp.getRemainingHours()) / (float) mcp.getTotalHours();
                break;
            case "50-HOUR MAINTENANCE":
                imgMcpType.setImageResource(R.drawable.ic_maintenance_fifty);
                tvMcpDescription.setText(ctx.getString(R.string.db_until_next) + " " + mcp.getName());
                ((TextView) findViewById(R.id.tv_cp_value)).setText(String.valueOf((int) mcp.getRemainingHours()) + ":00");
                value = (float) (mcp.getTotalHours() - mcp.getRemainingHours()) / (float) mcp.getTotalHours();
                break;
            case "100-HOUR MAINTENANCE":
                imgMcpType.setImageResource(R.drawable.ic_maintenance_hundred);
                tvMcpDescription.setText(ctx.getString(R.string.db_until_next) + " " + mcp.getName());
                ((TextView) findViewById(R.id.tv_cp_value)).setText(String.valueOf((int) mcp.getRemainingHours()) + ":00");
                value = (float) (mcp.getTotalHours() - mcp.getRemainingHours()) / (float) mcp.getTotalHours();
                break;
            // The dial shows charge used: 80% charge gives 0.2 (green band), 20% gives 0.8 (orange
            // band) and 5% gives 0.95 (red band).
            case "BATTERY STATUS":
                imgMcpType.setImageResource(R.drawable.ic_battery);
                tvMcpDescription.setText(ctx.getString(R.string.db_btry_charge));
                ((TextView) findViewById(R.id.tv_cp_value)).setText(String.valueOf(mcp.getTotalBatteryVoltage()) + "v");
                value = 1 - ((float) mcp.getRemainingBatteryCharge() / (float) 100.0);
                break;
        }
        // The same fraction picks the colors and sets the dial; values above 1 or below 0 reach
        // setPercent unchanged.
        setProgressColor(value, progressCircle);
        progressCircle.setPercent(value);
    }

    /**
     * Works in percent: below 50 the default color is dark green, 50 to under 75 yellow, 75 to
     * under 90 orange, 90 to under 100 red, each with gray start and end colors. At 100 or more,
     * start and end turn red and the default color keeps whatever it held before.
     */
    private void setProgressColor(float value, MagicProgressCircle progressCircle) {
        float val = value * 100;
        if (val < 50) {
            progressCircle.setStartColor(ctx.getResources().getColor(R.color.theme_dial_gray));
            progressCircle.setEndColor(ctx.getResources().getColor(R.color.theme_dial_gray));
            progressCircle.setDefaultColor(ctx.getResources().getColor(R.color.theme_green_dark));
        } else if (val < 75 && val >= 50) {
            progressCircle.setStartColor(ctx.getResources().getColor(R.color.theme_dial_gray));
            progressCircle.setEndColor(ctx.getResources().getColor(R.color.theme_dial_gray));
            progressCircle.setDefaultColor(ctx.getResources().getColor(R.color.theme_dial_yellow));
        } else if (val < 90 && val >= 75) {
            progressCircle.setStartColor(ctx.getResources().getColor(R.color.theme_dial_gray));
            progressCircle.setEndColor(ctx.getResources().getColor(R.color.theme_dial_gray));
            progressCircle.setDefaultColor(ctx.getResources().getColor(R.color.theme_dial_orange));
        } else if (val >= 90 && val < 100) {
            progressCircle.setStartColor(ctx.getResources().getColor(R.color.theme_dial_gray));
            progressCircle.setEndColor(ctx.getResources().getColor(R.color.theme_dial_gray));
            progressCircle.setDefaultColor(ctx.getResources().getColor(R.color.theme_red));
        } else if (val >= 100) {
            progressCircle.setStartColor(ctx.getResources().getColor(R.color.theme_red));
            progressCircle.setEndColor(ctx.getResources().getColor(R.color.theme_red));
        }

        if (val == 0 || val < 0) {
            progressCircle.setStartColor(ctx.getResources().getColor(R.color.theme_dial_gray));
            progressCircle.setEndColor(ctx.getResources().getColor(R.color.theme_dial_gray));
            progressCircle.setDefaultColor(ctx.getResources().getColor(R.color.theme_green_dark));
        }
    }

    /**
     * The back and shield buttons both just close this screen.
     */
    public void onBackClick(View view) {
        this.finish();
    }

    public void onShieldClick(View view) {
        this.finish();
    }

    /**
     * OrderPartsActivity gets the checkpoint name and the fixed type "order_part_mcp" as extras.
     */
    public void onOrderPartsClick(View view) {
        Intent intent = new Intent(activity, OrderPartsActivity.class);
        intent.putExtra("mcp_name", mcp.getName());
        intent.putExtra("order_part_type", "order_part_mcp");
        startActivity(intent);
    }

    /**
     * Uses the first service item's id; any exception, such as an empty or null list, is
     * swallowed, so the tap then does nothing visible.
     */
    public void onShowMeHowClick(View view) {
        try {
            startTutorial(mcp.getServiceItems().get(0).getId());
        } catch (Exception ex) {

        }
    }

    public void onStoreLocationClick(View view) {
        startActivity(new Intent(activity, StoreLocatorActivity.class));
    }

    /**
     * Returns whatever checkpoint the singleton currently holds.
     */
    private DeviceMaintenanceCheckpoint getMcp() {
        return McpSingleton.getInstance().getDmcp();
    }

    /**
     * Called with true from the swipe and with false from tokenListenerForReset; the flag only
     * decides whether a 401 triggers a token refresh or a logout.
     */
    public void onReset(final boolean isNeedTokenRefresh) {
        String title = getString(R.string.reset_title);
        String msg = "This " + utility.toTitleCase(mcp.getName()) + " will be entered into your Maintenance Record. Are you sure you want to reset it?";
        new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The wait dialog shown here is dismissed in both onResponse and
                        // onFailure.
                        utility.showWaitDialog();
                        // The token is read from storage on every attempt, so a token refreshed
                        // after a 401 is the one sent.
                        apiClient.setAccessToken(utility.getAccessToken());
                        apiClient.resetMcp(mcp.getId(), 1, new Callback<DeviceResponse>() { //1 = true
                            @Override
                            public void onResponse(Call<DeviceResponse> call, Response<DeviceResponse> response) {
                                utility.dismissWaitDialog();
                                Utility.log("-----Response Code------->", "" + response.code());
                                // Only 200 counts as success; any other code except 401, including
                                // other 2xx codes, goes to the HTTP error dialog.
                                if (response.code() == 200) {
                                    // The single returned device is wrapped in a list because
                                    // saveDevices takes a list.
                                    List<DeviceResponse> deviceResponse = new ArrayList();
                                    deviceResponse.add(response.body());
                                    RealmOperations realmOperations = new RealmOperations();
                                    realmOperations.saveDevices(deviceResponse);

                                    // This Realm instance is closed below, which invalidates the
                                    // managed mcp1 objects; that is why the field keeps a
                                    // copyFromRealm copy while the views are drawn from mcp1 while
                                    // Realm is still open.
                                    Realm realm = Realm.getDefaultInstance();
                                    // Scans every stored checkpoint, not just this device's,
                                    // matching by name and status 0; if several match, the last
                                    // one in iteration order ends up in mcp.
                                    RealmResults<DeviceMaintenanceCheckpoint> mcpList = realm.where(DeviceMaintenanceCheckpoint.class).findAll();
                                    for (DeviceMaintenanceCheckpoint mcp1 : mcpList) {
                                        Utility.log(mcp1.getName(), mcp.getName());
                                        if (mcp1.getName().equals(mcp.getName())) {
                                            if (mcp1.getStatus() == 0) {
                                                Utility.log(String.valueOf(mcp.getId()), String.valueOf(mcp1.getId()));
                                                // The next reset must close this new checkpoint.
                                                mcp = realm.copyFromRealm(mcp1);
                                                setMCP(mcp1);
                                            }
                                        }
                                    }
                                    realm.close();

                                } else if (response.code() == 401) {
                                    if (isNeedTokenRefresh) {
                                        // The refresh result comes back through
                                        // tokenListenerForReset, which reopens the confirmation
                                        // with the flag set to false.
                                        new RefreshTokenUtil(ctx, tokenListenerForReset);
                                    } else {
                                        utility.logout(ctx);
                                    }
                                } else {
                                    // Shows the HTTP status code and message to the user.
                                    AlertDialogs.showHttpErrorDialog(ctx, response.code(), response.message());
                                }
                            }

                            @Override
                            public void onFailure(Call<DeviceResponse> call, Throwable t) {
                                utility.dismissWaitDialog();
                                // The placeholder "%d" in the resource string is replaced
                                // textually by the checkpoint name rather than through
                                // String.format.
                                Snackbar.showSnackbar(activity, Snackbar.WARNING, getString(R.string.mcp_unable_to_reset).replace("%d", mcp.getName()));
                                Utility.log("-----Throwable------->", "" + t.getMessage());
                            }
                        });
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }


    /**
     * Stores whatever body the response carries through saveDevicesDetail and then sets the detail
     * status flag; a network failure leaves the flag untouched.
     */
    private void getDevicesDetail(final String token) {
        Utility.log("device details: ", "started");
        apiClient.setAccessToken(token);
        apiClient.getDevicesDetail(new Callback<List<DeviceResponse>>() {
            @Override
            public void onResponse(Call<List<DeviceResponse>> call, Response<List<DeviceResponse>> response) {
                RealmOperations realmOperations = new RealmOperations();
                realmOperations.saveDevicesDetail(response.body());
                utility.setDetailStatus(true);
            }

            @Override
            public void onFailure(Call<List<DeviceResponse>> call, Throwable t) {
            }
        });
    }

    /**
     * Fetches a service item's tutorial body and opens it in WebContentLoaderActivity on 200. A
     * 401 refreshes the token once and repeats the request with the flag false; a second 401 logs
     * out. Other codes show the HTTP error dialog.
     */
    private void getMcpDetailsById(final int id, final String token, final boolean isNeedTokenRefresh) {
        Utility.log("device details: ", "started");
        Utility.log("device details: id: ", String.valueOf(id));
        apiClient.setAccessToken(token);
        apiClient.getMcpDetailsById(id, new Callback<com.jalrelor.craftsmanlg.model.ServiceItem>() {
            @Override
            public void onResponse(Call<com.jalrelor.craftsmanlg.model.ServiceItem> call,
                                   Response<com.jalrelor.craftsmanlg.model.ServiceItem> response) {
                if (response.code() == 200) {
                    Intent intent = new Intent(activity, WebContentLoaderActivity.class);
                    intent.putExtra("web_content_title", getString(R.string.st_show_me_how));
                    intent.putExtra("web_content_body", response.body().getBody());
                    startActivity(intent);
                } else if (response.code() == 401) {
                    if (isNeedTokenRefresh) {
                        // The listener captures id and, on success, repeats the request with the
                        // newly stored access token.
                        TokenRefreshListener tokenListener = new TokenRefreshListener() {
                            @Override
                            public void onTokenRefreshed(boolean isSuccess) {
                                if (isSuccess)
                                    getMcpDetailsById(id, utility.getAccessToken(), false);
                            }
                        };

                        new RefreshTokenUtil(ctx, tokenListener);
                    } else {
                        utility.logout(ctx);
                    }
                } else {
                    AlertDialogs.showHttpErrorDialog(ctx, response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<com.jalrelor.craftsmanlg.model.ServiceItem> call, Throwable t) {
                // A network failure shows a generic warning; no wait dialog is involved on this
                // path.
                Snackbar.showSnackbar(activity, Snackbar.WARNING, getString(R.string.error_occurred));
            }
        });
    }

    /**
     * Uses the body stored in Realm when it exists and passes Utility.stringsValidater; otherwise
     * it fetches the body from the server, allowing one token refresh.
     */
    private void startTutorial(int serviceItemId) {
        Intent intent = new Intent(activity, WebContentLoaderActivity.class);

        ServiceItemDetail serviceItemDetail = realmOperations.getServiceItem(serviceItemId);
        if (serviceItemDetail != null && Utility.stringsValidater(serviceItemDetail.getBody())) {
            intent.putExtra("web_content_title", getString(R.string.st_show_me_how));
            intent.putExtra("web_content_body", serviceItemDetail.getBody());
            startActivity(intent);
        } else {
            getMcpDetailsById(serviceItemId, utility.getAccessToken(), true);
        }
    }

    /**
     * A finished swipe starts the reset flow with token refresh allowed.
     */
    @Override
    public void onSwipeComplete() {
        onReset(true);
    }

    /**
     * A cancelled swipe needs no action here.
     */
    @Override
    public void onSwipeCanceled() {

    }
}
