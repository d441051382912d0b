/*
 * Response model whose message is read from the JSON key msg, defaulting to empty.
 */
package com.jalrelor.craftsmanlg.model;

import com.google.gson.annotations.SerializedName;

public class UserActivityResponse {
    @SerializedName("msg")
    public String message = "";
}
