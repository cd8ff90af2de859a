/*
 * Robolectric tests of the rate prompt that the first Back press on the main screen shows, driven
 * through the dialog's three answers. firstBack opens it and checks that the screen stays open and
 * the other-app button is hidden.
 */
package mitevia.sound.audio.volume.booster;

import static mitevia.sound.audio.volume.booster.Launch.app;
import static mitevia.sound.audio.volume.booster.Launch.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RateTest {

    private Dialog firstBack(MainActivity activity) {
        activity.onBackPressed();
        // The first Back shows the prompt instead of closing, so the activity must not be
        // finishing yet.
        assertFalse(activity.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.findViewById(R.id.another_cool_app_btn).getVisibility());
        return dialog;
    }

    @Test
    public void iLoveItOpensTheStoreAndNeverAsksAgain() {
        Dialog dialog = firstBack(open().get());
        dialog.findViewById(R.id.i_love_it).performClick();

        // With a store present, the tap starts an ACTION_VIEW for the market URI and dismisses the
        // dialog; on a later opening, Back closes at once because no prompt is shown again.
        Intent store = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=mitevia.sound.audio.volume.booster", store.getDataString());
        assertFalse(dialog.isShowing());

        MainActivity next = open().get();
        next.onBackPressed();
        assertTrue(next.isFinishing());
    }

    @Test
    public void iLoveItWithNoStoreClosesTheDialog() {
        // Nothing resolves the market intent here, and the dialog must still close rather than
        // stay up.
        shadowOf(app()).checkActivities(true);
        Dialog dialog = firstBack(open().get());
        dialog.findViewById(R.id.i_love_it).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void maybeLaterDismissesAndTheNextBackCloses() {
        MainActivity activity = open().get();
        Dialog dialog = firstBack(activity);
        dialog.findViewById(R.id.maybe_later).performClick();
        assertFalse(dialog.isShowing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // The default false lets an absent key pass too; the check only rules out Maybe later
        // storing true.
        assertFalse(app().getSharedPreferences("apprater", 0).getBoolean("dontshowagain", false));
    }
}
