/*
 * Checks where the splash screen sends the user after its delay, which depends on the FTC
 * agreement, sign-in, account status and device flags that Utility stores.
 */
package com.jalrelor.craftsmanlg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.jalrelor.craftsmanlg.util.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** J1: the splash routes after 3 s by what is stored. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * Writes the flags the splash screen reads at start; each test sets only the ones its case
     * needs.
     */
    private final Utility utility = new Utility(RuntimeEnvironment.getApplication());

    /**
     * Builds a fresh splash screen and returns the short class name of the activity it starts.
     */
    private String route() {
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        // At 2.9 s nothing must have started yet; 0.2 s more, 3.1 s in all, must bring the next
        // screen, so the delay lies between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(null, Screens.next(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = Screens.next(splash);
        return next.getComponent().getShortClassName();
    }

    @Test
    public void newUserSeesFtcDisclosure() {
        // Nothing stored, so the FTC disclosure comes first.
        assertEquals(".FtcDisclosureActivity", route());
    }

    @Test
    public void ftcAgreedGoesToSignIn() {
        utility.setFtcStatus(true);
        assertEquals(".SSOActivity", route());
    }

    @Test
    public void signedInRoutesByAccountAndDevice() {
        // Signed in with an inactive account routes to the profile screen; an active account with
        // no device to GetStarted; with a device, the dashboard.
        utility.setLogin(true);
        utility.setAccountStatus(false);
        assertEquals(".UpdateProfileActivity", route());
        utility.setAccountStatus(true);
        assertEquals(".GetStartedActivity", route());
        utility.setHasDevice(true);
        assertEquals(".DashboardActivity", route());
    }
}
