/*
 * Carries the renewed tokens and their expiration strings from a token refresh; SerializedName
 * fixes each Gson JSON key, so renaming a property keeps the mapping.
 */
package com.jalrelor.craftsmanlg.model

import com.google.gson.annotations.SerializedName

data class TokenRefreshResponse(
    @SerializedName("refreshToken") val refreshToken: String,
    @SerializedName("refreshTokenExpiration") val refreshTokenExpiration: String,
    @SerializedName("authToken") val authToken: String,
    @SerializedName("authTokenExpiration") val authTokenExpiration: String
)
