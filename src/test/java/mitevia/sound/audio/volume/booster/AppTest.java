/*
 * Robolectric tests of the app's screen-level behaviour, each starting it through Launch.open(),
 * which builds StartActivity, follows it to MainActivity and runs any services that were started.
 * They check the full-screen window and its controls, the posted notification and how the stored
 * boost reaches it, the notification's tap target, the headset hint dialog and the play button.
 * Started activities are read back from the application's shadow one at a time, so each
 * getNextStartedActivity call takes the next recorded intent in start order.
 */
package mitevia.sound.audio.volume.booster;

import static mitevia.sound.audio.volume.booster.Launch.app;
import static mitevia.sound.audio.volume.booster.Launch.notification;
import static mitevia.sound.audio.volume.booster.Launch.notificationText;
import static mitevia.sound.audio.volume.booster.Launch.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void openShowsTheFullScreenAndPostsTheNotification() {
        MainActivity activity = open().get();

        // FLAG_FULLSCREEN is one bit of the window's flags, so the masked value is non-zero
        // exactly when that bit is set.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        for (int id : new int[] {R.id.potentiometerView, R.id.boostSeekBar, R.id.muteImageView,
                R.id.normalImageView, R.id.boostImageView, R.id.playButton}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        // No boost is stored yet, so the text reads OFF; the action order fixed below is what
        // VolumeTest relies on when it sends Normal at index 1 and Boost at index 2.
        assertEquals("Boost: OFF", notificationText());
        Notification.Action[] actions = notification().actions;
        assertEquals(3, actions.length);
        assertEquals("MUTE", actions[0].title);
        assertEquals("NORMAL", actions[1].title);
        assertEquals("BOOST", actions[2].title);

        // The stored boost reaches the sound and the notification on the next open
        app().getSharedPreferences("VATVol", 0).edit().putInt("boost", 40).commit();
        // Reopening runs the started services again, and they apply the stored 40, which
        // VolumeBoosterService scales as 40 * 2000 / 100 = 800 millibels.
        open();
        assertEquals(800, (int) VolumeBoosterService.enhancer.getTargetGain());
        assertEquals("Boost: 40%", notificationText());
    }

    @Test
    public void tappingTheNotificationOpensTheAppInAFreshTask() throws Exception {
        open();
        notification().contentIntent.send();

        Intent start = shadowOf(app()).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        // Exact equality fails if the pending intent carries any flag besides NEW_TASK and
        // CLEAR_TASK.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, start.getFlags());
        // StartActivity finishes within onCreate, and its start of MainActivity is the next
        // recorded intent.
        StartActivity startActivity = Robolectric.buildActivity(StartActivity.class, start).setup().get();
        assertTrue(startActivity.isFinishing());
        Intent main = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void stopStoresTheHeadsetHintOptOut() {
        open();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        TextView text = popup.findViewById(R.id.textView1);
        assertTrue(text.getText().toString().startsWith("For maximum results"));

        popup.findViewById(R.id.stopItButton).performClick();
        assertFalse(popup.isShowing());
        open();
        // Reopening makes no new dialog, so the latest one is still the dismissed popup.
        assertEquals(popup, ShadowDialog.getLatestDialog());
    }

    @Test
    public void gotItOnlyDismissesAndAHeadsetHidesTheHint() {
        open();
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.gotItButton).performClick();
        assertFalse(popup.isShowing());
        open();
        Dialog again = ShadowDialog.getLatestDialog();
        // Got it stores nothing, so the next open builds and shows a fresh dialog; with a wired
        // headset on, the open after that builds none.
        assertNotEquals(popup, again);
        assertTrue(again.isShowing());

        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        audio.setWiredHeadsetOn(true);
        open();
        assertEquals(again, ShadowDialog.getLatestDialog());
    }

    @Test
    public void playOpensAMusicPlayerOrSaysThereIsNone() {
        MainActivity activity = open().get();
        View play = activity.findViewById(R.id.playButton);
        play.performClick();
        assertEquals("android.intent.action.MUSIC_PLAYER", shadowOf(app()).getNextStartedActivity().getAction());

        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent
        // that nothing resolves, and the app answers that with a toast.
        shadowOf(app()).checkActivities(true);
        play.performClick();
        assertEquals("No music player found", ShadowToast.getTextOfLatestToast());
    }
}
