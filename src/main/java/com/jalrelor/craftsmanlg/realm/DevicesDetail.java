package com.jalrelor.craftsmanlg.realm;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Model: DevicesDetail, one per device (same id), holding the bodies of its service items.
 */
public class DevicesDetail extends RealmObject {
    @PrimaryKey
    private int id;
    private RealmList<ServiceItemDetail> serviceItems;

    public DevicesDetail() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public RealmList<ServiceItemDetail> getServiceItems() {
        return serviceItems;
    }

    public void setServiceItems(RealmList<ServiceItemDetail> serviceItems) {
        this.serviceItems = serviceItems;
    }
}
