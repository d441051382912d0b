/*
 * User response model in which id defaults to 0 and every other field to null.
 */
package com.jalrelor.craftsmanlg.model;

public class UserResponse {
    public int id = 0;
    public final String email = null;
    public final String username = null;
    public final String firstName = null;
    public final String lastName = null;
    public final String phone = null;
    public final String zipcode = null;
    public final String status = null;
}
