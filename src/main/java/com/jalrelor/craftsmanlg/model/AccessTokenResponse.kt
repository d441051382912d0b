/*
 * Holds the token exchange result that Gson builds. SSOActivity reads only accessToken.
 */
package com.jalrelor.craftsmanlg.model

data class AccessTokenResponse(
    val accessToken: String, 
    val refreshToken: String, 
    val expiresIn: Long
)
