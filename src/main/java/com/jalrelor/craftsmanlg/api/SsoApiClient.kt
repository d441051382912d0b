/*
 * Exposes the account token calls as RxJava Observables from one Retrofit service built on first
 * use. Each call subscribes on the io scheduler and emits on the main thread. Nothing is sent
 * until a subscriber attaches, and each subscription sends its own request.
 */
package com.jalrelor.craftsmanlg.api

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.jalrelor.craftsmanlg.model.AccessTokenResponse
import com.jalrelor.craftsmanlg.model.SmartCloudRefreshToken
import com.jalrelor.craftsmanlg.model.TokenRefreshResponse
import com.jalrelor.craftsmanlg.volley.VolleyRequestQueue
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Account API calls, run on the io scheduler and delivered on the main thread.
 */
object SsoApiClient {

    /**
     * Built on first use; Kotlin's lazy is synchronized by default, so concurrent first calls
     * share one instance.
     */
    private val service: SmartCloudApiService by lazy {
        Retrofit.Builder()
                .baseUrl(VolleyRequestQueue.server("https://api.example/"))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()))
                .build()
                .create(SmartCloudApiService::class.java)
    }

    fun getAccessToken(authToken: String): Observable<AccessTokenResponse> =
            service.getAccessToken(authToken)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * The refresh token is wrapped in a SmartCloudRefreshToken before it reaches the service.
     */
    fun refreshToken(refreshToken: String): Observable<TokenRefreshResponse> =
            service.refreshToken(SmartCloudRefreshToken(refreshToken))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
}
