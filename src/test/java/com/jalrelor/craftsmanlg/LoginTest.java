package com.jalrelor.craftsmanlg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.jalrelor.craftsmanlg.model.Response;
import com.jalrelor.craftsmanlg.realm.Device;
import com.jalrelor.craftsmanlg.realm.RealmOperations;
import com.jalrelor.craftsmanlg.util.LoginUtility;
import com.jalrelor.craftsmanlg.util.Utility;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

/** J5: email sign-in through LoginActivity against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Built on the application and not an activity, so the one instance serves every step of a
     * test, whichever screens are open.
     */
    private final Utility utility = new Utility(RuntimeEnvironment.getApplication());

    @BeforeClass
    public static void server() {
        StandInServer.shared();
    }

    /**
     * Calls onLoginClick with a null View because the handler is invoked directly, not from a real
     * click. The activity is returned so callers can follow its next screen or read its texts.
     */
    static Activity login(String email, String password) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("origin", "");
        Activity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        ((LoginActivity) login).onLoginClick(null);
        return login;
    }

    static boolean shows(Activity activity, String text) {
        // True only when some text on the window equals the given text exactly, since this is a
        // contains check on the list of texts.
        return Screens.texts(activity.getWindow().getDecorView()).contains(text);
    }

    @Test
    public void activeAccountLandsOnDashboardWithItsDevices() {
        Activity login = login("ann.active@mail.example", "GreenLawn#2024");
        assertEquals(DashboardActivity.class, Screens.follow(login, 10_000).getClass());
        List<String> serials = new ArrayList<>();
        for (Device d : new RealmOperations().getAllDevices()) serials.add(d.getSerialNumber());
        // Exactly two devices must be stored, and the next line checks that both expected serials
        // are among them.
        assertEquals(2, serials.size());
        assertTrue(serials.contains("1A245B30001") && serials.contains("1B245B30002"));
        assertTrue(utility.isLogin() && utility.getAccountStatus() && utility.getHasDevice());
        assertFalse(utility.isTestAccount());
    }

    @Test
    public void demoAddressSetsTheTestAccountFlag() {
        // The address is typed in mixed case and still sets the test-account flag.
        Activity login = login("Demo.Account@mail.example", "DemoMower#2024");
        assertEquals(DashboardActivity.class, Screens.follow(login, 10_000).getClass());
        assertTrue(utility.isTestAccount());
    }

    @Test
    public void wrongPasswordAndPendingAccountStayOnSignIn() {
        Activity login = login("ann.active@mail.example", "wrong-password");
        // A wrong password must put "Unauthorized" on the sign-in screen within 10 000 ms.
        Screens.idleUntil(() -> shows(login, "Unauthorized"), 10_000);
        assertTrue(shows(login, "Unauthorized"));

        Activity pending = login("cara.pending@mail.example", "Verify#2024x");
        Screens.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10_000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A pending account gets the verify-email dialog. It starts no screen and leaves isLogin
        // false.
        assertEquals(pending.getString(R.string.login_verify_email_title), shadowOf(dialog).getTitle().toString());
        assertNull(Screens.next(pending));
        assertFalse(utility.isLogin());
    }

    @Test
    public void resetPasswordShowsItsDialogAndOfflineOnlyWarns() {
        // Signing in with empty fields is only a way to get a LoginActivity on screen. The email
        // is typed afterwards, before the reset is requested.
        Activity login = login("", "");
        ((EditText) login.findViewById(R.id.et_email)).setText("ben.nodevice@mail.example");
        ((LoginActivity) login).onResetPasswordClick(null);
        Screens.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10_000);
        assertEquals(login.getString(R.string.reset_password_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline for the sign-in that follows.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity offline = login("ann.active@mail.example", "GreenLawn#2024");
        assertTrue(shows(offline, offline.getString(R.string.no_internet)));
        // Waits 300 ms with a condition that is never true, so any queued start would have
        // happened before the null check.
        Screens.idleUntil(() -> false, 300);
        assertNull(Screens.next(offline));
    }

    @Test
    public void loginRepliesAreParsed() throws Exception {
        LoginUtility parser = new LoginUtility();
        Response r = parser.getLoginResponse(new JSONObject(StandInServer.authenticateReply("ann.active@mail.example", "GreenLawn#2024")));
        assertEquals("Active", r.getUser().getStatus());
        assertEquals("ann.active@mail.example", r.getUser().getEmail());
        assertTrue(r.getUser().getAuthToken().length() > 0 && r.getUser().getRefreshToken().length() > 0
                && r.getUser().getSessionId().length() > 0);
        // An empty JSON object still parses to a user, and that user's status is the empty string,
        // not null.
        assertEquals("", parser.getLoginResponse(new JSONObject("{}")).getUser().getStatus());
        // The token reply is read from the snake-case keys access_token and refresh_token.
        Response t = parser.getAccessTokenResponse(new JSONObject("{\"access_token\":\"a1\",\"refresh_token\":\"r1\"}"));
        assertEquals("a1", t.getAccessToken());
        assertEquals("r1", t.getRefreshToken());
    }

    @Test
    public void revokedTokensEndInAnErrorNotARequestLoop() throws Exception {
        int held = Screens.serverTokens(Map::size);
        Activity login = login("ann.active@mail.example", "GreenLawn#2024");
        // The new session's auth and refresh tokens are revoked before the app exchanges the auth token.
        Screens.awaitTokens(held + 2);
        Screens.serverTokens(t -> t.values().removeIf(v -> v[1].equals("ann.active@mail.example")));
        // The sign-in must end in a dialog whose text contains "(401)" and start no screen.
        Screens.idleUntil(() -> Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("(401)"), 10_000);
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("(401)"));
        assertNull(Screens.next(login));
    }
}
