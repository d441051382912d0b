/*
 * Process-wide holder for a single DeviceMaintenanceCheckpoint, created eagerly; getDmcp returns
 * null until setDmcp stores one, and a later set replaces it.
 */
package com.jalrelor.craftsmanlg.model;

import com.jalrelor.craftsmanlg.realm.DeviceMaintenanceCheckpoint;

public class McpSingleton {
    private static McpSingleton ourInstance = new McpSingleton();

    public static McpSingleton getInstance() {
        return ourInstance;
    }

    private McpSingleton() {
    }

    private DeviceMaintenanceCheckpoint dmcp;

    public DeviceMaintenanceCheckpoint getDmcp() {
        return dmcp;
    }

    public void setDmcp(DeviceMaintenanceCheckpoint dmcp) {
        this.dmcp = dmcp;
    }
}
