/*
 * Tests the greetings email check and the sign-up form under Robolectric against StandInServer.
 * Greetings looks each email up, sends known ones to sign-in and unknown ones to sign-up, and
 * passes the email on. Sign-up runs its checks in a fixed order; each failure shakes one field,
 * some also show a titled dialog, and none starts a screen. await polls for a started intent, and
 * settle idles between attempts.
 */
package com.jalrelor.craftsmanlg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.jalrelor.craftsmanlg.util.UserSearchUtility;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import standin.StandInServer;

/** J6 Greetings and J7 sign-up against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GreetingsSignupTest {
    @BeforeClass
    public static void server() {
        StandInServer.shared();
    }

    /** Waits for from to start an activity; its intent. */
    static Intent await(Activity from) {
        // The one-element array lets the lambda hand back the intent it found, since a lambda
        // cannot assign a local. The wait allows up to ten seconds for the server round trip.
        Intent[] next = new Intent[1];
        Screens.idleUntil(() -> (next[0] = Screens.next(from)) != null, 10_000);
        return next[0];
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Lets the animations started so far end. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void greetingsSendsKnownEmailsToSignInAndOthersToSignUp() throws Exception {
        GreetingsActivity greetings = Robolectric.buildActivity(GreetingsActivity.class).setup().get();
        // Each case pairs an email with the screen it must lead to: three emails the server knows
        // go to sign-in, and a new one goes to sign-up.
        String[][] cases = {{"ann.active@mail.example", ".SSOActivity"}, {"cara.pending@mail.example", ".SSOActivity"},
                {"dan.profile@mail.example", ".SSOActivity"}, {"someone.new@mail.example", ".SignupActivity"}};
        for (String[] c : cases) {
            type(greetings, R.id.et_email, c[0]);
            // The same activity is reused with a null view, so each case's intent is read before
            // the next email is typed.
            greetings.onContinue(null);
            Intent next = await(greetings);
            // The email is the assertion message, so a failing case names itself.
            assertEquals(c[0], c[1], next.getComponent().getShortClassName());
            assertEquals(c[0], next.getStringExtra("intent_email"));
        }
        // A reply whose responseStatus is empty gives code 0.
        assertEquals(0, new UserSearchUtility().getSearchResponse(new JSONObject("{\"responseStatus\":{}}")).getCode());

        // An email with no at sign only shakes the field; 300 ms later still nothing has started.
        type(greetings, R.id.et_email, "ann.active.mail.example");
        greetings.onContinue(null);
        assertTrue(Screens.shaken(greetings.findViewById(R.id.et_email)));
        Screens.idleUntil(() -> false, 300);
        assertNull(Screens.next(greetings));
    }

    @Test
    public void signUpMakesAPendingAccountAndGoesToSignIn() {
        // The email arrives as intent_email, as if from greetings, so only the passwords are
        // typed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignupActivity.class)
                .putExtra("intent_email", "new.mower@mail.example");
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, intent).setup().get();
        type(signup, R.id.et_password, "Seedling#2024");
        type(signup, R.id.et_confirm_password, "Seedling#2024");
        signup.findViewById(R.id.btn_next).performClick();
        Intent next = await(signup);
        assertEquals(".SSOActivity", next.getComponent().getShortClassName());
        assertEquals("origin_signup", next.getStringExtra("origin"));
        assertEquals("new.mower@mail.example", next.getStringExtra("intent_email"));
        // The new account is left pending verification, and the user is sent to sign-in marked
        // with origin_signup.
        assertTrue(StandInServer.account("new.mower@mail.example").contains("\"status\":\"AccountVerificationPending\""));
    }

    @Test
    public void signUpChecksRunInOrder() {
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        View next = signup.findViewById(R.id.btn_next);
        // First check: an email with no domain fails before anything else. It shakes only the
        // email and shows no dialog, even though the password is also short.
        type(signup, R.id.et_email, "ben.nodevice");
        type(signup, R.id.et_password, "short");
        next.performClick();
        assertTrue(Screens.shaken(signup.findViewById(R.id.et_email)));
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Second check: with a valid email, the failure moves to the password and the
        // invalid-password dialog appears.
        type(signup, R.id.et_email, "ben.nodevice@mail.example");
        next.performClick();
        assertEquals(signup.getString(R.string.password_invalid_title), title());
        assertTrue(Screens.shaken(signup.findViewById(R.id.et_password)));
        settle();

        // Third check: a good password with a different confirmation shakes only the confirmation
        // and shows the mismatch dialog.
        type(signup, R.id.et_password, "FreshCut#2024");
        type(signup, R.id.et_confirm_password, "short");
        next.performClick();
        assertEquals(signup.getString(R.string.password_mismatch_title), title());
        assertTrue(Screens.shaken(signup.findViewById(R.id.et_confirm_password)) && !Screens.shaken(signup.findViewById(R.id.et_password)));
        settle();

        // A confirmation one character off still fails, shakes the password field and starts
        // nothing.
        type(signup, R.id.et_confirm_password, "FreshCut#2025");
        next.performClick();
        assertTrue(Screens.shaken(signup.findViewById(R.id.et_password)));
        settle();
        assertNull(Screens.next(signup));

        // With every check passed, the server's reply for this email must show the generic error
        // and start nothing.
        type(signup, R.id.et_confirm_password, "FreshCut#2024");
        next.performClick();
        Screens.idleUntil(() -> LoginTest.shows(signup, "An error has occurred."), 10_000);
        assertTrue(LoginTest.shows(signup, "An error has occurred."));
        assertNull(Screens.next(signup));
    }

    private static String title() {
        // Title of the most recently shown alert dialog.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }
}
