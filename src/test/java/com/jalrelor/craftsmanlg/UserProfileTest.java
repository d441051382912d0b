/*
 * Tests the profile menu's personal-info screen and logout on the shared StandInServer. It also
 * holds helpers that other test classes import: the PAT account, its current server record,
 * EditText reading and typing, and a shake check. The info test compares the loaded fields to the
 * server record, changes the first name and zip, and checks the server copy after the screen
 * closes. The logout test checks the screen that opens and the cleared local state.
 */
package com.jalrelor.craftsmanlg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.jalrelor.craftsmanlg.realm.RealmOperations;
import com.jalrelor.craftsmanlg.util.Utility;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/** J30: the profile menu's personal info (loaded from the server, updated on it) and logout. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {
    /**
     * Account shared with UpdateUserProfileInfoTest, which imports it along with the helpers
     * below.
     */
    static final String PAT = "pat.password@mail.example";

    @BeforeClass
    public static void server() {
        StandInServer.shared();
    }

    /** Signs pat in with the password the server holds now (ChangePasswordTest changes it). */
    static void signInPat() throws Exception {
        Screens.ssoSignIn(PAT, account().getString("password"));
    }

    static JSONObject account() throws Exception {
        // Parses the account JSON the server holds for PAT at the moment of the call.
        return new JSONObject(StandInServer.account(PAT));
    }

    static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Which of the fields the last click set shaking (an animator moving them sideways); lets the shakes end. */
    static List<Boolean> shaken(Activity a, int... ids) {
        List<Boolean> out = new ArrayList<>();
        // Each field's shake state is read before idling, since the idle lets the animators
        // finish.
        for (int id : ids) out.add(Screens.shaken(a.findViewById(id)));
        // 600 ms lets the shakes end, so the next click starts from still fields.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return out;
    }

    @Test
    public void personalInfoLoadsAndUpdateReachesServer() throws Exception {
        signInPat();
        Activity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        profile.findViewById(R.id.btn_update_info).performClick();
        Activity info = Screens.follow(profile, 1000);
        Screens.idleUntil(() -> !text(info, R.id.et_fname).isEmpty(), 5000);
        JSONObject before = account();
        assertEquals(Arrays.asList(before.getString("firstName"), before.getString("lastName"), before.getString("phone"),
                before.getString("zipcode")), Arrays.asList(text(info, R.id.et_fname), text(info, R.id.et_lname),
                text(info, R.id.et_phone), text(info, R.id.et_zip_code)));

        // Switching between two names makes sure the update always changes the first name,
        // whatever an earlier test left on the shared server.
        String name = before.getString("firstName").equals("Patricia") ? "Pat" : "Patricia";
        type(info, R.id.et_fname, name);
        type(info, R.id.et_zip_code, "98104");
        Screens.click(info, R.string.lbl_update);
        // Waits up to five seconds for the new zip on the server, then runs the looper 400 ms so
        // the screen can close.
        Screens.idleUntil(() -> StandInServer.account(PAT).contains("98104"), 5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(true, info.isFinishing());
        JSONObject after = account();
        // The last name stays as before, showing that only the edited fields changed.
        assertEquals(Arrays.asList(name, before.getString("lastName"), "98104"),
                Arrays.asList(after.getString("firstName"), after.getString("lastName"), after.getString("zipcode")));
    }

    @Test
    public void logoutClearsTheStoreAndOpensSignIn() throws Exception {
        Screens.ssoSignIn("ann.active@mail.example", "GreenLawn#2024");
        Activity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        profile.findViewById(R.id.btn_logout).performClick();
        assertEquals(SSOActivity.class, Screens.follow(profile, 1000).getClass());
        assertEquals(false, new Utility(profile).isLogin());
        // Logout also clears the device records from the Realm store.
        assertEquals(0, new RealmOperations().getAllDevices().size());
    }
}
