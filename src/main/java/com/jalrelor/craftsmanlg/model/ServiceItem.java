package com.jalrelor.craftsmanlg.model;

/**
 * Service item payload mapped by Gson. The body is the item's "show me how" HTML.
 */
public class ServiceItem {
    private int id;
    private String title;
    private String body;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }
}
