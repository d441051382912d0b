package com.jalrelor.craftsmanlg.model;

/**
 * Weather ad payload mapped by Gson. The body is HTML.
 */
public class WeatherAd {
    private String body;

    public String getBody() {
        return body;
    }
}
