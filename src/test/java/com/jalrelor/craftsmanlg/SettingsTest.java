/*
 * Toggles the notification switch on the settings screen twice, checking after each click that
 * Utility reports the new value and that a freshly opened settings screen shows it.
 */
package com.jalrelor.craftsmanlg;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.SwitchCompat;

import com.jalrelor.craftsmanlg.util.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J31: the notification setting is kept in NotificationPref and shown again. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * A new activity each time, so the switch's state can only come from what was stored, not from
     * the previous screen.
     */
    private static SwitchCompat open() {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        return settings.findViewById(R.id.sw_notification);
    }

    @Test
    public void notificationSettingIsKept() {
        SwitchCompat sw = open();
        // With nothing stored yet, notifications start off.
        assertEquals(false, sw.isChecked());
        sw.performClick();
        assertEquals(true, new Utility(sw.getContext()).getNotificationStatus());
        sw = open();
        assertEquals(true, sw.isChecked());
        sw.performClick();
        assertEquals(false, new Utility(sw.getContext()).getNotificationStatus());
        assertEquals(false, open().isChecked());
    }
}
