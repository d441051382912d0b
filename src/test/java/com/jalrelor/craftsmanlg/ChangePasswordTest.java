/*
 * Exercises ChangePasswordActivity against StandInServer for a signed-in account: fill types the
 * three fields and presses update, and each test checks the tokens stored in Utility and the
 * account the server holds. A shake marks the field check that fails, and the account is compared
 * before and after to show whether the server changed it.
 */
package com.jalrelor.craftsmanlg;

import static com.jalrelor.craftsmanlg.UserProfileTest.PAT;
import static com.jalrelor.craftsmanlg.UserProfileTest.account;
import static com.jalrelor.craftsmanlg.UserProfileTest.shaken;
import static com.jalrelor.craftsmanlg.UserProfileTest.text;
import static com.jalrelor.craftsmanlg.UserProfileTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.jalrelor.craftsmanlg.util.Utility;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import cn.pedant.SweetAlert.SweetAlertDialog;
import standin.StandInServer;

/** J30: changing the password - the field checks in order, the PUT, the new tokens, the wrong-password and 401 paths. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
    private static final int CURRENT = R.id.et_current_password, NEW = R.id.et_new_password, CONFIRM = R.id.et_confirm_new_password;

    /**
     * Starts the shared server once for the class, before any activity sends a request.
     */
    @BeforeClass
    public static void server() {
        StandInServer.shared();
    }

    private static Activity open() throws Exception {
        UserProfileTest.signInPat();
        return Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
    }

    private static void fill(Activity a, String current, String next, String confirm) {
        type(a, CURRENT, current);
        type(a, NEW, next);
        type(a, CONFIRM, confirm);
        Screens.click(a, R.string.lbl_update);
    }

    @Test
    public void rightOldPasswordStoresNewTokens() throws Exception {
        UserProfileTest.signInPat();
        Utility utility = new Utility(RuntimeEnvironment.getApplication());
        String password = account().getString("password"), session = utility.getSessionId(), refresh = utility.getRefreshToken();
        // Picks whichever of two passwords differs from the current one, so that a later run on an
        // account already holding NewSecret#2024 still makes a real change.
        String next = password.equals("NewSecret#2024") ? "OldSecret#2024" : "NewSecret#2024";
        Activity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        profile.findViewById(R.id.btn_change_password).performClick();
        Activity change = Screens.follow(profile, 1000);
        fill(change, password, next, next);
        // A new session id shows that the reply's tokens were stored; up to 5 s is allowed for the
        // round trip.
        Screens.idleUntil(() -> !session.equals(utility.getSessionId()), 5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(true, change.isFinishing());
        assertEquals(next, account().getString("password"));
        // The refresh token is replaced too, not just the session.
        assertNotEquals(refresh, utility.getRefreshToken());

        // the server ended the old session: personal info loads only with the stored new one
        Activity info = Robolectric.buildActivity(UpdateUserProfileInfoActivity.class).setup().get();
        Screens.idleUntil(() -> !text(info, R.id.et_fname).isEmpty(), 5000);
        assertEquals(account().getString("firstName"), text(info, R.id.et_fname));
    }

    @Test
    public void checksInOrderThenWrongOldPasswordShowsDialog() throws Exception {
        Activity change = open();
        // Account and session are recorded so that each failing step can show that nothing
        // changed.
        String before = StandInServer.account(PAT), session = new Utility(change).getSessionId();
        fill(change, "", "", "");
        // Empty fields shake only the current password, because the checks stop at the first
        // failure.
        assertEquals(Arrays.asList(true, false, false), shaken(change, CURRENT, NEW, CONFIRM));
        fill(change, "Wrong#2024", "", "");
        assertEquals(Arrays.asList(false, true, false), shaken(change, CURRENT, NEW, CONFIRM));
        fill(change, "Wrong#2024", "Fresh#20245", "");
        assertEquals(Arrays.asList(false, false, true), shaken(change, CURRENT, NEW, CONFIRM));
        fill(change, "Wrong#2024", "Fresh#20245", "Fresh#20246");
        // Mismatched new and confirm fields shake both, while the current field, now filled, stays
        // still.
        assertEquals(Arrays.asList(false, true, true), shaken(change, CURRENT, NEW, CONFIRM));
        assertEquals(before, StandInServer.account(PAT));

        fill(change, "Wrong#2024", "Fresh#20245", "Fresh#20245");
        // The title is checked as well as the type, so that any other SweetAlertDialog shown first
        // does not end the wait.
        Screens.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && change.getString(R.string.unable_to_change_password).equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText()), 5000);
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(change.getString(R.string.unable_to_change_password), dialog.getTitleText());
        assertEquals(change.getString(R.string.verify_password_correct), dialog.getContentText());
        assertEquals(before, StandInServer.account(PAT));
        // A rejected old password leaves the session and the screen as they were.
        assertEquals(session, new Utility(change).getSessionId());
        assertEquals(false, change.isFinishing());
    }

    @Test
    public void unauthorizedRefreshesOnceThenLogsOut() throws Exception {
        Activity change = open();
        Utility utility = new Utility(change);
        String before = StandInServer.account(PAT), token = utility.getToken();
        // An invalid session id is stored so that the PUT is answered with 401, starting the
        // refresh path.
        utility.setSessionId("session-ended");
        String password = account().getString("password");
        fill(change, password, "Fresh#20245", "Fresh#20245");
        // After one refresh the user ends on SSOActivity within 10 s.
        assertEquals(SSOActivity.class, Screens.follow(change, 10_000).getClass());
        // A changed token shows the refresh ran, and isLogin false shows the logout.
        assertNotEquals(token, utility.getToken());
        assertEquals(false, utility.isLogin());
        // The password was never changed.
        assertEquals(before, StandInServer.account(PAT));
    }
}
