package com.jalrelor.craftsmanlg.model;

/**
 * Error payload (title, description) mapped by Gson.
 */
public class Errors {
    private String title;
    private String description;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
