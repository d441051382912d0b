/*
 * Stored part, keyed by id and filled field by field through setters. Only id, imageUrl, name and
 * url can be read back. A part can be linked from both Product and DeviceMaintenanceCheckpoint
 * lists, and it is stored once per id.
 */
package com.jalrelor.craftsmanlg.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Model: Part
 */
public class Part extends RealmObject {
    /**
     * Two parts with the same id count as one stored object, so saving the second overwrites the
     * first.
     */
    @PrimaryKey
    private int id;
    private String description;
    private String imageUrl;
    private String name;
    private String pid;
    private int productId;
    private String url;
    private String partNo;

    /**
     * Realm needs this constructor, which takes no arguments, to create managed instances.
     */
    public Part() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPartNo(String partNo) {
        this.partNo = partNo;
    }
}
