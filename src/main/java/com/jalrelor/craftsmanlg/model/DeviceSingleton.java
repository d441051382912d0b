/*
 * Holds one Device shared across the process through an eagerly created instance; getDevice
 * returns null until setDevice is called, and each call replaces the last.
 */
package com.jalrelor.craftsmanlg.model;

import com.jalrelor.craftsmanlg.realm.Device;

public class DeviceSingleton {
    private static DeviceSingleton ourInstance = new DeviceSingleton();

    public static DeviceSingleton getInstance() {
        return ourInstance;
    }

    private DeviceSingleton() {
    }

    private Device device;

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }
}
