package com.jalrelor.craftsmanlg.volley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.util.regex.Matcher;

/**
 * One Volley queue for the whole app, bound to the application context.
 */
public class VolleyRequestQueue {

    private static VolleyRequestQueue instance;
    private final RequestQueue requestQueue;

    private VolleyRequestQueue(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                return server(originalUrl);
            }
        }));
    }

    public static synchronized VolleyRequestQueue getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyRequestQueue(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * With the system property lg.server set (e.g. "http://127.0.0.1:8080"), the url's scheme and
     * host are replaced by it and its path and query kept; unset, the url is returned as it is.
     */
    public static String server(String url) {
        String server = System.getProperty("lg.server");
        if (server == null) {
            return url;
        }
        return url.replaceFirst("^[A-Za-z]+://[^/?#]*", Matcher.quoteReplacement(server));
    }
}
