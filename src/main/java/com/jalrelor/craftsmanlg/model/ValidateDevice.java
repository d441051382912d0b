package com.jalrelor.craftsmanlg.model;

/**
 * Reply of /api/v4/devices/validate. The app reads none of its fields.
 */
public class ValidateDevice {
}
