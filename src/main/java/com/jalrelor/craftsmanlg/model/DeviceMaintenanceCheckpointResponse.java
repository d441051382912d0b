/*
 * Read-only checkpoint record with no setters, so every value comes from deserialization. It
 * carries the same fields as the realm DeviceMaintenanceCheckpoint, which adds
 * totalBatteryVoltage.
 */
package com.jalrelor.craftsmanlg.model;

import java.util.List;

/**
 * Maintenance checkpoint payload mapped by Gson, under its configured naming (totalHours is
 * total_hours).
 */
public class DeviceMaintenanceCheckpointResponse {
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
     * This field and its getter keep the underscore, while the realm checkpoint names the same
     * flag notificationSent. Rename with care, because the field name decides which JSON key it is
     * read from.
     */
    private boolean notification_sent;
    private double remainingBatteryCharge;
    private double totalBatteryCharge;
    /**
     * Gson leaves both lists null when the reply has no such key, so check for null before
     * iterating.
     */
    private List<ServiceItem> serviceItems;
    private List<Part> parts;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public double getInitialRunHours() {
        return initialRunHours;
    }

    public double getTriggerRunHours() {
        return triggerRunHours;
    }

    public double getRemainingHours() {
        return remainingHours;
    }

    public double getTotalHours() {
        return totalHours;
    }

    public boolean isGrouped() {
        return grouped;
    }

    public boolean isNotification_sent() {
        return notification_sent;
    }

    public double getRemainingBatteryCharge() {
        return remainingBatteryCharge;
    }

    public double getTotalBatteryCharge() {
        return totalBatteryCharge;
    }

    public List<ServiceItem> getServiceItems() {
        return serviceItems;
    }

    public List<Part> getParts() {
        return parts;
    }
}
