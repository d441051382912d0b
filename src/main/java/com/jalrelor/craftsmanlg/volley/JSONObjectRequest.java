package com.jalrelor.craftsmanlg.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jalrelor.craftsmanlg.util.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every request sends JSON with a fixed header set and a short retry policy.
 */
public class JSONObjectRequest extends JsonObjectRequest {

    // Creates a new request with the given method.
    // Parameters
    //method	: the request Method to use
    //url	: URL to fetch the JSON at
    //jsonRequest	: A JSONObject to post with the request. Null is allowed and indicates no parameters will be posted along with request.
    //listener	: Listener to receive the JSON response
    //errorListener	 --- : Error listener, or null to ignore errors

    public JSONObjectRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        // Logs the URL when the request is constructed, before it is queued.
        Utility.log("REQ>URL", url);
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        int socketTimeout = 5000;
        // Each attempt waits up to 5000 ms, with one retry. With Volley's default backoff
        // multiplier of 1, the retry waits 5000 + 5000 = 10000 ms.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        return policy;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A new map replaces any default headers, so only these two are sent.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "YOUR_API_AUTHORIZATION");
        headers.put("Accept", "application/json");
        return headers;
    }

    @Override
    public String getBodyContentType() {
        // Sent without a charset parameter.
        return "application/json";
    }
}
