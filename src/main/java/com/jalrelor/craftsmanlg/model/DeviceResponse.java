/*
 * Response model for a device: identifiers, run hours, battery voltage, sync times, coordinates,
 * users, product and maintenance checkpoints.
 */
package com.jalrelor.craftsmanlg.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeviceResponse {
    public int id = 0;
    public final String macAddress  = null;
    public final String serialNumber  = null;
    public final String modelNumber  = null;
    public final Double initialRunHours  = 0.0;
    public final Double totalRunHours  = 0.0;
    /**
     * Annotated fields are read from the quoted JSON keys, and the others follow the field naming
     * of the Gson instance in use.
     */
    @SerializedName("total_battery_voltage")
    public final Double totalBatteryVoltage   = 0.0;
    @SerializedName("last_hours_updated_at")
    public String last_hours_updated_at = "";
    @SerializedName("last_sync")
    public  String last_sync = "";
    @SerializedName("manual_hours")
    public double manual_hours = 0.0;
    public final String name = null;
    public final Double last_notification_hours = 0.0;
    public final Double latitude  = 0.0;
    public final Double longitude = 0.0;
    public final boolean weather_notification_sent;
    public final Double last_updated_at;
    private Errors errors;
    public final List<User> users;
    public final Product product;
    public final List<DeviceMaintenanceCheckpointResponse> deviceMaintenanceCheckpoints;

    /**
     * Gives each final field without an initializer a default of false, 0.0 or null, so a bare
     * instance carries no error and no lists.
     */
    public DeviceResponse() {
        weather_notification_sent = false;
        last_updated_at = 0.0;
        errors = null;
        users = null;
        deviceMaintenanceCheckpoints = null;
        product = null;
    }

    /**
     * errors is private, so it is read and replaced only through this getter and setError.
     */
    public Errors getError() {
        return errors;
    }

    public void setError(Errors errors) {
        this.errors = errors;
    }
}
