package com.jalrelor.craftsmanlg.model;

/**
 * Reply of the refresh_token grant on /oauth/token. The app reads none of its fields.
 */
public class TokenRefresh {
}
