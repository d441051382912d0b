/*
 * Stored device record. It links to its maintenance checkpoints, its product and its users through
 * Realm relationships, so saving a device also saves those linked objects. On a managed instance,
 * each setter must run inside a Realm write transaction. The record has two hour-related stores:
 * the numeric run-hour fields, and string timestamps for the last hours update and the last sync,
 * whose format is set by whoever writes them.
 */
package com.jalrelor.craftsmanlg.realm;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Model: Device
 */
public class Device extends RealmObject {
    /**
     * Saving a device with an id that is already stored replaces the stored one.
     */
    @PrimaryKey
    private int id;
    /**
     * Write-only here, since the class has a setter but no getter for it.
     */
    private String macAddress;
    private String serialNumber;
    private String modelNumber;
    private double initialRunHours;
    private double totalRunHours;
    private String name;
    private double lastNotificationHours;
    /**
     * The coordinates are kept as two doubles on the device itself instead of in a separate
     * object.
     */
    private double latitude;
    private double longitude;
    private boolean weatherNotificationSent;
    /**
     * Days since the last mow, as sent by the server.
     */
    private double lastUpdated_at;
    private String lastHoursUpdatedAt;
    private String lastSync;
    private double manualHours;
    private double totalBatteryVoltage;
    /**
     * Each checkpoint has its own primary key, so a checkpoint with a given id is stored once even
     * if it is listed again.
     */
    private RealmList<DeviceMaintenanceCheckpoint> deviceMaintenanceCheckpoints;
    /**
     * This is a single link; clearing it leaves the Product object stored under its own id.
     */
    private Product product;
    private RealmList<User> users;

    /**
     * Realm needs a public constructor that takes no arguments in order to create managed
     * instances.
     */
    public Device() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public double getInitialRunHours() {
        return initialRunHours;
    }

    public void setInitialRunHours(double initialRunHours) {
        this.initialRunHours = initialRunHours;
    }

    public double getTotalRunHours() {
        return totalRunHours;
    }

    public void setTotalRunHours(double totalRunHours) {
        this.totalRunHours = totalRunHours;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLastNotificationHours(double lastNotificationHours) {
        this.lastNotificationHours = lastNotificationHours;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setWeatherNotificationSent(boolean weatherNotificationSent) {
        this.weatherNotificationSent = weatherNotificationSent;
    }

    /**
     * The getter keeps the field's underscore, but the setter below is named setLastUpdatedAt, so
     * search for both names when tracing this value.
     */
    public double getLastUpdated_at() {
        return lastUpdated_at;
    }

    public void setLastUpdatedAt(double lastUpdatedAt) {
        this.lastUpdated_at = lastUpdatedAt;
    }

    public void setLastHoursUpdatedAt(String lastHoursUpdatedAt) {
        this.lastHoursUpdatedAt = lastHoursUpdatedAt;
    }

    public void setLastSync(String lastSync) {
        this.lastSync = lastSync;
    }

    public double getManualHours() {
        return manualHours;
    }

    public void setManualHours(double manualHours) {
        this.manualHours = manualHours;
    }

    public double getTotalBatteryVoltage() {
        return totalBatteryVoltage;
    }

    public void setTotalBatteryVoltage(double totalBatteryVoltage) {
        this.totalBatteryVoltage = totalBatteryVoltage;
    }

    public RealmList<DeviceMaintenanceCheckpoint> getDeviceMaintenanceCheckpoints() {
        return deviceMaintenanceCheckpoints;
    }

    /**
     * Passing a new list replaces the whole relationship, not only the entries in it.
     */
    public void setDeviceMaintenanceCheckpoints(RealmList<DeviceMaintenanceCheckpoint> deviceMaintenanceCheckpoints) {
        this.deviceMaintenanceCheckpoints = deviceMaintenanceCheckpoints;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    /**
     * Write-only here; the class has no getter for users.
     */
    public void setUsers(RealmList<User> users) {
        this.users = users;
    }
}
