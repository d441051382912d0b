/*
 * Realm model of a user, keyed by an integer id, holding a username exposed as "name", an email
 * address and a list of linked devices.
 */
package com.jalrelor.craftsmanlg.realm;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Model: User
 */
public class User extends RealmObject {
    /**
     * Primary key used by Realm's insertOrUpdate to match stored users.
     */
    @PrimaryKey
    private int id;
    private String username;
    private String email;
    private RealmList<Device> devices;

    public User() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Reads the username field. saveDevices stores the response's first name here.
     */
    public String getName() {
        return username;
    }

    public void setName(String name) {
        this.username = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public RealmList<Device> getDevices() {
        return devices;
    }

    public void setDevices(RealmList<Device> devices) {
        this.devices = devices;
    }
}
