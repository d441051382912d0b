/*
 * Drives WeatherActivity under Robolectric. Location permission, location mode and the GPS
 * provider are set up and the screen is built. A simulated fix then leads it to fetch current
 * weather and a forecast from the shared StandInServer and fill its views. Other tests call
 * handleWeather and handleWeatherForecast directly with built JSON. They check the countdown to
 * sunrise or sunset, day and night backgrounds, temperature rounding and which forecast days are
 * shown. The helpers read text, the resource id an image was made from, and the last HTML loaded
 * into the ad's WebView.
 */
package com.jalrelor.craftsmanlg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrelor.craftsmanlg.realm.Device;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import standin.StandInServer;

/** J25: weather from the location, the forecast, the countdown, days since the last mow and the ad. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One LocationManager from the application serves both the provider setup and the simulated
     * fixes.
     */
    private final LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    @BeforeClass
    public static void server() {
        StandInServer.shared();
    }

    private WeatherActivity open(boolean permitted, int mode) {
        // Only grants: with permitted false the permission stays as the test started, which
        // asksForPermissionThenFetches uses to see the request.
        if (permitted) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, mode);
        // GPS is enabled on every call, so tests vary only the permission and the location mode.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return Robolectric.buildActivity(WeatherActivity.class).setup().get();
    }

    private void locate(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(location);
    }

    private static String text(WeatherActivity w, int id) {
        return ((TextView) w.findViewById(id)).getText().toString();
    }

    private static int image(WeatherActivity w, int id) {
        // Drawables are compared by the resource id they were created from, since the ImageView
        // holds only the drawable.
        return shadowOf(((ImageView) w.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static ShadowWebView.LoadDataWithBaseURL ad(WeatherActivity w) {
        // The last loadDataWithBaseURL call on the ad WebView, which is null until the ad has
        // loaded.
        return shadowOf((WebView) w.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL();
    }

    @Test
    public void showsNearestPlaceForecastAndAd() {
        Screens.signIn("ann.active@mail.example", "GreenLawn#2024");
        WeatherActivity w = open(true, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        locate(41.95, -87.7);
        // Waits up to ten seconds for the place name, the fifth forecast count and the ad, so
        // every view checked below has been filled.
        Screens.idleUntil(() -> text(w, R.id.tv_location).length() > 0 && text(w, R.id.tv_count_5).length() > 0
                && ad(w) != null, 10_000);
        assertEquals("Chicago", text(w, R.id.tv_location));
        assertEquals("72°", text(w, R.id.tv_temp));
        assertEquals("76/67", text(w, R.id.tv_count));
        assertEquals(R.drawable.ic_partly_cloudy, image(w, R.id.im_weather_icon));
        List<String> days = new ArrayList<>(), counts = new ArrayList<>();
        // Expected labels are the five days after today in upper-case three-letter form, matching
        // a forecast that leaves out today.
        Calendar day = Calendar.getInstance();
        SimpleDateFormat name = new SimpleDateFormat("EEE", Locale.US);
        for (int i = 1; i <= 5; i++) {
            day.add(Calendar.DAY_OF_YEAR, 1);
            days.add(name.format(day.getTime()).toUpperCase(Locale.US));
            counts.add(text(w, w.getResources().getIdentifier("tv_count_" + i, "id", w.getPackageName())));
        }
        assertEquals(days, Arrays.asList(text(w, R.id.tv_day_1), text(w, R.id.tv_day_2), text(w, R.id.tv_day_3),
                text(w, R.id.tv_day_4), text(w, R.id.tv_day_5)));
        assertEquals(Arrays.asList("79/64", "72/60", "68/57", "74/59", "77/63"), counts);
        // Only the start is fixed, since the screen counts to sunrise or to sunset depending on
        // when the test runs.
        assertTrue(text(w, R.id.tv_until).startsWith("UNTIL SUN"));
        assertEquals("0 DAYS", text(w, R.id.tv_days_since));
        assertTrue(ad(w).data.contains("Great mowing weather ahead"));
        String css = "<p style=\"color:#2a5\">20% off</p>"; // loaded as it is, not read as URL-encoded
        // loadAdContent is called by reflection with HTML holding % and # characters.
        ReflectionHelpers.callInstanceMethod(w, "loadAdContent", ReflectionHelpers.ClassParameter.from(String.class, css));
        assertEquals(css + "|UTF-8", ad(w).data + "|" + ad(w).encoding);
    }

    @Test
    public void asksForPermissionThenFetches() {
        WeatherActivity w = open(false, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        // Without the permission, building the screen requests fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(w).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric does not answer permission requests, so the grant is delivered by hand with
        // request code 1.
        w.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        locate(39.7, -105.0);
        Screens.idleUntil(() -> text(w, R.id.tv_location).length() > 0, 10_000);
        assertEquals("Denver", text(w, R.id.tv_location));
    }

    @Test
    public void batterySavingModeLocatesByNetwork() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_BATTERY_SAVING);
        // With GPS off and network on, the network provider is the only source of a fix.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        WeatherActivity w = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(39.7);
        location.setLongitude(-105.0);
        shadowOf(lm).simulateLocation(location);
        Screens.idleUntil(() -> text(w, R.id.tv_location).length() > 0, 10_000);
        assertEquals("Denver", text(w, R.id.tv_location));
    }

    @Test
    public void locationOffOpensSettingsThenFetches() {
        WeatherActivity w = open(true, Settings.Secure.LOCATION_MODE_OFF);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Accepting the location-off dialog starts location source settings for a result.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(w).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // Location is turned on before the result comes back, so the screen can go on to locate.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_SENSORS_ONLY);
        shadowOf(w).receiveResult(settings, 0, null);
        locate(33.7, -84.4);
        Screens.idleUntil(() -> text(w, R.id.tv_location).length() > 0, 10_000);
        assertEquals("Atlanta", text(w, R.id.tv_location));
        assertEquals(R.drawable.ic_rainy, image(w, R.id.im_weather_icon));
    }

    private static JSONObject weather(int id, double sunriseInHours, double sunsetInHours) throws Exception {
        // Sunrise and sunset are epoch seconds, placed the given number of hours from now
        // (negative for the past).
        long now = System.currentTimeMillis() / 1000;
        return new JSONObject().put("name", "Here")
                .put("weather", new JSONArray().put(new JSONObject().put("id", id)))
                .put("sys", new JSONObject().put("sunrise", now + Math.round(sunriseInHours * 3600))
                        .put("sunset", now + Math.round(sunsetInHours * 3600)))
                .put("main", new JSONObject().put("temp", 70.2).put("temp_min", 60.0).put("temp_max", 80.5));
    }

    private static String countdown(WeatherActivity w) {
        return text(w, R.id.tv_hours) + " " + text(w, R.id.tv_until);
    }

    @Test
    public void dayOrNightAndCountdown() throws Exception {
        // Location is off here, and the weather views are filled straight from handleWeather.
        WeatherActivity w = open(true, Settings.Secure.LOCATION_MODE_OFF);
        w.handleWeather(weather(500, -8, 5.5));
        // In daylight with sunset 5.5 hours ahead, only whole hours show, so 5. The 70.2, 80.5 and
        // 60.0 temperatures show as 71°, 81 and 60.
        assertEquals("5 HOURS UNTIL SUNSET", countdown(w));
        assertEquals("RAIN, RAIN GO AWAY. BETTER MOW ANOTHER DAY.", text(w, R.id.tv_heading));
        assertEquals(R.drawable.ic_cloudy_bg, image(w, R.id.img_weather_bg));
        assertEquals("71°", text(w, R.id.tv_temp));
        assertEquals("81/60", text(w, R.id.tv_count));
        w.handleWeather(weather(800, -10, 1.5));
        // 1.5 hours shows as the singular 1 HOUR.
        assertEquals("1 HOUR UNTIL SUNSET", countdown(w));
        w.handleWeather(weather(800, -10, 0.76));
        // 0.76 hours is 45.6 minutes, shown as 45 MINS once under an hour.
        assertEquals("45 MINS UNTIL SUNSET", countdown(w));
        w.handleWeather(weather(500, 9.5 - 24, -1));
        // Both times have passed, so the sunrise 14.5 h ago plus a day lands 9.5 h ahead. It shows
        // as 9 HOURS, with the night rain background.
        assertEquals("9 HOURS UNTIL SUNRISE", countdown(w));
        assertEquals(R.drawable.ic_rain_night_bg, image(w, R.id.img_weather_bg));
        w.handleWeather(weather(600, 0.025 - 24, -10));
        // A sunrise 0.025 h past, a day ago, is 1.5 minutes ahead, shown as 1 MIN.
        assertEquals("1 MIN UNTIL SUNRISE", countdown(w));
        assertEquals(R.drawable.ic_snow_night_bg, image(w, R.id.img_weather_bg));
        w.handleWeather(weather(800, 3.5, 17.5)); // after midnight, before today's sunrise
        assertEquals("3 HOURS UNTIL SUNRISE", countdown(w));
    }

    @Test
    public void forecastDropsTodayAndRounds() throws Exception {
        WeatherActivity w = open(true, Settings.Secure.LOCATION_MODE_OFF);
        JSONArray days = new JSONArray();
        // Entry 0 stands for today; the screen shows entries 1 to 5.
        for (int i = 0; i < 6; i++) {
            days.put(new JSONObject().put("day", new JSONObject().put("maxtemp_f", 70.5 + i).put("mintemp_f", 50.4 + i)
                    .put("condition", new JSONObject().put("icon", "//cdn.example/" + i + ".png"))));
        }
        w.handleWeatherForecast(new JSONObject().put("forecast", new JSONObject().put("forecastday", days)));
        // Entry 1's 71.5/51.4 rounds to 72/51 and entry 5's 75.5/55.4 to 76/55, with halves
        // rounding up.
        assertEquals("72/51", text(w, R.id.tv_count_1));
        assertEquals("76/55", text(w, R.id.tv_count_5));
    }

    @Test
    public void daysSinceLastMow() {
        Device device = new Device();
        device.setLastUpdatedAt(1);
        ((LGApplication) app).setCurrentDevice(device);
        // A value of 1 gives the singular DAY.
        assertEquals("1 DAY", text(open(true, Settings.Secure.LOCATION_MODE_OFF), R.id.tv_days_since));
        device.setLastUpdatedAt(3);
        assertEquals("3 DAYS", text(open(true, Settings.Secure.LOCATION_MODE_OFF), R.id.tv_days_since));
    }
}
