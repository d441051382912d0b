/*
 * Retrofit interface for the account service, with each call returned as an RxJava Observable. One
 * call exchanges a sign-in token for an access token, and the other sends a refresh token to renew
 * authentication.
 */
package com.jalrelor.craftsmanlg.api

import com.jalrelor.craftsmanlg.model.AccessTokenResponse
import com.jalrelor.craftsmanlg.model.SmartCloudRefreshToken
import com.jalrelor.craftsmanlg.model.TokenRefreshResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface SmartCloudApiService {

    /**
     * The sign-in token is sent as a query parameter.
     */
    @GET("/account/v1/usermgt/tokensignin")
    fun getAccessToken(@Query("token") token: String): Observable<AccessTokenResponse>

    @POST("/account/v1/usermgt/refreshauthenticationtoken")
    fun refreshToken(@Body refreshToken: SmartCloudRefreshToken): Observable<TokenRefreshResponse>

}
