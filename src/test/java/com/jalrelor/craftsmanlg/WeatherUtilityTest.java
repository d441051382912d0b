/*
 * Checks Utility's weather lookups on a Robolectric application. One test feeds condition ids
 * through getWeatherSlug and compares the slugs in order. The other checks, for each slug, the day
 * background, night background, icon and message it maps to.
 */
package com.jalrelor.craftsmanlg;

import static org.junit.Assert.assertEquals;

import com.jalrelor.craftsmanlg.util.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Utility's weather maps: condition id to slug, slug to backgrounds, icon and message. */
@RunWith(RobolectricTestRunner.class)
public class WeatherUtilityTest {
    private final Utility utility = new Utility(RuntimeEnvironment.getApplication());

    @Test
    public void slugByConditionId() {
        List<String> slugs = new ArrayList<>();
        // Ids sit at range edges: 200 and 499 expect sunny, 500 and 549 rainy, 550 sunny again,
        // 600 and 649 snowy, 650 and 800 sunny, 801 partly-cloudy, 802 and 804 cloudy, and 805
        // sunny.
        for (int id : new int[]{200, 499, 500, 549, 550, 600, 649, 650, 800, 801, 802, 804, 805}) {
            slugs.add(utility.getWeatherSlug(id));
        }
        assertEquals(Arrays.asList("sunny", "sunny", "rainy", "rainy", "sunny", "snowy", "snowy", "sunny", "sunny",
                "partly-cloudy", "cloudy", "cloudy", "sunny"), slugs);
    }

    @Test
    public void backgroundsIconAndMessageBySlug() {
        String[] slugs = {"sunny", "snowy", "rainy", "partly-cloudy", "cloudy", "night"};
        // Each row is day background, night background, icon. Night expects exactly sunny's row,
        // and cloudy expects rainy's day background with partly-cloudy's icon.
        int[][] drawables = {
                {R.drawable.ic_sunny_bg, R.drawable.ic_bitmap_bg, R.drawable.ic_sunny},
                {R.drawable.ic_snow_bg, R.drawable.ic_snow_night_bg, R.drawable.ic_snow},
                {R.drawable.ic_cloudy_bg, R.drawable.ic_rain_night_bg, R.drawable.ic_rainy},
                {R.drawable.ic_partly_cloudy_bg, R.drawable.ic_getty_images_bg, R.drawable.ic_partly_cloudy},
                {R.drawable.ic_cloudy_bg, R.drawable.ic_cloudy_night_bg, R.drawable.ic_partly_cloudy},
                {R.drawable.ic_sunny_bg, R.drawable.ic_bitmap_bg, R.drawable.ic_sunny}};
        String[] messages = {"LOOKS LIKE TODAY WILL BE A GREAT DAY TO MOW.",
                "LOOKS LIKE YOU HAVE GOT TOO MUCH SNOW TO MOW TODAY.",
                "RAIN, RAIN GO AWAY. BETTER MOW ANOTHER DAY.",
                "DON'T LET A COUPLE CLOUDS STOP YOU. GET OUT THERE.",
                "CLOUDS ARE ROLLING IN. BETTER MOW WHILE YOU CAN.",
                "LOOKS LIKE TODAY WILL BE A GREAT DAY TO MOW."};
        for (int i = 0; i < slugs.length; i++) {
            String s = slugs[i];
            // The triples are compared as strings because assertEquals on int arrays checks
            // identity. A failure then names the slug and prints all three resource ids.
            assertEquals(s, Arrays.toString(drawables[i]), Arrays.toString(new int[]{utility.getWeatherDayBg(s),
                    utility.getWeatherNightBg(s), utility.getWeatherIcon(s)}));
            assertEquals(s, messages[i], utility.getWeatherMessage(s));
        }
    }
}
