/*
 * Mirrors device data from server responses into the local Realm database and reads it back. Most
 * methods get their Realm through getActiveRealm. After open(), they share one instance until
 * close(), and the objects they return stay managed. Without open(), each call opens the default
 * instance and closes it in its finally block, so getDeviceBySerial, getFirstDevice and
 * getAllDevices return detached copies. saveCheckpoint, saveServiceItemDetail and getServiceItem
 * always open and close their own instance. Devices are written with their nested checkpoints,
 * parts, product and users, while a separate DevicesDetail record keeps service items together
 * with their bodies.
 */
package com.jalrelor.craftsmanlg.realm;

import android.util.Log;

import com.jalrelor.craftsmanlg.model.DeviceMaintenanceCheckpointResponse;
import com.jalrelor.craftsmanlg.model.DeviceResponse;
import com.jalrelor.craftsmanlg.util.Utility;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.List;
import java.util.NoSuchElementException;

/**
 * Operations to add or retrieve data to Realm/local DB
 */
public class RealmOperations {
    /**
     * Shared instance set by open() and cleared by close(). While it is null, every method that
     * uses getActiveRealm opens its own instance, and the matching "if (mRealm == null)
     * realm.close()" blocks then close only the instances the method opened itself.
     */
    private Realm mRealm;

    // Helper Methods
    public RealmOperations open() {
        // Repeated open() calls keep the same instance. Returning this lets calls chain, e.g. new
        // RealmOperations().open().getAllDevices().
        if (mRealm == null) {
            mRealm = Realm.getDefaultInstance();
        }
        return this;
    }

    /**
     * Delete Database
     */
    public void deleteDB() {
        // Removal is delegated to deleteDevice so that each device's checkpoints go with it.
        // deleteDevice calls getActiveRealm itself, so without open() each iteration takes another
        // default instance alongside this one.
        Realm realm = getActiveRealm();
        try {
            RealmResults<Device> devices = realm.where(Device.class).findAll();
            for (Device device : devices) {
                deleteDevice(device.getId());
            }
        } catch (Exception e) {
            // Any exception ends the loop. Devices not yet reached stay stored, and only the
            // exception message is logged.
            Utility.log("Realm: ", e.getMessage());
        } finally {
            if (mRealm == null) {
                realm.close();
            }
        }
    }

    /**
     * Save Devices to Local DB
     */
    public void saveDevices(List<DeviceResponse> devices) {
        // Without open(), one default instance serves the whole list and is closed once in the
        // finally block.
        Realm realm = getActiveRealm();
        try {
            for (DeviceResponse deviceResponse : devices) {
                // A fresh Device is built for each response and every field is copied. The
                // weather-notification flag is always reset to false, so saving replaces whatever
                // local value was stored.
                final Device device = new Device();
                device.setId(deviceResponse.id);
                device.setMacAddress(deviceResponse.macAddress);
                device.setSerialNumber(deviceResponse.serialNumber);
                device.setModelNumber(deviceResponse.modelNumber);
                device.setInitialRunHours(deviceResponse.initialRunHours);
                device.setTotalRunHours(deviceResponse.totalRunHours);
                device.setName(deviceResponse.name);
                device.setLastNotificationHours(deviceResponse.last_notification_hours);
                device.setLatitude(deviceResponse.latitude);
                device.setLongitude(deviceResponse.longitude);
                device.setWeatherNotificationSent(false);
                device.setLastUpdatedAt(deviceResponse.last_updated_at);
                device.setLastHoursUpdatedAt(deviceResponse.last_hours_updated_at);
                device.setLastSync(deviceResponse.last_sync);
                device.setManualHours(deviceResponse.manual_hours);
                device.setTotalBatteryVoltage(deviceResponse.totalBatteryVoltage);

                //<editor-fold desc="DeviceMaintenanceCheckpoint">
                RealmList<DeviceMaintenanceCheckpoint> deviceMaintenanceCheckpoints = new RealmList<>();
                // Each checkpoint takes its battery voltage from the device-level response value
                // (see the voltage setter below), not from the checkpoint response.
                for (DeviceMaintenanceCheckpointResponse checkPoint : deviceResponse.deviceMaintenanceCheckpoints) {
                    DeviceMaintenanceCheckpoint checkpointEntry = new DeviceMaintenanceCheckpoint();
                    checkpointEntry.setId(checkPoint.getId());
                    checkpointEntry.setName(checkPoint.getName());
                    checkpointEntry.setMessage(checkPoint.getMessage());
                    checkpointEntry.setStatus(checkPoint.getStatus());
                    checkpointEntry.setInitialRunHours(checkPoint.getInitialRunHours());
                    checkpointEntry.setTriggerRunHours(checkPoint.getTriggerRunHours());
                    checkpointEntry.setRemainingHours(checkPoint.getRemainingHours());
                    checkpointEntry.setTotalHours(checkPoint.getTotalHours());
                    checkpointEntry.setGrouped(checkPoint.isGrouped());
                    checkpointEntry.setNotificationSent(checkPoint.isNotification_sent());
                    checkpointEntry.setRemainingBatteryCharge(checkPoint.getRemainingBatteryCharge());
                    checkpointEntry.setTotalBatteryCharge(checkPoint.getTotalBatteryCharge());
                    checkpointEntry.setTotalBatteryVoltage(deviceResponse.totalBatteryVoltage);
                    //<editor-fold desc="Service Items">
                    RealmList<ServiceItem> serviceItems = new RealmList<>();
                    // Only id and title are copied here. saveCheckpoint also copies the body, and
                    // saveDevicesDetail keeps bodies in a separate record.
                    for (com.jalrelor.craftsmanlg.model.ServiceItem serviceItem : checkPoint.getServiceItems()) {
                        serviceItems.add(new ServiceItem(serviceItem.getId(), serviceItem.getTitle()));
                    }
                    checkpointEntry.setServiceItems(serviceItems);
                    //</editor-fold>

                    //<editor-fold desc="Parts">
                    RealmList<Part> parts = new RealmList<>();
                    // Parts belonging to this checkpoint. The same field mapping is used for
                    // product parts below and in saveCheckpoint.
                    for (com.jalrelor.craftsmanlg.model.Part part : checkPoint.getParts()) {
                        Part partEntry = new Part();
                        partEntry.setId(part.getId());
                        partEntry.setDescription(part.getDescription());
                        partEntry.setImageUrl(part.getImageUrl());
                        partEntry.setName(part.getName());
                        partEntry.setPid(part.getPid());
                        partEntry.setProductId(part.getProductId());
                        partEntry.setUrl(part.getUrl());
                        partEntry.setPartNo(part.getPartNo());
                        parts.add(partEntry);
                    }
                    checkpointEntry.setParts(parts);
                    //</editor-fold>

                    deviceMaintenanceCheckpoints.add(checkpointEntry);
                }
                device.setDeviceMaintenanceCheckpoints(deviceMaintenanceCheckpoints);
                //</editor-fold>

                //<editor-fold desc="Product">
                Product product = new Product();
                // deviceResponse.product is dereferenced without a check. This method has no
                // catch, so a NullPointerException leaves it after the finally block, and devices
                // saved earlier in the loop stay committed.
                product.setId(deviceResponse.product.getId());
                product.setModelDescription(deviceResponse.product.getModelDescription());
                product.setMtdModelNumber(deviceResponse.product.getMtdModelNumber());
                product.setSearsItemNumber(deviceResponse.product.getSearsItemNumber());
                product.setServiceNumber(deviceResponse.product.getServiceNumber());
                product.setOwnerManual(deviceResponse.product.getOwnerManual());
                product.setEngineManual(deviceResponse.product.getEngineManual());
                product.setPartManual(deviceResponse.product.getPartManual());
                product.setAvatar(deviceResponse.product.getAvatar());

                //<editor-fold desc="Parts">
                RealmList<Part> partList = new RealmList<>();
                // Product-level parts are kept in their own list, separate from the per-checkpoint
                // parts above.
                for (com.jalrelor.craftsmanlg.model.Part part : deviceResponse.product.getParts()) {
                    Part p = new Part();
                    p.setId(part.getId());
                    p.setDescription(part.getDescription());
                    p.setImageUrl(part.getImageUrl());
                    p.setName(part.getName());
                    p.setPid(part.getPid());
                    p.setProductId(part.getProductId());
                    p.setUrl(part.getUrl());
                    p.setPartNo(part.getPartNo());
                    partList.add(p);
                }
                product.setParts(partList);
                //</editor-fold>

                device.setProduct(product);
                //</editor-fold>

                //<editor-fold desc="Users">
                RealmList<User> users = new RealmList<>();
                // Only id, first name (stored as the name) and email are copied. The user's
                // devices list is left unset.
                for (com.jalrelor.craftsmanlg.model.User user : deviceResponse.users) {
                    User u = new User();
                    u.setId(user.getId());
                    u.setName(user.getfName());
                    u.setEmail(user.getEmail());
                    users.add(u);
                }
                device.setUsers(users);
                //</editor-fold>

                realm.executeTransaction(new Realm.Transaction() {
                                             @Override
                                             public void execute(Realm realm) {
                                                 realm.insertOrUpdate(device);
                                             }
                                         }
                );
            }
        } finally {
            if (mRealm == null) {
                realm.close();
            }
        }
    }

    /**
     * Get Device by Serial Number
     *
     * @param sn: Device serial number
     * @return: Device
     */
    public Device getDeviceBySerial(String sn) {
        Realm realm = getActiveRealm();
        try {
            // Linear scan over all devices, and the first match wins. A null sn never matches, so
            // null is returned. A stored device with a null serial number throws a
            // NullPointerException when the scan reaches it.
            for (Device d : realm.where(Device.class).findAll()) {
                if (d.getSerialNumber().equals(sn)) {
                    // A realm taken here is closed below, so its caller gets a detached copy.
                    return mRealm == null ? realm.copyFromRealm(d) : d;
                }
            }
            // Reached when no serial number matches.
            return null;
        } finally {
            if (mRealm == null) {
                realm.close();
            }
        }
    }

    /**
     * Delete Device
     *
     * @param deviceId: Device ID
     */
    public void deleteDevice(int deviceId) {
        Realm realm = getActiveRealm();
        try {
            // A query by the "id" field. An unknown id yields an empty result.
            RealmResults<Device> result = realm.where(Device.class).equalTo("id", deviceId).findAll();
            // first() throws IndexOutOfBoundsException (the stand-in NoSuchElementException) when
            // no device has this id. That exception is caught below, so nothing is deleted and
            // nothing is rethrown.
            final List<DeviceMaintenanceCheckpoint> checkpoints = result.first().getDeviceMaintenanceCheckpoints();
            // Logs how many devices matched the id.
            Utility.log("delete device", String.valueOf(result.size()));
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Realm does not cascade deletes, so the checkpoints linked from the first
                    // matching device are removed explicitly before the devices themselves. Other
                    // linked objects are not touched here.
                    for (DeviceMaintenanceCheckpoint checkpoint : checkpoints) {
                        checkpoint.deleteFromRealm();
                    }
                    result.deleteAllFromRealm();
                }
            });
        } catch (NoSuchElementException | IndexOutOfBoundsException e) {
            Log.d("delete device", "Exception : " + e.toString());
        } finally {
            if (mRealm == null) {
                realm.close();
            }
        }
    }

    /**
     * Save Checkpoint to Local DB
     *
     * @param device                       Device
     * @param deviceMaintenanceCheckpoints Checkpoints
     */
    public void saveCheckpoint(final Device device, final DeviceMaintenanceCheckpointResponse deviceMaintenanceCheckpoints) {
        //<editor-fold desc="DeviceMaintenanceCheckpoint">
        final DeviceMaintenanceCheckpoint checkpointEntry = new DeviceMaintenanceCheckpoint();
        // Converts one checkpoint response for an existing device. The voltage comes from the
        // device (see the voltage setter below), matching how saveDevices sets it.
        checkpointEntry.setId(deviceMaintenanceCheckpoints.getId());
        checkpointEntry.setName(deviceMaintenanceCheckpoints.getName());
        checkpointEntry.setMessage(deviceMaintenanceCheckpoints.getMessage());
        checkpointEntry.setStatus(deviceMaintenanceCheckpoints.getStatus());
        checkpointEntry.setInitialRunHours(deviceMaintenanceCheckpoints.getInitialRunHours());
        checkpointEntry.setTriggerRunHours(deviceMaintenanceCheckpoints.getTriggerRunHours());
        checkpointEntry.setRemainingHours(deviceMaintenanceCheckpoints.getRemainingHours());
        checkpointEntry.setTotalHours(deviceMaintenanceCheckpoints.getTotalHours());
        checkpointEntry.setGrouped(deviceMaintenanceCheckpoints.isGrouped());
        checkpointEntry.setNotificationSent(deviceMaintenanceCheckpoints.isNotification_sent());
        checkpointEntry.setRemainingBatteryCharge(deviceMaintenanceCheckpoints.getRemainingBatteryCharge());
        checkpointEntry.setTotalBatteryCharge(deviceMaintenanceCheckpoints.getTotalBatteryCharge());
        checkpointEntry.setTotalBatteryVoltage(device.getTotalBatteryVoltage());

        //<editor-fold desc="Service Items">
        final RealmList<ServiceItem> serviceItems = new RealmList<>();
        // Unlike saveDevices, each service item here also gets its body.
        for (com.jalrelor.craftsmanlg.model.ServiceItem serviceItem : deviceMaintenanceCheckpoints.getServiceItems()) {
            ServiceItem item = new ServiceItem(serviceItem.getId(), serviceItem.getTitle());
            item.setBody(serviceItem.getBody());
            serviceItems.add(item);
        }
        //</editor-fold>

        final Realm realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    checkpointEntry.setServiceItems(serviceItems);
                    //<editor-fold desc="Parts">
                    RealmList<Part> parts = new RealmList<>();
                    // Parts are built inside the transaction with the same field mapping as
                    // saveDevices.
                    for (com.jalrelor.craftsmanlg.model.Part part : deviceMaintenanceCheckpoints.getParts()) {
                        Part p = new Part();
                        p.setId(part.getId());
                        p.setDescription(part.getDescription());
                        p.setImageUrl(part.getImageUrl());
                        p.setName(part.getName());
                        p.setPid(part.getPid());
                        p.setProductId(part.getProductId());
                        p.setUrl(part.getUrl());
                        p.setPartNo(part.getPartNo());
                        parts.add(p);
                    }
                    checkpointEntry.setParts(parts);
                    //</editor-fold>
                    checkpointEntry.setServiceItems(serviceItems);
                    // This is the device's own list. If the device is managed, appending to it is
                    // only allowed inside this write transaction.
                    RealmList<DeviceMaintenanceCheckpoint> deviceMaintenanceCheckpoints = device.getDeviceMaintenanceCheckpoints();
                    boolean isSeasonal = false;
                    // A single existing checkpoint named "SEASONAL MAINTENANCE" blocks the append.
                    // For example, with ["OIL CHANGE", "SEASONAL MAINTENANCE"] nothing is added
                    // and the device is not rewritten. A checkpoint with a null name throws a
                    // NullPointerException.
                    for (DeviceMaintenanceCheckpoint dm : deviceMaintenanceCheckpoints) {
                        if (dm.getName().equals("SEASONAL MAINTENANCE")) {
                            isSeasonal = true;
                        }
                    }
                    if (!isSeasonal) {
                        deviceMaintenanceCheckpoints.add(checkpointEntry);
                        // Writes the device together with the appended checkpoint.
                        realm.insertOrUpdate(device);
                    }
                }
            });
        } finally {
            realm.close();
        }
        //</editor-fold>
    }

    /**
     * Save Service Item Details
     *
     * @param deviceResponse Device
     */
    public void saveDevicesDetail(List<DeviceResponse> deviceResponse) {
        DevicesDetail devicesDetail;
        RealmList<ServiceItemDetail> serviceDetailItems;

        // One DevicesDetail is written per response, keyed by the device id.
        for (DeviceResponse deviceEntry : deviceResponse) {
            devicesDetail = new DevicesDetail();
            devicesDetail.setId(deviceEntry.id);

            serviceDetailItems = new RealmList<>();
            ServiceItemDetail serviceItemDetail;
            // Service items from all checkpoints are flattened into one list. An item that appears
            // under two checkpoints is added twice.
            for (DeviceMaintenanceCheckpointResponse checkPoint : deviceEntry.deviceMaintenanceCheckpoints) {
                for (com.jalrelor.craftsmanlg.model.ServiceItem serviceItem : checkPoint.getServiceItems()) {
                    serviceItemDetail = new ServiceItemDetail(serviceItem.getId(), serviceItem.getTitle(), serviceItem.getBody());
                    serviceDetailItems.add(serviceItemDetail);
                }
            }
            devicesDetail.setServiceItems(serviceDetailItems);

            // A final reference is needed because the anonymous Transaction captures it.
            final DevicesDetail finalDevicesDetail = devicesDetail;
            // The realm is taken per device inside the loop. Without open(), each device gets its
            // own instance and a separate close.
            Realm realm = getActiveRealm();
            try {
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        realm.insertOrUpdate(finalDevicesDetail);
                    }
                });
            } finally {
                if (mRealm == null) {
                    realm.close();
                }
            }
        }
    }

    /**
     * Save Service Item Detail
     *
     * @param serviceItem Service Item
     */
    public void saveServiceItemDetail(com.jalrelor.craftsmanlg.model.ServiceItem serviceItem) {
        // Always its own default instance, closed at the end regardless of open().
        Realm realm = Realm.getDefaultInstance();
        // Always the first stored DevicesDetail, whatever device the item belongs to. If none is
        // stored, nothing is written.
        DevicesDetail devicesDetail = realm.where(DevicesDetail.class).findFirst();
        if (devicesDetail != null) {
            final RealmList<ServiceItemDetail> serviceItems = devicesDetail.getServiceItems();
            final ServiceItemDetail serviceItemDetail = new ServiceItemDetail(serviceItem.getId(), serviceItem.getTitle(), serviceItem.getBody());

            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Managed lists may only be changed inside a write transaction
                    serviceItems.add(serviceItemDetail);
                    realm.insertOrUpdate(serviceItems);
                }
            });
        }
        realm.close();
    }

    /**
     * Get First Device from Local DB
     *
     * @return: FirstDevice
     */
    public Device getFirstDevice() {
        Realm realm = getActiveRealm();
        try {
            // Returns null when no device is stored. A realm taken here is closed below, so its
            // caller gets a detached copy.
            Device device = realm.where(Device.class).findFirst();
            // After open(), the managed object is returned as is.
            return device != null && mRealm == null ? realm.copyFromRealm(device) : device;
        } finally {
            if (mRealm == null) {
                realm.close();
            }
        }
    }

    /**
     * Retrieve all devices from LocalDB
     *
     * @return Devices, detached copies unless open() was called
     */
    public List<Device> getAllDevices() {
        Realm realm = getActiveRealm();
        try {
            RealmResults<Device> devices = realm.where(Device.class).findAll();
            // Without open(), the whole result set is copied into a plain list before the realm is
            // closed.
            return mRealm == null ? realm.copyFromRealm(devices) : devices;
        } finally {
            if (mRealm == null) {
                realm.close();
            }
        }
    }

    /**
     * Get Parts for Current Device
     *
     * @return RealmList
     */
    public RealmList<Part> getParts() {
        // Throws a NullPointerException when no device is stored, because getFirstDevice then
        // returns null. Without open(), the list belongs to a detached copy, so changes to it are
        // not persisted.
        return getFirstDevice().getProduct().getParts();
    }

    /**
     * Retrieve Owner Manual Link
     *
     * @return Owner Manual
     */
    public String getOwnerManualLink() {
        // Same source as getParts, and it throws the same way when no device is stored.
        return getFirstDevice().getProduct().getOwnerManual();
    }

    /**
     * Searches only the first stored DevicesDetail and returns the first item whose id matches, or
     * null if no record or item matches.
     */
    public ServiceItemDetail getServiceItem(int id) {
        Realm realm = Realm.getDefaultInstance();
        ServiceItemDetail serviceItemDetails = null;
        try {
            DevicesDetail devicesDetail = realm.where(DevicesDetail.class).findFirst();
            if (devicesDetail != null) {
                RealmList<ServiceItemDetail> serviceItemDetailsList = devicesDetail.getServiceItems();
                for (ServiceItemDetail serviceItemDetail : serviceItemDetailsList) {
                    if (serviceItemDetail.getId() == id) {
                        // The realm is closed below, so the caller gets a detached copy.
                        serviceItemDetails = realm.copyFromRealm(serviceItemDetail);
                        break;
                    }
                }
            }
        } finally {
            realm.close();
        }
        return serviceItemDetails;
    }

    /**
     * Close Realm Connection
     */
    public void close() {
        // Resetting to null makes later calls fall back to per-call instances, and a second
        // close() does nothing.
        if (mRealm != null) {
            mRealm.close();
            mRealm = null;
        }
    }

    /**
     * Unlike getFirstDevice, the result is never copied. It is the managed object itself, or null
     * when no device is stored.
     */
    public Device getCurrentDevice() {
        Realm realm = getActiveRealm();
        try {
            return realm.where(Device.class).findFirst();
        } finally {
            if (mRealm == null) {
                realm.close();
            }
        }
    }

    /**
     * Returns the same device object that it changed.
     */
    public Device updateCurrentDeviceHours(final double totalHours) {
        Realm realm = getActiveRealm();
        try {
            // getCurrentDevice uses the same active realm, so after open() the device belongs to
            // the realm whose transaction changes it below.
            final Device device = getCurrentDevice();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // The sync time is stamped with the current time in server format, together
                    // with the new run hours.
                    device.setLastSync(Utility.getCurrentDateTimeInServerFormat());
                    device.setTotalRunHours(totalHours);
                }
            });
            return device;
        } finally {
            if (mRealm == null) {
                realm.close();
            }
        }
    }

    /**
     * Paired with the mRealm == null checks in each caller's finally block, which close only
     * instances opened here.
     */
    private Realm getActiveRealm() {
        if (mRealm == null) {
            return Realm.getDefaultInstance();
        } else {
            return mRealm;
        }
    }

    /**
     * Sets the voltage on the device and copies it to every checkpoint, keeping both levels equal,
     * as saveDevices and saveCheckpoint do when saving.
     */
    public Device updateCurrentDeviceVoltage(final double voltage) {
        Realm realm = getActiveRealm();
        try {
            final Device device = getCurrentDevice();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    device.setTotalBatteryVoltage(voltage);
                    device.setLastSync(Utility.getCurrentDateTimeInServerFormat());
                    // The checkpoint list is read again on each iteration. All checkpoints get the
                    // same voltage inside the one transaction.
                    for (int i = 0; i < device.getDeviceMaintenanceCheckpoints().size(); i++) {
                        device.getDeviceMaintenanceCheckpoints().get(i).setTotalBatteryVoltage(voltage);
                    }
                }
            });
            return device;
        } finally {
            if (mRealm == null) {
                realm.close();
            }
        }
    }
}
