/*
 * Request body for refreshToken, which Gson serializes under the key "refreshToken".
 */
package com.jalrelor.craftsmanlg.model

import com.google.gson.annotations.SerializedName

data class SmartCloudRefreshToken(
    @SerializedName("refreshToken")
    val refreshToken: String
)
