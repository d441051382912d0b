/*
 * Declares a public class in the util package that has no fields or methods.
 */
package com.jalrelor.craftsmanlg.util;

public class WeatherUtility {

}
