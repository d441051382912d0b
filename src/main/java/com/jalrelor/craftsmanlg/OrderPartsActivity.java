/*
 * Shows the parts of a product as a list, and each tapped part opens its link outside the app and
 * reports a "Click" activity to the server. onCreate prepares the RecyclerView, sets the header
 * from the "mcp_name" extra and records a screen view. It then takes the part list from
 * McpSingleton or the application's current device, as the "order_part_type" extra decides, and
 * passes it to populateProducts. The click handler calls userActivity, which may refresh the
 * access token and resend once before logging the user out.
 */
package com.jalrelor.craftsmanlg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalrelor.craftsmanlg.adapters.ProductsAdapter;
import com.jalrelor.craftsmanlg.api.ApiClient;
import com.jalrelor.craftsmanlg.interfaces.ClickListener;
import com.jalrelor.craftsmanlg.model.McpSingleton;
import com.jalrelor.craftsmanlg.model.Part;
import com.jalrelor.craftsmanlg.model.TokenRefreshListener;
import com.jalrelor.craftsmanlg.model.UserActivityResponse;
import com.jalrelor.craftsmanlg.realm.RealmOperations;
import com.jalrelor.craftsmanlg.util.RefreshTokenUtil;
import com.jalrelor.craftsmanlg.util.Utility;
import com.jalrelor.craftsmanlg.views.AnimationUtility;
import com.jalrelor.craftsmanlg.views.Snackbar;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderPartsActivity extends BaseCMActivity {

    /**
     * ctx and activity both hold this activity, so the anonymous callbacks below can reach it
     * without qualifying "OrderPartsActivity.this".
     */
    private Context ctx;
    private Utility utility;
    private Handler handler;
    private Activity activity;
    private RealmOperations realmOperations;

    private List<Part> partList;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ProductsAdapter listingAdapter;

    // Api client
    private ApiClient apiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_parts);
        ctx = this;
        utility = new Utility(ctx);
        handler = new Handler();
        activity = this;

        realmOperations = new RealmOperations();

        // The shared default client gets its access token set again before each request in
        // userActivity, not here.
        apiClient = ApiClient.getDefaultInstance();

        partList = new ArrayList<Part>();

        recyclerView = findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(ctx);
        recyclerView.setLayoutManager(layoutManager);

        TextView title = findViewById(R.id.tv_title);
        title.setText(getString(R.string.st_order_parts));

        // google analytics
        Tracker t = ((LGApplication) getApplication()).getDefaultTracker();
        t.setScreenName("Order Parts");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // Being offline only shows a warning; the parts come from objects already in memory, so
        // the list is still built.
        if (!utility.isInternetConnected()) {
            Snackbar.showSnackbar(activity, Snackbar.WARNING, getString(R.string.no_internet));
        }

        // The header is the "mcp_name" extra with " PARTS" appended, so a name of "X" shows "X
        // PARTS".
        setPostHeaderInfo();

        // The "order_part_type" extra chooses the source: "order_part_mcp" reads the parts held by
        // McpSingleton, and any other value reads the product of the current device (the one the
        // drawer's tray selected). The extra must be present, or equals throws here.
        if (getOrderPartsType().equals("order_part_mcp")) {
            populateProducts(McpSingleton.getInstance().getDmcp().getParts());
        } else {
            populateProducts(((LGApplication) getApplication()).getCurrentDevice().getProduct().getParts());
        }
        applyFonts();
    }

    private void setPostHeaderInfo() {
        TextView productTypeTextView = findViewById(R.id.tv_products_type);
        productTypeTextView.setText(getMcpName() + " PARTS");
    }

    /**
     * The list holds the realm Part type, not the model Part imported above. It is final so the
     * click listener can index into the same list the adapter shows.
     */
    private void populateProducts(final List<com.jalrelor.craftsmanlg.realm.Part> parts) {
        // With an empty list the message is shown and the RecyclerView is set to GONE, so no
        // adapter is attached at all.
        if (parts.size() > 0) {
            // INVISIBLE hides the message but keeps its space in the layout.
            findViewById(R.id.tv_msg).setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);

            listingAdapter = new ProductsAdapter(ctx, parts, new ClickListener() {
                @Override
                public void onClick(View view, int index) {
                    AnimationUtility.pluse(view);

                    // ACTION_VIEW with the part's URL lets the system pick which app opens the
                    // link.
                    Intent i = new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse(parts.get(index).getUrl()));
                    activity.startActivity(i);
                    //UserActivity
                    userActivity(String.valueOf(parts.get(index).getId()), "Click", true);
                }
            });
            recyclerView.setAdapter(listingAdapter);
        } else {
            findViewById(R.id.tv_msg).setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    // reports a user activity on a part; on 401 refreshes the token once, then logs out
    private void userActivity(final String partId, final String activityType, final boolean isCall) {
        utility.log("UserActivity---------partId ", partId);
        // The token is read from utility on every call, so the retry after a refresh sends the new
        // token.
        apiClient.setAccessToken(utility.getAccessToken());

        apiClient.userActivity(partId, activityType, new Callback<UserActivityResponse>() {
            @Override
            public void onResponse(Call<UserActivityResponse> call, Response<UserActivityResponse> response) {
                utility.log("UserActivity--------Response Code------->", "" + response.code());
                // Only 200 and 401 are handled; any other code is just logged by the line above.
                if (response.code() == 200) {
                    //successful request
                    utility.log("UserActivity--------Response body------->", "" + response.body().message);
                } else {
                    if (response.code() == 401) {
                        // A trace: tap, then 401 with isCall true, refresh succeeds, and the retry
                        // is sent with isCall false; if that also returns 401, this branch is
                        // skipped and the user is logged out. Each tap therefore sends at most two
                        // requests.
                        if (isCall) {
                            new RefreshTokenUtil(ctx, new TokenRefreshListener() {
                                @Override
                                public void onTokenRefreshed(boolean isRefreshed) {
                                    // If the refresh fails, nothing is shown and no retry is made.
                                    if (isRefreshed) {
                                        // Connectivity is checked again before the retry, because
                                        // time may have passed while the token was being
                                        // refreshed.
                                        if (utility.isInternetConnected()) {
                                            userActivity(partId, activityType, false);
                                        } else {
                                            Snackbar.showSnackbar(activity, Snackbar.ERROR, getString(R.string.no_internet));
                                        }
                                    }
                                }
                            });
                        } else {
                            utility.logout(ctx);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<UserActivityResponse> call, Throwable t) {
                // Network failures are only logged; the activity is not reported again.
                utility.log("-----Throwable------->", "" + t.getMessage());
            }
        });
    }

    /**
     * The back and shield buttons both just close this screen.
     */
    public void onBackClick(View view) {
        finish();
    }

    public void onShieldClick(View view) {
        finish();
    }

    /**
     * The per-view calls come after the root call, so the fonts they set are the ones that remain.
     */
    private void applyFonts() {
        Utility.applyTekoRegular(ctx, findViewById(R.id.root));

        Utility.applyTekoRegular(ctx, findViewById(R.id.tv_products_type));
        Utility.applyArial(ctx, findViewById(R.id.tv_msg));
    }

    /**
     * getStringExtra returns null when the extra is absent.
     */
    private String getMcpName() {
        return getIntent().getStringExtra("mcp_name");
    }

    private String getOrderPartsType() {
        return getIntent().getStringExtra("order_part_type");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        handler.removeCallbacks(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    private List<Part> getProducts() {
        List<Part> parts = new ArrayList<Part>();
        for (int i = 0; i < 50; i++) {
            Part part = new Part();
            parts.add(part);
        }
        return parts;
    }
}
