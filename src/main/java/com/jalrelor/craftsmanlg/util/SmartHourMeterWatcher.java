/*
 * Declares an empty class with no fields or methods.
 */
package com.jalrelor.craftsmanlg.util;

public class SmartHourMeterWatcher
{
}
