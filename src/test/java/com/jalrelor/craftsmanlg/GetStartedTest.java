/*
 * Checks the get-started choices and the locate-barcode screen under Robolectric, reading each
 * started intent through opened. Back depends on a stored flag: without the device flow it logs
 * out and opens sign-in; with it, it opens the dashboard and finishes. The locate screen asks for
 * the camera and then opens BarcodeScanner only when started with the SCANNER action; otherwise
 * GOT IT just closes it.
 */
package com.jalrelor.craftsmanlg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.jalrelor.craftsmanlg.scanner.BarcodeScanner;
import com.jalrelor.craftsmanlg.util.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J13 Get started and J14 Locate barcode. */
@RunWith(RobolectricTestRunner.class)
public class GetStartedTest {
    /**
     * Shares the stored login and device-flow flags with the activities, so setting them here
     * decides how Back behaves.
     */
    private final Utility utility = new Utility(RuntimeEnvironment.getApplication());

    /**
     * Short class name of the next started activity, or null when nothing was started.
     */
    private static String opened(Activity from) {
        Intent next = Screens.next(from);
        return next == null ? null : next.getComponent().getShortClassName();
    }

    @Test
    public void choicesOpenTheirScreensAndBackLogsOutOrOpensTheDashboard() {
        // Logged in without the device flow, so Back is expected to sign out.
        utility.setLogin(true);
        Activity getStarted = Robolectric.buildActivity(GetStartedActivity.class).setup().get();
        getStarted.findViewById(R.id.btn_scan_barcodes).performClick();
        Intent locate = Screens.next(getStarted);
        // The scan choice passes got_it_action SCANNER to the locate screen.
        assertEquals(".LocateBarcodeActivity|SCANNER", locate.getComponent().getShortClassName() + "|" + locate.getStringExtra("got_it_action"));
        getStarted.findViewById(R.id.btn_enter_manually).performClick();
        assertEquals(".ManualBarcodeActivity", opened(getStarted));
        getStarted.findViewById(R.id.tv_havingTroubleConnecting).performClick();
        assertEquals(".ReportInstructionsActivity", opened(getStarted));

        Screens.click(getStarted.getWindow().getDecorView(), "Back");
        assertEquals(".SSOActivity", opened(getStarted));
        assertFalse(utility.isLogin());

        // With the device flow set, Back on a fresh screen goes to the dashboard and finishes the
        // screen.
        utility.setDeviceFlowStatus(true);
        Activity addDevice = Robolectric.buildActivity(GetStartedActivity.class).setup().get();
        Screens.click(addDevice.getWindow().getDecorView(), "Back");
        assertEquals(".DashboardActivity", opened(addDevice));
        assertTrue(addDevice.isFinishing());
    }

    @Test
    public void gotItAsksForTheCameraThenOpensTheScanner() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocateBarcodeActivity.class).putExtra("got_it_action", "SCANNER");
        Activity locate = Robolectric.buildActivity(LocateBarcodeActivity.class, intent).setup().get();
        Screens.click(locate.getWindow().getDecorView(), "GOT IT");
        // GOT IT first requests only the camera permission and keeps the screen open while the
        // request is pending.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(locate).getLastRequestedPermission().requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, Screens.next(locate).getAction());
        assertFalse(locate.isFinishing());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The grant is recorded before the result is delivered under the same request code that
        // was asked for. BarcodeScanner then starts and the screen finishes.
        locate.onRequestPermissionsResult(shadowOf(locate).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(BarcodeScanner.class.getName(), Screens.next(locate).getComponent().getClassName());
        assertTrue(locate.isFinishing());

        // Without the extra, GOT IT only closes the screen and starts nothing.
        Activity info = Robolectric.buildActivity(LocateBarcodeActivity.class).setup().get();
        Screens.click(info.getWindow().getDecorView(), "GOT IT");
        assertTrue(info.isFinishing());
        assertNull(opened(info));
    }
}
