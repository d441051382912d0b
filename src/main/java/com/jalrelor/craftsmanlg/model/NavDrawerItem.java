package com.jalrelor.craftsmanlg.model;

/**
 * One entry of the navigation drawer menu. Items start inactive.
 */
public class NavDrawerItem {
    private String title;
    private boolean active;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
