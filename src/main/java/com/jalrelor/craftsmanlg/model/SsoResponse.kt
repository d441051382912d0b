/*
 * Immutable holder for a sign-on result: session, auth and refresh tokens with string expirations,
 * user profile fields and status.
 */
package com.jalrelor.craftsmanlg.model

/**
 * Only localSSOPresent has a default, false; every other argument is required.
 */
data class SsoResponse(
    val sessionId: String,
    val authToken: String,
    val refreshToken: String,
    val authTokenExpiration: String,
    val refreshTokenExpiration: String,
    val email: String,
    val firstName: String,
    val lastName: String,
    val zipCode: String,
    val status: String,
    val localSSOPresent: Boolean = false,
    val localSSOType: String
)
