/*
 * Wraps a Retrofit ApiService so screens can queue device API requests with one stored access
 * token. Most calls send the token as a header built by bearer(). The maintenance-records call
 * sends the raw token as well, while reset, user-activity and update-hours send only the raw
 * token; login and the weather ad call send none. registerDevice uses the token passed to it, not
 * the stored one. Callbacks are posted to the main thread, so callers may update views from them.
 */
package com.jalrelor.craftsmanlg.api;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.jalrelor.craftsmanlg.model.AccessTokenResponse;
import com.jalrelor.craftsmanlg.model.DeviceMaintenanceCheckpointResponse;
import com.jalrelor.craftsmanlg.model.DeviceResponse;
import com.jalrelor.craftsmanlg.model.ServiceItem;
import com.jalrelor.craftsmanlg.model.UserActivityResponse;
import com.jalrelor.craftsmanlg.model.WeatherAd;
import com.jalrelor.craftsmanlg.volley.VolleyRequestQueue;

import java.util.List;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Issues the device API calls of ApiService with the access token set on this client.
 */
public class ApiClient {

    private static final String BASE_URL = "https://devices.example/";
    private static final String CLIENT_ID = "CLIENT_ID_PLACEHOLDER";
    private static final String CLIENT_SECRET = "CLIENT_SECRET_PLACEHOLDER";
    private static final String GRANT_TYPE = "password";

    private static ApiClient defaultInstance;

    private final ApiService apiService;
    private String accessToken;

    public ApiClient() {
        // JSON names use underscores, so a Java field totalRunHours is read and written as
        // total_run_hours.
        apiService = new Retrofit.Builder()
                .baseUrl(VolleyRequestQueue.server(BASE_URL))
                // as Retrofit does on Android; a plain JVM host would call back on OkHttp's threads
                .callbackExecutor(r -> new Handler(Looper.getMainLooper()).post(r))
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                        .create()))
                .build()
                .create(ApiService.class);
    }

    /**
     * Builds one shared client lazily, and synchronized keeps two first callers from each building
     * one. A client made with new has its own token, which is null until set.
     */
    public static synchronized ApiClient getDefaultInstance() {
        if (defaultInstance == null) {
            defaultInstance = new ApiClient();
        }
        return defaultInstance;
    }

    /**
     * Read when each call is made, so setting it affects every later request from this client,
     * including those made from other screens through the default instance.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    private String bearer() {
        return "Bearer " + accessToken;
    }

    public void loginUser(String username, String password, Callback<AccessTokenResponse> callback) {
        // Sends the client credentials and the password grant with the user's name and password,
        // and needs no access token.
        apiService.loginUser(CLIENT_ID, CLIENT_SECRET, GRANT_TYPE, username, password).enqueue(callback);
    }

    public void getDevices(Callback<List<DeviceResponse>> callback) {
        apiService.getDevices(bearer()).enqueue(callback);
    }

    public void getDevicesDetail(Callback<List<DeviceResponse>> callback) {
        apiService.getDevicesDetail(bearer()).enqueue(callback);
    }

    public void getMaintenanceRecords(String serialNumber, Callback<List<DeviceMaintenanceCheckpointResponse>> callback) {
        // Sends the raw token as well as the bearer header.
        apiService.getMaintenanceRecords(serialNumber, accessToken, bearer()).enqueue(callback);
    }

    public void getMcpDetailsById(int id, Callback<ServiceItem> callback) {
        apiService.getMcpDetailsById(bearer(), id).enqueue(callback);
    }

    public void getWeatherAd(Callback<WeatherAd> callback) {
        apiService.getWeatherAd().enqueue(callback);
    }

    // status 1 resets the checkpoint
    public void resetMcp(int mcpId, int status, Callback<DeviceResponse> callback) {
        // Uses the raw token instead of a bearer header.
        apiService.resetMaintenanceCheckPoint(mcpId, accessToken, status).enqueue(callback);
    }

    public void userActivity(String partId, String activity, Callback<UserActivityResponse> callback) {
        // Also sends the raw token, with no bearer header.
        apiService.userActivity(accessToken, partId, activity).enqueue(callback);
    }

    // without a mac address the overload that sends none is used
    public void updateHours(String serialNumber, String totalRunHours, double manualHours, double initialRunHours,
                            String macAddress, String lastSync, double latitude, double longitude,
                            Callback<DeviceResponse> callback) {
        if (macAddress == null) {
            apiService.updateHours(lastSync, accessToken, serialNumber, totalRunHours, manualHours, initialRunHours,
                    latitude, longitude).enqueue(callback);
        } else {
            apiService.updateHours(lastSync, accessToken, serialNumber, totalRunHours, macAddress, manualHours,
                    initialRunHours, latitude, longitude).enqueue(callback);
        }
    }

    // manual_hours is sent only when the hours were entered on the manual hours screen
    public void registerDevice(boolean isManualHours, String accessToken, String macAddress, String serialNumber,
                               String modelNumber, String initialRunHours, String manualHours,
                               String initialBatteryVoltage, String totalBatteryVoltage, String lastSync,
                               Callback<DeviceResponse> callback) {
        // Both branches use the accessToken parameter, not the token stored with setAccessToken.
        if (isManualHours) {
            apiService.registerDevice(accessToken, macAddress, serialNumber, modelNumber, lastSync, initialRunHours,
                    initialRunHours, manualHours, initialBatteryVoltage, totalBatteryVoltage).enqueue(callback);
        } else {
            apiService.registerDevice(accessToken, macAddress, serialNumber, modelNumber, lastSync, initialRunHours,
                    initialRunHours, initialBatteryVoltage, totalBatteryVoltage).enqueue(callback);
        }
    }
}
