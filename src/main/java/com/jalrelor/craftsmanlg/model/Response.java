/*
 * Mutable holder that is built up through setters. It carries a result code, the signed-in user
 * and an access and refresh token pair.
 */
package com.jalrelor.craftsmanlg.model;

/**
 * Result of an account API reply, filled by LoginUtility and UserSearchUtility.
 */
public class Response {
    private boolean status;
    private int code;
    private User user;
    /**
     * These tokens are kept apart from User's authToken and refreshToken, so setting one pair does
     * not change the other.
     */
    private String accessToken;
    private String refreshToken;

    public void setStatus(boolean status) {
        this.status = status;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
