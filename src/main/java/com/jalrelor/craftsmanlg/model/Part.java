/*
 * Read-only part record, filled only by deserialization. It has the same eight fields as the realm
 * Part, whose id is that entity's primary key.
 */
package com.jalrelor.craftsmanlg.model;

/**
 * Part payload mapped by Gson under its configured naming.
 */
public class Part {
    private int id;
    private String description;
    private String imageUrl;
    private String name;
    private String pid;
    private int productId;
    private String url;
    private String partNo;

    public int getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getPid() {
        return pid;
    }

    public int getProductId() {
        return productId;
    }

    public String getUrl() {
        return url;
    }

    public String getPartNo() {
        return partNo;
    }
}
