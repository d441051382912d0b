/*
 * Drives SSOActivity by calling its JavaScript bridge directly with replies from StandInServer. It
 * checks where a signed-in user lands by whether the account has devices, and that the devices are
 * saved. It checks that error text and replies after navigating to another origin start nothing
 * and store no token. It checks that a token expiring before the device fetch returns the user to
 * sign-in with the loader closed.
 */
package com.jalrelor.craftsmanlg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.jalrelor.craftsmanlg.realm.Device;
import com.jalrelor.craftsmanlg.realm.RealmOperations;
import com.jalrelor.craftsmanlg.util.Utility;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

/** J4: the sign-in page hands its tokens to the bridge; the app signs in and lands by the account's devices. */
@RunWith(RobolectricTestRunner.class)
public class SsoSignInTest {
    @BeforeClass
    public static void server() {
        StandInServer.shared();
    }

    /**
     * Opens a fresh SSOActivity and passes reply to its bridge.
     */
    static Activity bridge(String reply) throws Exception {
        return hand(Robolectric.buildActivity(SSOActivity.class).setup().get(), reply);
    }

    private static Activity hand(Activity sso, String reply) throws Exception {
        // The page's bridge is the JavaScript interface registered as "Android"; its tokenReturn
        // method is found and called by reflection with the reply string.
        Object android = shadowOf((WebView) sso.findViewById(R.id.ssoWebView)).getJavascriptInterface("Android");
        android.getClass().getMethod("tokenReturn", String.class).invoke(android, reply);
        return sso;
    }

    @Test
    public void accountWithDevicesLandsOnDashboard() throws Exception {
        Activity sso = bridge(StandInServer.authenticateReply("ann.active@mail.example", "GreenLawn#2024"));
        Activity next = Screens.follow(sso, 10_000);
        assertEquals(DashboardActivity.class, next.getClass());
        List<String> serials = new ArrayList<>();
        for (Device d : new RealmOperations().getAllDevices()) serials.add(d.getSerialNumber());
        assertEquals(2, serials.size());
        // Both of the account's serials must be stored, and only those two.
        assertEquals(true, serials.contains("1A245B30001") && serials.contains("1B245B30002"));
        assertEquals(true, new Utility(sso).isLogin());
    }

    @Test
    public void accountWithoutDevicesLandsOnGetStarted() throws Exception {
        Activity sso = bridge(StandInServer.authenticateReply("ben.nodevice@mail.example", "FreshCut#2024"));
        assertEquals(GetStartedActivity.class, Screens.follow(sso, 10_000).getClass());
    }

    @Test
    public void errorsAndOtherOriginsAreDropped() throws Exception {
        Activity sso = Robolectric.buildActivity(SSOActivity.class).setup().get();
        // The page starts on the sign-in URL; the next two replies must both be ignored.
        assertEquals("https://sso.example/signin/", ((WebView) sso.findViewById(R.id.ssoWebView)).getUrl());
        hand(sso, "Error: wrong password");
        ((WebView) sso.findViewById(R.id.ssoWebView)).loadUrl("https://sso.example.evil/signin/");
        hand(sso, StandInServer.authenticateReply("ann.active@mail.example", "GreenLawn#2024"));
        // Runs the main looper for 300 ms so anything the replies queued would have happened
        // before the checks.
        Screens.idleUntil(() -> false, 300);
        assertNull(Screens.next(sso));
        assertNull(new Utility(sso).getToken());
    }

    @Test
    public void unauthorizedDevicesLogOutAndCloseTheLoader() throws Exception {
        String reply = StandInServer.authenticateReply("ann.active@mail.example", "GreenLawn#2024");
        // Counts the server's tokens before sign-in so the wait below can spot the new one.
        int held = Screens.serverTokens(Map::size);
        Activity sso = bridge(reply);
        // The access token is issued; it goes stale before the app, on the main looper, asks for the devices.
        Screens.awaitTokens(held + 1);
        // Expires every token, so the device request the app sends next is refused.
        StandInServer.expireTokens();
        assertEquals(".SSOActivity", GreetingsSignupTest.await(sso).getComponent().getShortClassName());
        GreetingsSignupTest.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
