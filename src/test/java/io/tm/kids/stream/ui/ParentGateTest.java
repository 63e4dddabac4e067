/*
 * Drives the parent password gate that the lock button opens on the main and time-over screens.
 * The helper type opens the gate, reads the multiplication question from the hint when asked for
 * the answer, presses the digit keys and submits. The tests check that the right product opens
 * settings, and that a partial or wrong entry shows a toast and starts nothing. They also check
 * that the gate's fragment copes with a visibility hint before it has a view. Passing the gate on
 * the time-over screen lifts the limit and returns to main.
 */
package io.tm.kids.stream.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import io.tm.kids.stream.R;
import io.tm.kids.stream.TestSupport;
import io.tm.kids.stream.common.SPController;
import io.tm.kids.stream.common.Util;
import io.tm.kids.stream.data.HistoryItem;
import io.tm.kids.stream.ui.fragment.ParentPasswordFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ParentGateTest extends TestSupport {
    /**
     * Indexed by digit, so the character c maps to KEYS[c - '0']; only the characters 0 to 9 are
     * valid here.
     */
    private static final int[] KEYS = {R.id.button_pw_0, R.id.button_pw_1, R.id.button_pw_2, R.id.button_pw_3, R.id.button_pw_4,
            R.id.button_pw_5, R.id.button_pw_6, R.id.button_pw_7, R.id.button_pw_8, R.id.button_pw_9};

    /**
     * Opens the gate with the lock button and types the digits; "answer" types the right product.
     */
    private void type(Activity activity, String digits) throws Exception {
        activity.findViewById(R.id.button_lock).performClick();
        // One looper pass lets the gate expand before its visibility is checked.
        waitFor(() -> true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.expand_parent_password).getVisibility());
        if (digits.equals("answer")) {
            // The hint is split on spaces, and words 0 and 2 are the factors; a hint whose first
            // word is 3 and third is 4 makes the typed answer 12.
            String[] question = ((TextView) activity.findViewById(R.id.text_password_hint)).getText().toString().split(" ");
            digits = "" + Integer.parseInt(question[0]) * Integer.parseInt(question[2]);
        }
        for (char c : digits.toCharArray()) activity.findViewById(KEYS[c - '0']).performClick();
        activity.findViewById(R.id.button_submit).performClick();
    }

    @Test
    public void rightAnswerOpensSettings() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        type(main, "answer");

        next(main, SettingsActivity.class);
    }

    @Test
    public void gateToldBeforeItsViewExistsWaits() {
        // Setting the hint on a fragment that was never attached must not throw; the test passes
        // as long as nothing does.
        new ParentPasswordFragment().setUserVisibleHint(true);
    }

    @Test
    public void halfFilledOrWrongAnswerIsRefused() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // A single digit gets the guide toast as an incomplete entry. After backspace, 11 gets the
        // not-correct toast, so it counts as a complete entry, and no screen is started.
        type(main, "1");
        assertEquals(main.getString(R.string.guide_parent_password), ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.button_backspace).performClick();
        main.findViewById(R.id.button_pw_1).performClick();
        main.findViewById(R.id.button_pw_1).performClick();
        main.findViewById(R.id.button_submit).performClick();
        assertEquals(main.getString(R.string.guide_parent_password_no_correct), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void timeOverIsReleasedThroughTheGate() throws Exception {
        SPController sp = app().getSPController();
        // Today's view time equals limit 1, so the time-over screen opens with the limit in force.
        sp.setTimeLimitSettings(1);
        app().getDBController().insertOrUpdateHistoryItem(
                new HistoryItem(Util.getDateDefaultString(System.currentTimeMillis())).setViewTime(SPController.TIME_LIMITS[1]));
        TimeOverActivity timeOver = Robolectric.buildActivity(TimeOverActivity.class).setup().get();
        assertTrue(sp.isTimeOver());

        timeOver.onBackPressed();
        // Back leaves the screen open; only the right answer releases the limit, finishes this
        // screen and starts main.
        assertFalse(timeOver.isFinishing());
        type(timeOver, "answer");

        assertFalse(sp.isTimeOver());
        assertTrue(timeOver.isFinishing());
        next(timeOver, MainActivity.class);
    }
}
