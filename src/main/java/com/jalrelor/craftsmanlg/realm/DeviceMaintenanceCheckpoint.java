/*
 * Stored copy of one maintenance checkpoint. It has the same fields as
 * DeviceMaintenanceCheckpointResponse, plus totalBatteryVoltage. Unlike the response, it is
 * mutable through setters, and on a managed instance those setters must be called inside a Realm
 * write transaction. Its service items and parts are Realm links to entities keyed by their own
 * ids, so an item or part with a given id is stored once even when several checkpoints list it.
 * Initial and trigger run hours and notificationSent can be written but have no getters here.
 */
package com.jalrelor.craftsmanlg.realm;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Model: DeviceMaintenanceCheckpoint
 */
public class DeviceMaintenanceCheckpoint extends RealmObject {
    /**
     * The id is the primary key, so a checkpoint saved with an id that is already stored
     * overwrites the stored one instead of adding a second one.
     */
    @PrimaryKey
    private int id;
    private String name;
    private String message;
    private int status;
    private double initialRunHours;
    private double triggerRunHours;
    private double remainingHours;
    private double totalHours;
    private boolean grouped;
    /**
     * The name is camelCase here, while the response keeps notification_sent, so copying between
     * the two must map the names by hand.
     */
    private boolean notificationSent;
    private double remainingBatteryCharge;
    private double totalBatteryCharge;
    /**
     * Copy of the device's battery voltage.
     */
    private double totalBatteryVoltage;
    /**
     * These are links to realm ServiceItem objects, whose body stays null unless it is set, unlike
     * ServiceItemDetail.
     */
    private RealmList<ServiceItem> serviceItems;
    /**
     * These are links to realm Part entities; the same Part can also appear in a Product's parts
     * list.
     */
    private RealmList<Part> parts;

    /**
     * Realm creates instances through this constructor, which takes no arguments.
     */
    public DeviceMaintenanceCheckpoint() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setInitialRunHours(double initialRunHours) {
        this.initialRunHours = initialRunHours;
    }

    public void setTriggerRunHours(double triggerRunHours) {
        this.triggerRunHours = triggerRunHours;
    }

    public double getRemainingHours() {
        return remainingHours;
    }

    public void setRemainingHours(double remainingHours) {
        this.remainingHours = remainingHours;
    }

    public double getTotalHours() {
        return totalHours;
    }

    public void setTotalHours(double totalHours) {
        this.totalHours = totalHours;
    }

    public boolean isGrouped() {
        return grouped;
    }

    public void setGrouped(boolean grouped) {
        this.grouped = grouped;
    }

    public void setNotificationSent(boolean notificationSent) {
        this.notificationSent = notificationSent;
    }

    public double getRemainingBatteryCharge() {
        return remainingBatteryCharge;
    }

    public void setRemainingBatteryCharge(double remainingBatteryCharge) {
        this.remainingBatteryCharge = remainingBatteryCharge;
    }

    public double getTotalBatteryCharge() {
        return totalBatteryCharge;
    }

    public void setTotalBatteryCharge(double totalBatteryCharge) {
        this.totalBatteryCharge = totalBatteryCharge;
    }

    public double getTotalBatteryVoltage() {
        return totalBatteryVoltage;
    }

    public void setTotalBatteryVoltage(double totalBatteryVoltage) {
        this.totalBatteryVoltage = totalBatteryVoltage;
    }

    public RealmList<ServiceItem> getServiceItems() {
        return serviceItems;
    }

    public void setServiceItems(RealmList<ServiceItem> serviceItems) {
        this.serviceItems = serviceItems;
    }

    public RealmList<Part> getParts() {
        return parts;
    }

    public void setParts(RealmList<Part> parts) {
        this.parts = parts;
    }
}
