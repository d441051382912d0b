/*
 * Account holder that is filled in two ways: Gson sets fields directly, and sign-in code calls the
 * setters. Only some fields can be read back; lastName, phone and zipcode have setters but no
 * getters here.
 */
package com.jalrelor.craftsmanlg.model;

/**
 * User mapped by Gson from a device's users (id, email, first_name), and filled by LoginUtility
 * from the sign-in reply.
 */
public class User {
    /**
     * There is no setter, so id is set only by deserialization and stays 0 for a user that was
     * built by hand.
     */
    private int id;
    private String sessionId;
    /**
     * The auth token and refresh token live on the user as well as on Response, and each copy is
     * set on its own.
     */
    private String authToken;
    private String refreshToken;
    private String email;
    private String firstName;
    private String lastName;
    private String phone;
    private String zipcode;
    private String status;

    public int getId() {
        return id;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * The getter and setter use the short fName name but read and write firstName, which is the
     * field Gson fills from first_name.
     */
    public String getfName() {
        return firstName;
    }

    public void setfName(String fName) {
        this.firstName = fName;
    }

    public void setlName(String lName) {
        this.lastName = lName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
