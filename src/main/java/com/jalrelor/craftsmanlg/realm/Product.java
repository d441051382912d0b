/*
 * Stored product, keyed by id. It holds model and catalogue numbers, links to the three manuals,
 * an avatar and a list of parts. The number and description fields have setters only, while the
 * manuals, avatar and parts can be read back. A Device links to one product.
 */
package com.jalrelor.craftsmanlg.realm;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Model: Product
 */
public class Product extends RealmObject {
    /**
     * A device that points at a product with an already stored id shares that stored product
     * instead of adding a copy.
     */
    @PrimaryKey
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
     * The list links to realm Part entities, so the parts are stored by their own ids and can be
     * shared with checkpoints.
     */
    private RealmList<Part> parts;

    /**
     * Realm needs this constructor, which takes no arguments, to create managed instances.
     */
    public Product() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setModelDescription(String modelDescription) {
        this.modelDescription = modelDescription;
    }

    public void setMtdModelNumber(String mtdModelNumber) {
        this.mtdModelNumber = mtdModelNumber;
    }

    public void setSearsItemNumber(String searsItemNumber) {
        this.searsItemNumber = searsItemNumber;
    }

    public void setServiceNumber(String serviceNumber) {
        this.serviceNumber = serviceNumber;
    }

    public String getOwnerManual() {
        return ownerManual;
    }

    public void setOwnerManual(String ownerManual) {
        this.ownerManual = ownerManual;
    }

    public String getEngineManual() {
        return engineManual;
    }

    public void setEngineManual(String engineManual) {
        this.engineManual = engineManual;
    }

    public String getPartManual() {
        return partManual;
    }

    public void setPartManual(String partManual) {
        this.partManual = partManual;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public RealmList<Part> getParts() {
        return parts;
    }

    public void setParts(RealmList<Part> parts) {
        this.parts = parts;
    }
}
