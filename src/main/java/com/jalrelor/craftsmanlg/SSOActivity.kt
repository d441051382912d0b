/*
 * Runs a web sign-in page in a WebView and receives the token JSON that its JavaScript passes to
 * the "Android" bridge. If the page is still on the sign-in origin, it stores the session and
 * tokens, then swaps the auth token for an access token through SsoApiClient. It then fetches the
 * account's devices with ApiClient. A non-empty list is saved to Realm and opens the dashboard,
 * and an empty one opens device registration. setupWebView runs before loadSignInPage so the
 * bridge exists when the page's scripts run.
 */
package com.jalrelor.craftsmanlg

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import com.jalrelor.craftsmanlg.api.ApiClient
import com.jalrelor.craftsmanlg.api.SsoApiClient
import com.jalrelor.craftsmanlg.model.AccessTokenResponse
import com.jalrelor.craftsmanlg.model.DeviceResponse
import com.jalrelor.craftsmanlg.model.SsoResponse
import com.jalrelor.craftsmanlg.realm.Device
import com.jalrelor.craftsmanlg.realm.RealmOperations
import com.jalrelor.craftsmanlg.util.Utility
import com.jalrelor.craftsmanlg.views.AlertDialogs
import com.jalrelor.craftsmanlg.views.Snackbar
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import timber.log.Timber

class SSOActivity : BaseCMActivity() {

    private val apiClient: ApiClient by lazy { ApiClient.getDefaultInstance() }
    private val utility: Utility by lazy { Utility(this) }
    private val signInUrl = "https://sso.example/signin/"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sso)
        setupWebView()
        loadSignInPage()
    }

    private fun loadSignInPage() {
        val webView = findViewById<WebView>(R.id.ssoWebView)
        webView.loadUrl(signInUrl)
    }

    /**
     * Compares only scheme, host and port, so any path on the sign-in host passes. A null URL, as
     * before any page has loaded, fails.
     */
    private fun isSignInOrigin(url: String?): Boolean {
        if (url == null) return false
        val expected = Uri.parse(signInUrl)
        val actual = Uri.parse(url)
        return actual.scheme == expected.scheme && actual.host == expected.host && actual.port == expected.port
    }

    private fun setupWebView() {
        val webView = findViewById<WebView>(R.id.ssoWebView)
        webView.settings.javaScriptEnabled = true
        // Exposes SSOJavascriptInterface to page scripts as window.Android, and only its
        // @JavascriptInterface methods can be called from JavaScript.
        webView.addJavascriptInterface(SSOJavascriptInterface(), "Android")
        // A plain WebViewClient keeps navigation inside this WebView instead of an external
        // browser, so webView.url reflects the page that sent the token.
        webView.webViewClient = WebViewClient()
    }

    @SuppressLint("CheckResult")
    internal fun handleAuthenticated(ssoResponse: SsoResponse) {
        Snackbar.showSnackbar(this, Snackbar.SUCCESS, getString(R.string.login_login_success))
        AlertDialogs.showLoading(this, getString(R.string.please_wait))
        
        utility.setSessionId(ssoResponse.sessionId)
        utility.setToken(ssoResponse.authToken)
        utility.setRefreshToken(ssoResponse.refreshToken)

        SsoApiClient.getAccessToken(ssoResponse.authToken).subscribe(
            { accessTokenResponse -> onAccessTokenRetrieved(ssoResponse, accessTokenResponse) },
            { error -> onErrorGettingAccessToken(error) }
        )
    }

    private fun onAccessTokenRetrieved(ssoResponse: SsoResponse, accessTokenResponse: AccessTokenResponse) {
        Timber.d("Access token retrieved")
        AlertDialogs.dismiss()
        
        utility.setAccessToken(accessTokenResponse.accessToken)
        utility.setLogin(true)
        utility.setAccountStatus(true)

        getDevices(accessTokenResponse.accessToken)
    }

    private fun onErrorGettingAccessToken(error: Throwable) {
        AlertDialogs.dismiss()
        Timber.d("Error getting access token: $error")
        // Only HTTP errors get a dialog, and other failures are only logged.
        if (error is HttpException) {
            AlertDialogs.showHttpErrorDialog(this, error.code(), "Unable to get access token")
        }
    }

    private fun getDevices(token: String) {
        AlertDialogs.showLoading(this, getString(R.string.please_wait))
        // Set before the request so that getDevices sends the newly exchanged token.
        apiClient.setAccessToken(token)
        apiClient.getDevices(object : Callback<List<DeviceResponse>> {
            override fun onResponse(call: Call<List<DeviceResponse>>, response: Response<List<DeviceResponse>>) {
                AlertDialogs.dismiss()
                Utility.log("-------->", response.body().toString())
                if (response.code() == 200) {
                    // Decides by the body's string form: an empty list prints as "[]" (2
                    // characters) and a null body as "null" (4), so both take the registration
                    // branch.
                    if (response.body().toString().length > 5) {
                        RealmOperations().saveDevices(response.body() as List<DeviceResponse>)
                        utility.setHasDevice(true)
                        (application as LGApplication).setCurrentDevice(_realmOperations.currentDevice)
                        moveToDashboard()
                    } else {
                        utility.setHasDevice(false)
                        getStartedWithDeviceRegisteration()
                    }
                } else if (response.code() == 401) {
                    // Codes other than 200 and 401 only close the loading dialog.
                    utility.logout(this@SSOActivity) // Unauthorised: log out
                }
            }

            override fun onFailure(call: Call<List<DeviceResponse>>, t: Throwable) {
                AlertDialogs.dismiss()
                Snackbar.showSnackbar(this@SSOActivity, Snackbar.WARNING, getString(R.string.error_occurred))
            }
        })
    }

    private fun moveToDashboard() {
        val intent = Intent(this, DashboardActivity::class.java)
        // CLEAR_TASK with NEW_TASK empties the back stack, so Back cannot return to sign-in.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }

    private fun getStartedWithDeviceRegisteration() {
        val intent = Intent(this, GetStartedActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }

    /**
     * Inner, so it can reach the activity's views and methods. WebView calls its bridge methods on
     * a background thread, not the UI thread.
     */
    inner class SSOJavascriptInterface {

        @JavascriptInterface
        fun tokenReturn(tokenJson: String) {
            // A string starting with "Error" ends the flow with only a log line.
            if (tokenJson.startsWith("Error")) {
                Timber.d("Login failed")
                return
            }
            // Parsed on the bridge thread before the origin check. The check itself runs in
            // runOnUiThread because WebView.url must be read on the UI thread.
            val ssoResponse = parseSsoResponse(tokenJson)
            runOnUiThread {
                val webView = findViewById<WebView>(R.id.ssoWebView)
                if (!isSignInOrigin(webView.url)) {
                    Timber.d("Login failed")
                    return@runOnUiThread
                }
                handleAuthenticated(ssoResponse)
                Timber.d("Login Success")
            }
        }

        fun parseSsoResponse(token: String): SsoResponse {
            return Gson().fromJson(token, SsoResponse::class.java)
        }
    }


}
