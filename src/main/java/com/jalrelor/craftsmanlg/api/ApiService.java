/*
 * Declares the Retrofit endpoints the app calls on its backend: login and token refresh, user
 * sign-up, device listing, registration, validation and deletion, and updates to device hours,
 * voltage, name and notification state. It also covers maintenance checkpoint reads and edits,
 * user activity logging and a weather ad. Retrofit generates the implementation, and each method
 * returns an unexecuted Call that the caller enqueues or executes. Depending on the endpoint,
 * credentials travel as a full Authorization header value, an access_token query parameter, or an
 * access_token form field. Because every path starts with a slash, Retrofit resolves it from the
 * root of the base URL's host.
 */
package com.jalrelor.craftsmanlg.api;

import com.jalrelor.craftsmanlg.model.AccessTokenResponse;
import com.jalrelor.craftsmanlg.model.DeviceMaintenanceCheckpointResponse;
import com.jalrelor.craftsmanlg.model.DeviceResponse;
import com.jalrelor.craftsmanlg.model.ServiceItem;
import com.jalrelor.craftsmanlg.model.TokenRefresh;
import com.jalrelor.craftsmanlg.model.UserActivityResponse;
import com.jalrelor.craftsmanlg.model.UserResponse;
import com.jalrelor.craftsmanlg.model.ValidateDevice;
import com.jalrelor.craftsmanlg.model.WeatherAd;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Several methods are overloads of one endpoint that differ only by one field: mac_address for the
 * hour and voltage updates, manual_hours for registration. With form encoding, a field left out of
 * the signature is absent from the body, so the server sees no key rather than an empty value. A
 * null String passed to a Field or Query parameter is likewise left out by Retrofit. Doubles such
 * as manual hours and coordinates are written in their default string form, so 12.5 becomes
 * "12.5". The five methods on PUT devices/{id}, overloads included, each send their own subset of
 * fields.
 */
public interface ApiService {

    //get maintenance records for a device
    @GET("/api/v4/devices/records")
    Call<List<DeviceMaintenanceCheckpointResponse>> getMaintenanceRecords(
            @Query("serial_number") String serial,
            @Query("access_token") String access_token,
            @Header("Authorization") String token);

    //get seasonal maintenance checkpoint
    @GET("/api/v4/devices/seasonal_maintenance")
    Call<DeviceMaintenanceCheckpointResponse> getSeasonalCheckpoint(
            @Query("serial_number") String serialNumber,
            @Query("access_token") String accessToken,
            @Header("Authorization") String bearerToken
    );

    //gets a list of devices registered to specific user
    @GET("/api/v4/devices")
    Call<List<DeviceResponse>> getDevices(@Header("Authorization") String token);

    //gets detailed list of devices
    @GET("/api/v4/devices/details")
    Call<List<DeviceResponse>> getDevicesDetail(@Header("Authorization") String token);

    //log in a user
    @FormUrlEncoded
    @POST("/oauth/token")
    Call<AccessTokenResponse> loginUser(@Field("client_id") String id,
                                        @Field("client_secret") String secret,
                                        @Field("grant_type") String type,
                                        @Field("username") String username,
                                        @Field("password") String password);

    //update hours manually
    @FormUrlEncoded
    @PUT("/api/v4/devices/hours")
    Call<DeviceResponse> updateManualHours(@Query("access_token") String accessToken,
                                           @Field("serial_number") String serialNumber,
                                           @Field("total_run_hours") String totalRunHrs,
                                           @Field("mac_address") String macAddress,
                                           @Field("manual_hours") double manualHours,
                                           @Field("initial_run_hours") double initialRunningHours,
                                           @Field("latitude") double latitude,
                                           @Field("longitude") double longitude);

    //update hours manually
    @FormUrlEncoded
    @PUT("/api/v4/devices/hours")
    Call<DeviceResponse> updateManualHours(@Query("access_token") String accessToken,
                                           @Field("serial_number") String serialNumber,
                                           @Field("total_run_hours") String totalRunHrs,
                                           @Field("manual_hours") double manualHours,
                                           @Field("initial_run_hours") double initialRunningHours,
                                           @Field("latitude") double latitude,
                                           @Field("longitude") double longitude);

    //update device hours
    @FormUrlEncoded
    @PUT("/api/v4/devices/hours")
    Call<DeviceResponse> updateHours(@Field("last_sync") String lastSync,
                                     @Query("access_token") String accessToken,
                                     @Field("serial_number") String serialNumber,
                                     @Field("total_run_hours") String totalRunHrs,
                                     @Field("mac_address") String macAddress,
                                     @Field("manual_hours") double manualHours,
                                     @Field("initial_run_hours") double initialRunningHours,
                                     @Field("latitude") double latitude,
                                     @Field("longitude") double longitude);

    //update device hours
    @FormUrlEncoded
    @PUT("/api/v4/devices/hours")
    Call<DeviceResponse> updateHours(@Field("last_sync") String lastSync,
                                     @Query("access_token") String accessToken,
                                     @Field("serial_number") String serialNumber,
                                     @Field("total_run_hours") String totalRunHrs,
                                     @Field("manual_hours") double manualHours,
                                     @Field("initial_run_hours") double initialRunningHours,
                                     @Field("latitude") double latitude,
                                     @Field("longitude") double longitude);

    //update device voltage
    @FormUrlEncoded
    @PUT("/api/v4/devices/{id}")
    Call<DeviceResponse> updateVoltage(@Path("id") int deviceId,
                                       @Query("access_token") String accessToken,
                                       @Field("total_battery_voltage") String totalVoltage,
                                       @Field("latitude") double latitude,
                                       @Field("longitude") double longitude);

    //update device voltage
    @FormUrlEncoded
    @PUT("/api/v4/devices/{id}")
    Call<DeviceResponse> updateVoltage(@Path("id") int deviceId,
                                       @Query("access_token") String accessToken,
                                       @Field("total_battery_voltage") String totalVoltage,
                                       @Field("mac_address") String macAddress,
                                       @Field("latitude") double latitude,
                                       @Field("longitude") double longitude);

    //register a new device
    @FormUrlEncoded
    @POST("/api/v4/devices")
    Call<DeviceResponse> registerDevice(@Query("access_token") String accessToken,
                                        @Field("mac_address") String macAddress,
                                        @Field("serial_number") String serialNumber,
                                        @Field("model_number") String modelNumber,
                                        @Field("last_sync") String registrationDateTime,
                                        @Field("initial_run_hours") String initialRunHrs,
                                        @Field("total_run_hours") String totalRunHrs,
                                        @Field("manual_hours") String manualHours,
                                        @Field("initial_battery_voltage") String initialBatteryVoltage,
                                        @Field("total_battery_voltage") String totalBatteryVoltage);

    //register a new device
    @FormUrlEncoded
    @POST("/api/v4/devices")
    Call<DeviceResponse> registerDevice(@Query("access_token") String accessToken,
                                        @Field("mac_address") String macAddress,
                                        @Field("serial_number") String serialNumber,
                                        @Field("model_number") String modelNumber,
                                        @Field("last_sync") String registrationDateTime,
                                        @Field("initial_run_hours") String initialRunHrs,
                                        @Field("total_run_hours") String totalRunHrs,
                                        @Field("initial_battery_voltage") String initialBatteryVoltage,
                                        @Field("total_battery_voltage") String totalBatteryVoltage);

    //register a new user
    @FormUrlEncoded
    @POST("/api/v4/users")
    Call<UserResponse> registerUser(@Field("client_id") String client_id,
                                    @Field("client_secret") String client_secret,
                                    @Field("username") String username,
                                    @Field("email") String email,
                                    @Field("password") String password,
                                    @Field("password_confirmation") String passwordConfirmation);

    //get new access token
    @FormUrlEncoded
    @POST("/oauth/token")
    Call<TokenRefresh> refreshToken(@Field("client_id") String client_id,
                                    @Field("client_secret") String client_secret,
                                    @Field("grant_type") String grant_type,
                                    @Field("refresh_token") String refresh_token);

    //call to remove a device
    @DELETE("/api/v4/devices/{id}")
    Call<List<DeviceResponse>> deleteDevice(@Path("id") int id,
                                            @Query("access_token") String accessToken);

    /**
     * This is the only endpoint here sent with no access token, Authorization header or client id.
     * The response body is converted straight into a WeatherAd.
     */
    @GET("/api/v4/ads/weather")
    Call<WeatherAd> getWeatherAd();

    /**
     * Renames a device through the same PUT devices/{id} endpoint used for voltage, hour resets
     * and notification hours. Only the name field is in the body, so this request sends no other
     * device attribute. The id is the numeric device id substituted into the path, not the serial
     * number that the hours endpoints send as a form field.
     */
    @FormUrlEncoded
    @PUT("/api/v4/devices/{id}")
    Call<DeviceResponse> updateName(@Path("id") int deviceId,
                                    @Query("access_token") String accessToken,
                                    @Field("name") String name);

    //call to reset hours
    @FormUrlEncoded
    @PUT("/api/v4/devices/{id}")
    Call<DeviceResponse> resetHours(@Path("id") int deviceId,
                                    @Query("access_token") String accessToken,
                                    @Field("mac_address") String macAddress,
                                    @Field("manual_hours") String manualHours,
                                    @Field("latitude") double latitude,
                                    @Field("longitude") double longitude);

    // updates the last notification hours of a device
    @FormUrlEncoded
    @PUT("/api/v4/devices/{id}")
    Call<DeviceResponse> updateLastNotificationHours(@Path("id") int deviceId,
                                                     @Query("access_token") String accessToken,
                                                     @Field("last_notification_hours") double notificationHours);

    //call to reset an individual maintenance checkpoint
    @FormUrlEncoded
    @PUT("/api/v4/device_maintenance_checkpoints/{id}")
    Call<DeviceResponse> resetMaintenanceCheckPoint(@Path("id") int mcId,
                                                    @Field("access_token") String accessToken,
                                                    @Field("status") int status);

    //call to update the notification status of an individual maintenance checkpoint
    @FormUrlEncoded
    @PUT("/api/v4/device_maintenance_checkpoints/{id}")
    Call<DeviceResponse> updateMcpNotification(@Path("id") int mcId,
                                               @Field("access_token") String accessToken,
                                               @Field("notification_sent") boolean notificationSent);

    /**
     * Records a user action tied to a part. partId goes in the part_id field, and the parameter
     * named isResetActive is sent unchanged as the activity field, whatever string the caller
     * passes. The token rides in the query string while the two values are form fields, and the
     * reply is parsed as a UserActivityResponse.
     */
    @FormUrlEncoded
    @POST("/api/v4/user_activity")
    Call<UserActivityResponse> userActivity(@Query("access_token") String accessToken,
                                            @Field("part_id") String partId,
                                            @Field("activity") String isResetActive);

    /**
     * Fetches one maintenance checkpoint's details as a ServiceItem. Here the checkpoint id
     * travels as an id query parameter, not in the path as it does for the checkpoint PUT calls.
     * The Authorization header value is sent exactly as the caller builds it, with nothing
     * prefixed here.
     */
    @GET("/api/v4/devices/mc_details")
    Call<ServiceItem> getMcpDetailsById(@Header("Authorization") String token, @Query("id") int id);

    /**
     * Checks a model and serial number pair with a GET, so all three values, access token
     * included, go in the query string and no body is sent. The reply is converted into a
     * ValidateDevice.
     */
    @GET("/api/v4/devices/validate")
    Call<ValidateDevice> validateDevice(@Query("model_number") String modelNumber,
                                        @Query("serial_number") String serialNumber,
                                        @Query("access_token") String accessToken);
}
