/*
 * Walks the first-run agreement screens under Robolectric. The splash leads to the disclosure,
 * agreeing there leads to the initial terms, and agreeing again opens SSOActivity, with each
 * agreement stored as a Utility flag. Other tests check three things: the disclosure's inline link
 * opens nothing, disagreeing only warns, and the privacy rows open a browser. They also check
 * where the welcome, login and sign-up screens lead.
 */
package com.jalrelor.craftsmanlg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.jalrelor.craftsmanlg.util.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** J2 FTC disclosure, J3 initial terms, J8 welcome, J9 terms of use. */
@RunWith(RobolectricTestRunner.class)
public class DisclosureTermsTest {
    /**
     * Built on the application context, so it reads the same stored flags that the activities
     * write.
     */
    private final Utility utility = new Utility(RuntimeEnvironment.getApplication());

    /**
     * The disclosure and both terms screens show their text in tv_content.
     */
    private static String content(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_content)).getText().toString();
    }

    @Test
    public void newUserAgreesThroughDisclosureAndTermsToSignIn() {
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Three seconds of main-looper time are given to the splash before its next screen is
        // followed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Activity ftc = Screens.follow(splash, 1_000);
        assertEquals(FtcDisclosureActivity.class, ftc.getClass());
        assertTrue(content(ftc).contains("Disclosure"));
        // Agreeing must set the stored flag before the next screen is checked.
        Screens.click(ftc, R.string.lbl_agree);
        assertTrue(utility.getFtcStatus());
        Activity terms = Screens.follow(ftc, 1_000);
        assertEquals(InitialTermsOfUseActivity.class, terms.getClass());
        assertTrue(content(terms).contains("Terms of Use"));
        Screens.click(terms, R.string.lbl_agree);
        assertTrue(utility.getTermsStatus());
        assertEquals(".SSOActivity", Screens.next(terms).getComponent().getShortClassName());
    }

    @Test
    public void disclosureLinksAreInertAndDisagreeOnlyWarns() {
        Activity ftc = Robolectric.buildActivity(FtcDisclosureActivity.class).setup().get();
        TextView tv = ftc.findViewById(R.id.tv_content);
        Spanned text = (Spanned) tv.getText();
        // The text must have no URL spans and exactly one clickable span, over the words Privacy
        // Policy, and clicking that span must start no activity.
        assertEquals(0, text.getSpans(0, text.length(), URLSpan.class).length);
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals("Privacy Policy", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(tv);
        assertNull(Screens.next(ftc));

        // Disagreeing shows the disclosure warning, starts nothing and leaves the flag false.
        Screens.click(ftc, R.string.lbl_disagree);
        assertEquals(ftc.getString(R.string.ftc_disclosure_popup_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(Screens.next(ftc));
        assertFalse(utility.getFtcStatus());

        // The separate privacy rows are the ones that open a view intent, one for each policy
        // page.
        ftc.findViewById(R.id.tv_privacy).performClick();
        Intent browser = Screens.next(ftc);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().endsWith("/privacy-policy.html"));
        ftc.findViewById(R.id.tv_privacy_1).performClick();
        assertTrue(Screens.next(ftc).getDataString().endsWith("/california-privacypolicy.html"));

        // The initial terms follow the same rule on disagree: a warning dialog, no next screen and
        // an unset flag.
        Activity terms = Robolectric.buildActivity(InitialTermsOfUseActivity.class).setup().get();
        Screens.click(terms, R.string.lbl_disagree);
        assertEquals(terms.getString(R.string.terms_disagree_popup_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(Screens.next(terms));
        assertFalse(utility.getTermsStatus());
    }

    @Test
    public void welcomeOpensGetStartedOrSignIn() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.btn_get_started).performClick();
        assertEquals(".GetStartedActivity", Screens.next(welcome).getComponent().getShortClassName());
        welcome.findViewById(R.id.btn_already_have_account).performClick();
        assertEquals(".SSOActivity", Screens.next(welcome).getComponent().getShortClassName());
    }

    @Test
    public void signInAndSignUpOpenTheTermsOfUse() {
        Activity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("origin", "")).setup().get();
        login.findViewById(R.id.tv_term_of_use).performClick();
        // From sign-in the terms link opens TermsOfUseActivity, whose text begins with its title.
        // On sign-up the link is found by its string resource.
        Activity terms = Screens.follow(login, 1_000);
        assertEquals(TermsOfUseActivity.class, terms.getClass());
        assertTrue(content(terms).startsWith("Terms of Use"));
        Activity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        Screens.click(signup, R.string.lbl_terms);
        assertEquals(".TermsOfUseActivity", Screens.next(signup).getComponent().getShortClassName());
    }
}
