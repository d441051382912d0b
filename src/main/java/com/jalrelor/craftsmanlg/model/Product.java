/*
 * Read-only product record with the same ten fields as the realm Product entity. The manual fields
 * and avatar are plain strings; how they are used is up to the caller.
 */
package com.jalrelor.craftsmanlg.model;

import java.util.List;

/**
 * Product payload mapped by Gson under its configured naming.
 */
public class Product {
    private int id;
    private String modelDescription;
    private String mtdModelNumber;
    private String searsItemNumber;
    private String serviceNumber;
    private String ownerManual;
    private String engineManual;
    private String partManual;
    private String avatar;
    /**
     * The list holds model Part objects and is null when the reply has no parts key.
     */
    private List<Part> parts;

    public int getId() {
        return id;
    }

    public String getModelDescription() {
        return modelDescription;
    }

    public String getMtdModelNumber() {
        return mtdModelNumber;
    }

    public String getSearsItemNumber() {
        return searsItemNumber;
    }

    public String getServiceNumber() {
        return serviceNumber;
    }

    public String getOwnerManual() {
        return ownerManual;
    }

    public String getEngineManual() {
        return engineManual;
    }

    public String getPartManual() {
        return partManual;
    }

    public String getAvatar() {
        return avatar;
    }

    public List<Part> getParts() {
        return parts;
    }
}
