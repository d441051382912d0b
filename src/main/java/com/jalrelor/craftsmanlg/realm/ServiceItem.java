package com.jalrelor.craftsmanlg.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Model: ServiceItem. The body is the item's "show me how" content, null unless set.
 */
public class ServiceItem extends RealmObject {
    @PrimaryKey
    private int id;
    private String title;
    private String body;

    public ServiceItem() {
    }

    public ServiceItem(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
