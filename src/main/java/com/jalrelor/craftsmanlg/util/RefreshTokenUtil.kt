/*
 * Runs a two-step token refresh as soon as an instance is built: the stored refresh token is
 * exchanged for a new refresh token and auth token, then that auth token is exchanged for an
 * access token. Each token is saved through Utility. A loading dialog is shown while the calls
 * run, and the listener receives true only after both calls succeed, otherwise false.
 */
package com.jalrelor.craftsmanlg.util

import android.annotation.SuppressLint
import android.content.Context

import com.jalrelor.craftsmanlg.R
import com.jalrelor.craftsmanlg.api.SsoApiClient
import com.jalrelor.craftsmanlg.model.TokenRefreshListener
import com.jalrelor.craftsmanlg.views.AlertDialogs

import timber.log.Timber

class RefreshTokenUtil(val context: Context, val listener: TokenRefreshListener) {
    private val alertDialog by lazy {
        AlertDialogs.getLoadingDialog(context, context.getString(R.string.please_wait))
    }
    private val util: Utility = Utility(context)

    /**
     * The refresh starts in the constructor, so creating the object is enough to begin it and no
     * separate call is needed.
     */
    init {
        alertDialog.show()
        if (util.refreshToken != null) {
            val refreshToken = util.refreshToken
            SsoApiClient.refreshToken(refreshToken!!)
                    .subscribe({ response ->
                        util.refreshToken = response.refreshToken
                        util.token = response.authToken
                        // Chained only after the new auth token is stored, because
                        // refreshAccessToken reads util.token.
                        refreshAccessToken()
                        Timber.d("REFRESH AUTH TOKEN")
                    }, { e ->
                        listener.onTokenRefreshed(false)
                        Timber.e(e, "ERROR REFRESH AUTH TOKEN")
                        alertDialog.dismiss()
                    })

        } else {
            listener.onTokenRefreshed(false)
            alertDialog.dismiss()
        }

    }

    @SuppressLint("CheckResult")
    private fun refreshAccessToken() {
        if (util.token != null) {
            val token = util.token
            SsoApiClient.getAccessToken(token!!)
                    .subscribe({ response ->
                        util.accessToken = response.accessToken
                        listener.onTokenRefreshed(true)
                        Timber.d("REFRESH ACCESS TOKEN")
                        alertDialog.dismiss()
                    }, { e ->
                        listener.onTokenRefreshed(false)
                        Timber.e(e, "ERROR REFRESH ACCESS")
                        alertDialog.dismiss()
                    })
        } else {
            listener.onTokenRefreshed(false)
        }
    }

}
