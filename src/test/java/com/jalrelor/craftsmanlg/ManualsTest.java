/*
 * Robolectric tests that the dashboard drawer, PartsManualActivity and ManualsLoaderActivity load
 * the pages for the signed-in account's current device. Before each test, signIn signs in and
 * builds a fresh DashboardActivity. drawer selects a drawer position and follows to the screen it
 * starts, and url reads the last URL that screen's WebView loaded. Each manual must load inside
 * the GVIEW viewer prefix. The store locator test also checks which origins its WebChromeClient
 * lets read the location.
 */
package com.jalrelor.craftsmanlg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** J27: the store locator, the three manuals and the manuals loader open the page for the current device. */
@RunWith(RobolectricTestRunner.class)
public class ManualsTest {
    /**
     * Each manual URL is this prefix followed by the file name: owner.pdf, engine.pdf or
     * parts.pdf.
     */
    private static final String GVIEW = "https://docs.google.com/gview?embedded=true&url=https://manuals.example/247.290001/";
    private DashboardActivity dashboard;

    @BeforeClass
    public static void server() {
        StandInServer.shared();
    }

    @Before
    public void signIn() {
        Screens.signIn("ann.active@mail.example", "GreenLawn#2024");
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    /** Follows the drawer item at this position (the parts manual is left out for 247. models). */
    private Activity drawer(int position) {
        dashboard.onDrawerItemSelected(null, position);
        // Waits up to 5000 ms for the screen the selection starts.
        return Screens.follow(dashboard, 5_000);
    }

    private static String url(Activity screen) {
        WebView web = screen.findViewById(R.id.web_view);
        // Some screens have no web_view id, so the WebView is taken as the first child of the
        // content frame instead.
        if (web == null) {
            web = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        }
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void manualsOfCurrentDevice() {
        assertEquals(GVIEW + "owner.pdf", url(drawer(4)));
        assertEquals(GVIEW + "engine.pdf", url(drawer(5)));
        assertEquals(GVIEW + "parts.pdf", url(Robolectric.buildActivity(PartsManualActivity.class).setup().get()));
    }

    @Test
    public void storeLocator() {
        Activity screen = drawer(7);
        assertEquals(StoreLocatorActivity.class, screen.getClass());
        assertEquals("https://stores.example/store-finder", url(screen));
        assertEquals("STORE LOCATOR", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        // Only the store finder's own origin gets the location; a page it links to does not.
        WebChromeClient chrome = ((WebView) screen.findViewById(R.id.web_view)).getWebChromeClient();
        // An array is used so the lambdas can record each callback's allow value. Slot 0 is the
        // store finder's origin and slot 1 is another origin.
        boolean[] granted = new boolean[2];
        chrome.onGeolocationPermissionsShowPrompt("https://stores.example/", (origin, allow, retain) -> granted[0] = allow);
        chrome.onGeolocationPermissionsShowPrompt("https://maps.other.example/", (origin, allow, retain) -> granted[1] = allow);
        assertTrue(granted[0]);
        assertFalse(granted[1]);
    }

    @Test
    public void manualsLoaderShowsGivenDocument() {
        // The loader gets the current device's owner manual URL as web_url. It must wrap it in the
        // same prefix that drawer position 4 produces.
        String manual = ((LGApplication) dashboard.getApplication()).getCurrentDevice().getProduct().getOwnerManual();
        Intent intent = new Intent(dashboard, ManualsLoaderActivity.class).putExtra("web_url", manual)
                .putExtra("web_title", "OWNER'S MANUAL");
        Activity screen = Robolectric.buildActivity(ManualsLoaderActivity.class, intent).setup().get();
        assertEquals(GVIEW + "owner.pdf", url(screen));
        assertEquals("OWNER'S MANUAL", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        ((ManualsLoaderActivity) screen).onBackClick(null);
        // onBackClick, called with a null View, must finish the loader.
        assertTrue(screen.isFinishing());
    }
}
