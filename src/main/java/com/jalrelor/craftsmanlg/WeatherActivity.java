/*
 * Shows the local current weather, a five-day forecast, a days-since-last-mow count and an HTML
 * ad. onCreate binds views, configures the web view and image options, builds the pager and reads
 * the stored device; onStart, when online, starts location observation and the ad request. Each
 * location fix sends two Volley requests, whose JSON responses go to handleWeather and
 * handleWeatherForecast, and those methods write into views looked up by id. A missing permission
 * or disabled location stops observation and asks the user. The permission and activity-result
 * callbacks then call fetchWeather again.
 */
package com.jalrelor.craftsmanlg;

import android.Manifest;
import android.app.AlertDialog;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jalrelor.craftsmanlg.adapters.WeatherFragmentAdapter;
import com.jalrelor.craftsmanlg.api.ApiClient;
import com.jalrelor.craftsmanlg.location.LocationLiveData;
import com.jalrelor.craftsmanlg.model.WeatherAd;
import com.jalrelor.craftsmanlg.realm.Device;
import com.jalrelor.craftsmanlg.util.Utility;
import com.jalrelor.craftsmanlg.views.Snackbar;
import com.jalrelor.craftsmanlg.volley.VolleyRequestQueue;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

import timber.log.Timber;

public class WeatherActivity extends BaseCMActivity {

    private Context ctx;
    private Handler handler;
    private ApiClient apiClient;
    private Utility utility;
    private ImageLoader imageLoader;
    private DisplayImageOptions postImageOptions;

    @BindView(R.id.progress_bar) ProgressBar progressBar;
    @BindView(R.id.tv_heading)  TextView tvHeading;
    @BindView(R.id.tv_hours)    TextView tvHours;
    @BindView(R.id.tv_days_since) TextView tvDays;
    @BindView(R.id.tv_title)    TextView tvTitle;

    @BindView(R.id.root) LinearLayout loRoot;
    @BindView(R.id.web_view) WebView webView;

    private LocationLiveData locationLiveData;

    /**
     * Successful fixes received since the last fetchWeather call; observation is dropped once this
     * passes 1.
     */
    private int locationUpdates = 0;
    /**
     * Both request codes are 1, but they come back through different callbacks
     * (onRequestPermissionsResult versus onActivityResult), so they do not collide.
     */
    private static final int PERMISSIONS_REQUEST_LOCATION = 1;
    private static final int REQUEST_ENABLE_LOCATION = 1;
    /**
     * Labels are indexed by Calendar.DAY_OF_WEEK (Sunday = 1) plus the forecast slot. The week
     * repeats so the sum stays in range: Saturday (7) plus slot 4 reads index 11 of 13.
     */
    private String[] days = { "SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN", "MON", "TUE", "WED", "THU", "FRI" };
    /**
     * Parallel id arrays: slot i of each shows forecast entry i, so five entries can be displayed.
     */
    private int[] tv_days = { R.id.tv_day_1, R.id.tv_day_2, R.id.tv_day_3, R.id.tv_day_4, R.id.tv_day_5 };
    private int[] tv_counts = { R.id.tv_count_1, R.id.tv_count_2, R.id.tv_count_3, R.id.tv_count_4, R.id.tv_count_5 };
    private int[] tv_day_imgs = { R.id.tv_day_img_1, R.id.tv_day_img_2, R.id.tv_day_img_3,
        R.id.tv_day_img_4, R.id.tv_day_img_5 };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);

        // Must run after setContentView and before any bound field (webView, loRoot, progressBar)
        // is used below.
        ButterKnife.bind(this);

        ctx = this;
        utility = new Utility(ctx);
        handler = new Handler();
        apiClient = ApiClient.getDefaultInstance();

        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        imageLoader = ImageLoader.getInstance();
        // Forecast icons use these options. The placeholder shows while loading, on failure and
        // for an empty URI, and each view is reset before a new image loads.
        postImageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .resetViewBeforeLoading(true)
            .showImageOnFail(R.drawable.placeholder)
            .showImageForEmptyUri(R.drawable.placeholder)
            .showImageOnLoading(R.drawable.placeholder)
            .build();

        ((TextView)findViewById(R.id.tv_title)).setText(getString(R.string.weather_title));

        // locationLiveData has to exist before onStart, which calls fetchWeather on it.
        initLiveData();
        setWeatherViewPager();

        // Takes the application's cached device, or the first stored one; with no device stored,
        // the days label keeps its layout text.
        Device device = getCurrentDevice(Realm.getDefaultInstance());
        if (device != null) {
            Utility.log("Days since last mow: ", String.valueOf((int)device.getLastUpdated_at()));
            // The value is truncated to int, and only exactly 1 gets the singular: 1 gives "1
            // DAY", while 0 or 3 give "0 DAYS" or "3 DAYS".
            if ((int) device.getLastUpdated_at() == 1) {
                ((TextView)findViewById(R.id.tv_days_since)).setText(String.valueOf((int) device.getLastUpdated_at()) + " DAY");
            } else {
                ((TextView)findViewById(R.id.tv_days_since)).setText(String.valueOf((int) device.getLastUpdated_at()) + " DAYS");
            }
        }

        applyFonts();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so returning to the screen refreshes both weather and ad. When
        // offline it only warns and does not retry.
        if (utility.isInternetConnected()) {
            fetchWeather();
            getWeatherAd();
        } else {
            Snackbar.showSnackbar(WeatherActivity.this, Snackbar.WARNING, getString(R.string.no_internet));
        }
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

    private void initLiveData() {
        locationLiveData = new LocationLiveData(this);
    }

    private void fetchWeather() {
        // The reset lets each call handle up to two fixes afresh.
        locationUpdates = 0;
        Timber.d("Observing LiveDataLocation");
        locationLiveData.observe(WeatherActivity.this, new Observer<LocationLiveData.LocationUpdate>() {
            @Override
            public void onChanged(@Nullable LocationLiveData.LocationUpdate update) {
                if (update != null) {
                    Timber.d("Received LiveData update %s", update.result);
                    switch (update.result) {
                        case SUCCESS:
                            locationUpdates++;
                            // The second fix removes the observer but still sends its requests, so
                            // one fetchWeather can issue up to two pairs of weather requests.
                            if (locationUpdates > 1) locationLiveData.removeObservers(WeatherActivity.this);
                            getWeather(update.location.getLatitude(), update.location.getLongitude());
                            getWeatherForecast(update.location.getLatitude(), update.location.getLongitude());
                            break;
                        case ERROR_NO_PERMISSIONS:
                            Timber.i("Location permissions missing, requesting");
                            // Observation stops before asking, so the error is not reported again
                            // while the prompt is open; the answer arrives in
                            // onRequestPermissionsResult.
                            locationLiveData.removeObservers(WeatherActivity.this);
                            requestLocationPermissions(PERMISSIONS_REQUEST_LOCATION);
                            break;
                        case ERROR_NOT_ENABLED:
                            Timber.i("Location not enabled, requesting");
                            // The settings screen opened by the dialog reports back to
                            // onActivityResult with REQUEST_ENABLE_LOCATION.
                            locationLiveData.removeObservers(WeatherActivity.this);
                            requestLocationEnabled(REQUEST_ENABLE_LOCATION);
                            break;
                    }
                }
            }
        });
    }

    private void requestLocationPermissions(int request) {
        ActivityCompat.requestPermissions(WeatherActivity.this,
            new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, request);
    }

    private void requestLocationEnabled(final int request) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog can't be dismissed by tapping outside. OK opens the location settings screen
        // for a result; Cancel only closes it and starts no further fetch.
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.gps_dialog_title));
        builder.setMessage(getResources().getString(R.string.gps_dialog_msg));
        builder.setPositiveButton(getResources().getString(R.string.gps_dialog_ok),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    Intent gpsOptionsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(gpsOptionsIntent, request);
                }
            });
        builder.setNegativeButton(getResources().getString(R.string.gps_dialog_cancel),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_LOCATION) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // A grant restarts observation from scratch; a denial or a cancelled prompt only
                // shows a warning.
                fetchWeather();
            } else {
                Timber.i("User did not grant Location permissions.");
                Snackbar.showSnackbar(WeatherActivity.this, Snackbar.WARNING, getString(R.string.location_not_allowed));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ENABLE_LOCATION) {
            // The result code from settings is ignored; the provider state is checked directly
            // instead.
            if (locationLiveData.isLocationEnabled()) {
                fetchWeather();
            } else {
                Timber.i("User did not enable location after requested.");
                Snackbar.showSnackbar(WeatherActivity.this, Snackbar.WARNING, getString(R.string.location_not_found));
            }
        }
    }

    public void handleWeatherForecast(JSONObject response) {
        try {
            JSONObject forecast = response.getJSONObject("forecast");
            JSONArray forecastday = forecast.getJSONArray("forecastday");
            // Drops the first day (today), so the rest start tomorrow. With six days requested,
            // five remain, one per slot.
            forecastday.remove(0);

            Calendar c = Calendar.getInstance();
            int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);  //sunday = 1

            for (int i = 0; i < forecastday.length(); i++) {
                // Monday gives dayOfWeek 2, so slot 0 reads days[2], "TUE", which is tomorrow's
                // label because today was removed.
                String d = days[dayOfWeek + i];
                Utility.log("WEATHER D--------->>>", d + "");
                Utility.log("DD", String.valueOf(tv_days[i]));
                ((TextView) findViewById(tv_days[i])).setText(d);

                JSONObject day = forecastday.getJSONObject(i);
                JSONObject dayM = day.getJSONObject("day");
                // Rounded to the nearest whole degree: a max of 71.6 and a min of 54.4 display as
                // "72/54".
                String tempMin = String.valueOf((int) Math.round(dayM.getDouble("mintemp_f")));
                Utility.log("WEATHER temp_min --------->>>", tempMin + "");
                String tempMax = String.valueOf((int) Math.round(dayM.getDouble("maxtemp_f")));
                Utility.log("WEATHER temp_max --------->>>", tempMax + "");
                ((TextView) findViewById(tv_counts[i])).setText(tempMax + "/" + tempMin);

                JSONObject condition = dayM.getJSONObject("condition");
                // The scheme is prepended to the icon value before it is passed to the image
                // loader.
                String imgUrl = "https:" + condition.getString("icon");
                imageLoader.displayImage(imgUrl, ((ImageView) findViewById(tv_day_imgs[i])), postImageOptions);
            }

        } catch (JSONException e) {
            // A parse error ends the loop; slots already filled keep their new values and the rest
            // stay as they were.
            e.printStackTrace();
        }
    }

    /**
     * The cache is filled on first use, then Realm is queried again for the returned value. The
     * result is null when Realm holds no Device, so callers must check.
     */
    private Device getCurrentDevice(Realm realm) {
        Device device = ((LGApplication)getApplication()).getCurrentDevice();
        if (device == null) {
            ((LGApplication)getApplication()).setCurrentDevice(realm.where(Device.class).findFirst());
            device = realm.where(Device.class).findFirst();
        }
        return device;
    }

    public void handleWeather(JSONObject response) {
        try {
            String city = response.getString("name");
            Utility.log("WEATHER --------->>>", city + "");

            JSONArray weatherArray = response.getJSONArray("weather");
            JSONObject weatherObject = weatherArray.getJSONObject(0);
            int id = weatherObject.getInt("id");
            Utility.log("WEATHER --------->>>", id + "");

            // The sys times are Unix seconds; these int strings are only logged.
            String sunrise = String.valueOf(response.getJSONObject("sys").getInt("sunrise"));
            Utility.log("WEATHER --------->>>", sunrise);

            String sunset = String.valueOf(response.getJSONObject("sys").getInt("sunset"));
            Utility.log("WEATHER --------->>>", sunset);
            // Sunset is re-read as a long and multiplied by 1000, giving milliseconds for Date.
            // For example, 1700000000 becomes 1700000000000.
            sunset = String.valueOf(response.getJSONObject("sys").getLong("sunset") * 1000);

            // Current temperatures are rounded up (72.1 shows as 73), unlike the forecast, which
            // rounds to nearest.
            String temp = String.valueOf((int) Math.ceil(response.getJSONObject("main").getDouble("temp")));
            Utility.log("WEATHER --------->>>", temp);

            String tempMin = String.valueOf((int) Math.ceil(response.getJSONObject("main").getDouble("temp_min")));
            Utility.log("WEATHER --------->>>", tempMin);
            String tempMax = String.valueOf((int) Math.ceil(response.getJSONObject("main").getDouble("temp_max")));
            Utility.log("WEATHER --------->>>", tempMax);


            // If the current layout holds no tv_location view, the method stops here: the values
            // were parsed and logged but nothing is shown.
            if (findViewById(R.id.tv_location) == null) return;

            ((TextView) findViewById(R.id.tv_location)).setText(city);
            ((TextView) findViewById(R.id.tv_temp)).setText(temp + "°");
            ((TextView) findViewById(R.id.tv_count)).setText(tempMax + "/" + tempMin);

            // The condition id maps to a slug, and the slug maps to a drawable. The same slug also
            // picks the message and background below.
            Drawable icon = getResources().getDrawable(utility.getWeatherIcon(utility.getWeatherSlug(id)));
            ((ImageView) findViewById(R.id.im_weather_icon)).setImageDrawable(icon);

            long epoch = System.currentTimeMillis(); // in milli sec
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

            Date currentDate = new Date(epoch);
            Date sunsetDate = new Date(Long.parseLong(sunset));
            Utility.log("Current time: ", sdf.format(currentDate));
            Utility.log("Sunset time: ", sdf.format(new Date(Long.parseLong(sunset))));

            long diff = sunsetDate.getTime() - currentDate.getTime();

            // next sunrise is the reported one while it is ahead, else one day after it
            long reportedSunrise = response.getJSONObject("sys").getLong("sunrise");
            long sunrise_modified = reportedSunrise + (reportedSunrise * 1000 > epoch ? 0 : 24 * 60 * 60);
            sunrise = String.valueOf((sunrise_modified) * 1000);
            Date sunriseDate = new Date(Long.parseLong(sunrise));
            Utility.log("Sunrise time: ", sdf.format(sunriseDate));
            // Because of the adjustment above, diffS is positive unless sunrise is exactly now.
            // For example, at 20:00 with sunrise at 06:00 it is 10 hours.
            long diffS = sunriseDate.getTime() - currentDate.getTime();

            boolean dark = false;
            // diff counts to today's sunset and diffS to the next sunrise. At 12:00 (sunset 19:00,
            // sunrise 06:00 tomorrow), diffS > diff and diff > 0, so it is day. At 20:00, diff is
            // negative, so it is dark. At 04:00 (sunrise 06:00 today), diffS < diff and diffS > 0,
            // so it is dark.
            if (diffS > diff) {
                dark = diff > 0 ? false : true;
            } else {
                dark = diffS > 0 ? true : false;
            }

            if (dark) {
                ((TextView) findViewById(R.id.tv_heading)).setText(utility.getWeatherMessage("night"));

                // Integer division truncates, and under one hour the count switches to minutes: 90
                // minutes gives "1 HOUR", and 45 minutes gives 0 hours, then "45 MINS".
                long diffHours = diffS / (60 * 60 * 1000);
                String hrs = "HOURS";
                if (diffHours == 1) hrs = "HOUR";
                if (diffHours < 1) {
                    hrs = "MINS";
                    diffHours = diffS / (60 * 1000);
                    if (diffHours == 1) hrs = "MIN";
                }

                ((TextView) findViewById(R.id.tv_hours)).setText(String.valueOf(diffHours) + " " + hrs);

                Drawable bg = getResources().getDrawable(utility.getWeatherNightBg(utility.getWeatherSlug(id)));
                ((ImageView) findViewById(R.id.img_weather_bg)).setImageDrawable(bg);

                ((TextView) findViewById(R.id.tv_until)).setText("UNTIL SUNRISE");
            } else {
                // Same value as diff above; it is recomputed here for the daytime countdown to
                // sunset.
                diff = sunsetDate.getTime() - currentDate.getTime();
                long diffHours = diff / (60 * 60 * 1000);

                ((TextView) findViewById(R.id.tv_heading)).setText(utility.getWeatherMessage(utility.getWeatherSlug(id)));
                Drawable bg = getResources().getDrawable(utility.getWeatherDayBg(utility.getWeatherSlug(id)));
                ((ImageView) findViewById(R.id.img_weather_bg)).setImageDrawable(bg);

                String hrs = "HOURS";
                if (diffHours == 1) hrs = "HOUR";
                if (diffHours < 1) {
                    hrs = "MINS";
                    diffHours = diff / (60 * 1000);
                    if (diffHours == 1) hrs = "MIN";
                }

                ((TextView) findViewById(R.id.tv_until)).setText("UNTIL SUNSET");
                ((TextView) findViewById(R.id.tv_hours)).setText(String.valueOf(diffHours) + " " + hrs);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getWeather(double lat, double lng) {
        RequestQueue mRequestQueue;
        mRequestQueue = VolleyRequestQueue.getInstance(WeatherActivity.this).getRequestQueue();

        // units=imperial returns Fahrenheit, which matches the forecast's _f fields and the bare
        // degree sign shown.
        String url = "https://api.openweathermap.org/data/2.5/weather?units=imperial&appid=YOUR_OPENWEATHERMAP_APP_ID&lat=" + Double.toString(lat) + "&lon=" + Double.toString(lng);
        JsonObjectRequest jsonObj = new JsonObjectRequest(Request.Method.GET, url, null,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Utility.log("WEATHER --------->>>", response.toString() + "");
                    handleWeather(response);
                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    Timber.w("Error response while retrieving weather.  statusCode=:%s", networkResponse.statusCode);
                } else {
                    Timber.w("Error while retrieving weather.%s", error.getMessage());
                }
            }
        }) {
            // Only sets an Accept header for JSON; the GET sends no body.
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                return headers;
            }

            public String getBodyContentType() {
                return "application/json";
            }
        };

        String cancel_req_tag = "req_get_weather";
        // Volley requests can be cancelled by tag, but nothing in this class does so.
        jsonObj.setTag(cancel_req_tag);
        // Each attempt times out after 5000 ms, with Volley's default retry count and backoff.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObj.setRetryPolicy(policy);
        mRequestQueue.add(jsonObj);

        // The result is discarded; this only fills the application's device cache.
        getCurrentDevice(Realm.getDefaultInstance());
    }

    public void getWeatherForecast(double lat, double lng) {
        RequestQueue mRequestQueue;
        mRequestQueue = VolleyRequestQueue.getInstance(WeatherActivity.this).getRequestQueue();

        // Asks for six days so that five remain after today is dropped. The location goes as
        // "lat,lng" in q.
        String url = "https://api.apixu.com/v1/forecast.json?key=YOUR_APIXU_KEY&q=" + Double.toString(lat) + "," + Double.toString(lng) + "&days=6";
        JsonObjectRequest jsonObj = new JsonObjectRequest(Request.Method.GET, url, null,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Utility.log("WEATHER --------->>>", response.toString() + "");
                    handleWeatherForecast(response);
                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    Timber.w("Error response while retrieving weather forecast.  statusCode=:%s", networkResponse.statusCode);
                } else {
                    Timber.w("Error while retrieving weather.%s", error.getMessage());
                }
            }
        }) {
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                return headers;
            }

            public String getBodyContentType() {
                return "application/json";
            }
        };

        String cancel_req_tag = "req_get_weather_forecast";
        jsonObj.setTag(cancel_req_tag);
        DefaultRetryPolicy policy = new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObj.setRetryPolicy(policy);
        mRequestQueue.add(jsonObj);
    }

    private void setWeatherViewPager() {
        // The pager and its circle indicator are set up once in onCreate; the weather views filled
        // later are looked up by id, not through this adapter.
        WeatherFragmentAdapter adapter = new WeatherFragmentAdapter(getSupportFragmentManager(), 0);

        ViewPager viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(adapter);

        CirclePageIndicator circlePageIndicator = findViewById(R.id.indicator);
        circlePageIndicator.setViewPager(viewPager);
    }

    private void getWeatherAd() {
        // Stays visible until either callback hides it.
        progressBar.setVisibility(View.VISIBLE);

        apiClient.getWeatherAd(new retrofit2.Callback<WeatherAd>() {
            @Override
            public void onResponse(Call<WeatherAd> call, retrofit2.Response<WeatherAd> response) {
                progressBar.setVisibility(View.GONE);
                // Only a 200 loads the ad. Any other code just hides the spinner with no message,
                // and the body is used without a null check.
                if (response.code() == 200) {
                    loadAdContent(response.body().getBody());
                }
            }

            @Override
            public void onFailure(Call<WeatherAd> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Snackbar.showSnackbar(WeatherActivity.this, Snackbar.WARNING, getString(R.string.error_occurred));
            }
        });
    }

    private void loadAdContent(String bodyContent) {
        // A null base URL and the HTML body are passed straight to the web view; JavaScript is
        // enabled in onCreate.
        webView.loadDataWithBaseURL(null, bodyContent, "text/html", "UTF-8", null);
    }

    /**
     * Both handlers only close the screen.
     */
    public void onBackClick(View view) {
        finish();
    }

    public void onShieldClick(View view) {
        finish();
    }

    /**
     * Needs the bound views, so it runs at the end of onCreate, after ButterKnife.bind.
     */
    private void applyFonts() {
        Utility.applyArial(ctx, loRoot);
        Utility.applyTekoRegular(ctx, tvHeading);
        Utility.applyTekoRegular(ctx, tvTitle);
    }
}
