package com.jalrelor.craftsmanlg.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Model: ServiceItemDetail, a service item with its body, kept per device in DevicesDetail.
 */
public class ServiceItemDetail extends RealmObject {
    @PrimaryKey
    private int id;
    private String title;
    private String body;

    public ServiceItemDetail() {
    }

    public ServiceItemDetail(int id, String title, String body) {
        this.id = id;
        this.title = title;
        this.body = body;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }
}
