/*
 * Opens the pre-start checklist once for each of its three closing buttons, checks that the title
 * and the item text are shown, clicks the button by its label, and expects the activity to be
 * finishing.
 */
package com.jalrelor.craftsmanlg;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J28: the checklist is shown; back, shield and "got it" each close it. */
@RunWith(RobolectricTestRunner.class)
public class PreStartChecklistTest {
    @Test
    public void shownAndEachButtonCloses() {
        // Each pass builds a new activity, because a click finishes the one before it and a
        // finished screen cannot be reused.
        for (int label : new int[]{R.string.lbl_back, R.string.lbl_close, R.string.lbl_got_it}) {
            Activity screen = Robolectric.buildActivity(PreStartChecklist.class).setup().get();
            View root = screen.getWindow().getDecorView();
            assertTrue(Screens.texts(root).contains("PRE-START CHECKLIST"));
            assertTrue(Screens.texts(root).contains(screen.getString(R.string.prestart_items)));
            assertTrue(Screens.click(root, screen.getString(label)));
            assertTrue(screen.isFinishing());
        }
    }
}
