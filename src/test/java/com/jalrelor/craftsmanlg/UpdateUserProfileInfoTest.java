/*
 * Covers UpdateUserProfileInfoActivity for the PAT account. The update button rejects empty fields
 * one at a time without writing to the server. The phone field inserts and removes dashes as keys
 * are typed and deleted. An unauthorized update ends on the sign-in screen with the server account
 * untouched. The test reuses UserProfileTest's sign-in, field and shake helpers.
 */
package com.jalrelor.craftsmanlg;

import static com.jalrelor.craftsmanlg.UserProfileTest.PAT;
import static com.jalrelor.craftsmanlg.UserProfileTest.shaken;
import static com.jalrelor.craftsmanlg.UserProfileTest.text;
import static com.jalrelor.craftsmanlg.UserProfileTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.text.Editable;
import android.widget.EditText;

import com.jalrelor.craftsmanlg.util.Utility;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import java.util.Arrays;

import standin.StandInServer;

/** J30: UpdateUserProfileInfo's field checks, the phone's dashes and the 401 path. */
@RunWith(RobolectricTestRunner.class)
public class UpdateUserProfileInfoTest {
    /**
     * Fields in the order the update button checks them.
     */
    private static final int[] FIELDS = {R.id.et_fname, R.id.et_lname, R.id.et_phone, R.id.et_zip_code};

    @BeforeClass
    public static void server() {
        StandInServer.shared();
    }

    private static Activity open() throws Exception {
        UserProfileTest.signInPat();
        Activity info = Robolectric.buildActivity(UpdateUserProfileInfoActivity.class).setup().get();
        // The fields load from the server, so the screen is ready only once the first name shows.
        Screens.idleUntil(() -> !text(info, R.id.et_fname).isEmpty(), 5000);
        return info;
    }

    @Test
    public void fieldsCheckedInOrderAndPhoneGetsDashes() throws Exception {
        Activity info = open();
        String before = StandInServer.account(PAT);
        // All four fields are emptied, so the first click fails on the first name.
        for (int id : FIELDS) type(info, id, "");
        for (int i = 0; i < FIELDS.length; i++) {
            Screens.click(info, R.string.lbl_update);
            Boolean[] expected = {false, false, false, false};
            expected[i] = true;
            assertEquals(Arrays.asList(expected), shaken(info, FIELDS));
            type(info, FIELDS[i], "x");
        }
        // A condition that never holds just runs the looper for 200 ms, giving any stray request
        // time to arrive before the account is compared.
        Screens.idleUntil(() -> false, 200);
        assertEquals(before, StandInServer.account(PAT));

        EditText phone = info.findViewById(R.id.et_phone);
        phone.setText("");
        for (char c : "5551234567".toCharArray()) phone.append(String.valueOf(c));
        assertEquals("555-123-4567", phone.getText().toString());
        Editable typed = phone.getText();
        // Deleting back to four characters keeps the typed dash. Deleting that dash leaves "555",
        // with no dash added back.
        typed.delete(4, typed.length());
        assertEquals("555-", typed.toString());
        typed.delete(typed.length() - 1, typed.length());
        assertEquals("555", typed.toString());
    }

    @Test
    public void unauthorizedRefreshesOnceThenLogsOut() throws Exception {
        Activity info = open();
        Utility utility = new Utility(info);
        String token = utility.getToken(), before = StandInServer.account(PAT);
        // An unknown session id makes the update unauthorized. The token still changes, so a
        // refresh was tried before logging out.
        utility.setSessionId("session-ended");
        type(info, R.id.et_lname, "Stoner");
        Screens.click(info, R.string.lbl_update);
        assertEquals(SSOActivity.class, Screens.follow(info, 10_000).getClass());
        assertNotEquals(token, utility.getToken());
        assertEquals(false, utility.isLogin());
        assertEquals(before, StandInServer.account(PAT));
    }
}
