/*
 * Exercises UpdateProfileActivity and RefreshTokenUtil under Robolectric against the shared
 * StandInServer. It checks both the screens that follow and the login state Utility keeps in the
 * app's storage. A filled-in form moves an incomplete account to GetStartedActivity and marks it
 * Active on the server, empty fields are rejected one at a time, and back logs out. Expired tokens
 * are refreshed and the update retried, while an unauthorized reply that survives the refresh
 * sends the user to sign-in with the stored devices cleared.
 */
package com.jalrelor.craftsmanlg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.jalrelor.craftsmanlg.realm.RealmOperations;
import com.jalrelor.craftsmanlg.util.RefreshTokenUtil;
import com.jalrelor.craftsmanlg.util.Utility;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** J10 update profile, J11 token refresh and J12 logout, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateProfileTest {
    /**
     * Reads and writes the same stored login state the screens use, so tests can set it up
     * beforehand and check it afterwards.
     */
    private final Utility utility = new Utility(RuntimeEnvironment.getApplication());

    @BeforeClass
    public static void server() {
        StandInServer.shared();
    }

    private static Activity open(String email) {
        return Robolectric.buildActivity(UpdateProfileActivity.class,
                UpdateProfileActivity.newIntent(RuntimeEnvironment.getApplication(), email)).setup().get();
    }

    /** Fills the form as a user types it, the phone key by key. */
    private static void fill(Activity a, String first, String last, String phoneDigits, String zip) {
        ((EditText) a.findViewById(R.id.et_fname)).setText(first);
        ((EditText) a.findViewById(R.id.et_lname)).setText(last);
        EditText phone = a.findViewById(R.id.et_phone);
        // Typing one character at a time lets the phone field's formatting run on each key,
        // turning 3125550199 into 312-555-0199.
        for (char c : phoneDigits.toCharArray()) phone.append(String.valueOf(c));
        ((EditText) a.findViewById(R.id.et_zip_code)).setText(zip);
    }

    @Test
    public void incompleteAccountUpdatesItsProfileAndGoesToGetStarted() {
        Activity update = Screens.follow(LoginTest.login("eve.update@mail.example", "Profile#2024x"), 10_000);
        assertEquals(UpdateProfileActivity.class, update.getClass());
        // The account starts incomplete in local state, and only the finished update flips it.
        assertFalse(utility.getAccountStatus());
        fill(update, "Eve", "Stone", "3125550199", "60614");
        assertEquals("312-555-0199", ((EditText) update.findViewById(R.id.et_phone)).getText().toString());
        update.findViewById(R.id.btn_next).performClick();
        assertEquals(GetStartedActivity.class, Screens.follow(update, 10_000).getClass());
        String account = StandInServer.account("eve.update@mail.example");
        // The server's account JSON is the failure message, so a failing check shows what was
        // stored.
        assertTrue(account, account.contains("\"firstName\":\"Eve\"") && account.contains("\"phone\":\"312-555-0199\"")
                && account.contains("\"zipcode\":\"60614\"") && account.contains("\"status\":\"Active\""));
        assertTrue(utility.getAccountStatus());
    }

    @Test
    public void fieldsAreCheckedInOrderAndBackLogsOut() {
        Activity update = open("ben.nodevice@mail.example");
        int[] fields = {R.id.et_fname, R.id.et_lname, R.id.et_phone, R.id.et_zip_code};
        // Round i clicks Next with fields 0 to i-1 filled, so only field i may shake. That field
        // is then filled, and the next round checks the one after it.
        for (int i = 0; i < fields.length; i++) {
            update.findViewById(R.id.btn_next).performClick();
            for (int j = 0; j < fields.length; j++) {
                assertEquals(i + "/" + j, i == j, Screens.shaken(update.findViewById(fields[j])));
            }
            // Lets the shake from this click settle before the next round checks again.
            GreetingsSignupTest.settle();
            ((EditText) update.findViewById(fields[i])).setText(i == 2 ? "404-555-0102" : " x");
        }
        // None of the four clicks opened another screen, since each found one field still empty.
        assertNull(Screens.next(update));

        // Login and account status are set true first, so the back click can be seen clearing
        // both.
        utility.setLogin(true);
        utility.setAccountStatus(true);
        Screens.click(update.getWindow().getDecorView(), update.getString(R.string.lbl_back));
        assertEquals(".SSOActivity", Screens.next(update).getComponent().getShortClassName());
        assertFalse(utility.isLogin() || utility.getAccountStatus());
    }

    @Test
    public void expiredTokensAreRefreshedOnceAndTheUpdateRepeated() throws Exception {
        Screens.ssoSignIn("ben.nodevice@mail.example", "FreshCut#2024");
        String token = utility.getToken(), refresh = utility.getRefreshToken();
        Activity update = open("ben.nodevice@mail.example");
        fill(update, "Ben", "Ortiz", "4045550102", "30303");
        // The server now rejects the current tokens, so the update below first gets an
        // unauthorized reply.
        StandInServer.expireTokens();
        update.findViewById(R.id.btn_next).performClick();
        assertEquals(GetStartedActivity.class, Screens.follow(update, 10_000).getClass());
        // New access and refresh tokens show a refresh took place, and the stored phone checked
        // below shows the update was repeated after it.
        assertNotEquals(token, utility.getToken());
        assertNotEquals(refresh, utility.getRefreshToken());
        assertTrue(StandInServer.account("ben.nodevice@mail.example").contains("\"phone\":\"404-555-0102\""));
    }

    @Test
    public void secondUnauthorizedLogsOut() throws Exception {
        Activity sso = SsoSignInTest.bridge(StandInServer.authenticateReply("ann.active@mail.example", "GreenLawn#2024"));
        assertEquals(".DashboardActivity", GreetingsSignupTest.await(sso).getComponent().getShortClassName());
        assertEquals(2, new RealmOperations().getAllDevices().size());
        String refresh = utility.getRefreshToken();
        // An unknown session id keeps the update unauthorized even after the token refresh, which
        // the changed refresh token below confirms.
        utility.setSessionId("session-ended");
        Activity update = open("ann.active@mail.example");
        fill(update, "Ann", "Miller", "3125550101", "60601");
        update.findViewById(R.id.btn_next).performClick();
        Intent next = GreetingsSignupTest.await(update);
        assertEquals(".SSOActivity", next.getComponent().getShortClassName());
        // Masking with both flags checks that sign-in starts a new task and clears the old one,
        // whatever other flags are set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                next.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertNotEquals(refresh, utility.getRefreshToken());
        assertFalse(utility.isLogin());
        // Logout also empties the Realm store that held the two devices.
        assertEquals(0, new RealmOperations().getAllDevices().size());
    }

    @Test
    public void refreshReportsFalseWithoutAValidRefreshToken() {
        // TermsOfUseActivity is the context handed to RefreshTokenUtil.
        Activity screen = Robolectric.buildActivity(TermsOfUseActivity.class).setup().get();
        Boolean[] result = new Boolean[1];
        new RefreshTokenUtil(screen, refreshed -> result[0] = refreshed);
        // The result is read right after construction without running the looper. So with no
        // usable refresh token, the callback has already reported false.
        assertEquals(false, result[0]);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        result[0] = null;
        utility.setRefreshToken("refresh-unknown");
        new RefreshTokenUtil(screen, refreshed -> result[0] = refreshed);
        // With an unknown refresh token the helper asks the server, so the test waits up to ten
        // seconds for the callback.
        Screens.idleUntil(() -> result[0] != null, 10_000);
        assertEquals(false, result[0]);
        // A failed refresh leaves the stored refresh token as it was.
        assertEquals("refresh-unknown", utility.getRefreshToken());
    }
}
