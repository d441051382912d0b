/*
 * Receives a token refresh notice with a flag for resubmitting requests.
 */
package com.jalrelor.craftsmanlg.model;

public interface TokenRefreshListener {
    void onTokenRefreshed(boolean resubmitRequests);
}
