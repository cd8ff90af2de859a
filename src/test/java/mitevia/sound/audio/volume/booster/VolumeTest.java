/*
 * Robolectric tests of how the knob, the boost slider, the three preset buttons and the
 * notification's actions set the music stream volume and the global loudness enhancer, and how
 * each change shows on the others. Helpers read the state back: the stream volume, the enhancer's
 * gain and on-state, which buttons show their on drawable, the knob's private angle and the
 * slider's progress. After any step that starts services, runServices must be called, since
 * Robolectric only records service starts.
 */
package mitevia.sound.audio.volume.booster;

import static mitevia.sound.audio.volume.booster.Launch.app;
import static mitevia.sound.audio.volume.booster.Launch.notification;
import static mitevia.sound.audio.volume.booster.Launch.notificationText;
import static mitevia.sound.audio.volume.booster.Launch.open;
import static mitevia.sound.audio.volume.booster.Launch.runServices;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VolumeTest {

    private static int streamVolume(Context context) {
        return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    private static void assertBoost(int gain, boolean enabled) {
        assertEquals(gain, (int) VolumeBoosterService.enhancer.getTargetGain());
        assertEquals(enabled, VolumeBoosterService.enhancer.getEnabled());
    }

    /** Which of the Mute, Normal and Boost buttons are lit, as "mnb" with capitals for lit ones. */
    private static String lit(MainActivity activity) {
        return lit(activity, R.id.muteImageView, R.drawable.mute_button_on, "m")
                + lit(activity, R.id.normalImageView, R.drawable.normal_button_on, "n")
                + lit(activity, R.id.boostImageView, R.drawable.boost_button_on, "b");
    }

    private static String lit(MainActivity activity, int id, int on, String name) {
        ImageView button = activity.findViewById(id);
        // Robolectric's drawable shadow records the resource that the drawable was made from; any
        // other drawable, including the off one, counts as unlit.
        return shadowOf(button.getDrawable()).getCreatedFromResId() == on ? name.toUpperCase() : name;
    }

    private static float knob(MainActivity activity) {
        // Read by reflection, so the view must keep a float field named angle; the tests expect it
        // to run from -135 at silence to 135 at full volume.
        return ReflectionHelpers.getField(activity.findViewById(R.id.potentiometerView), "angle");
    }

    private static int slider(MainActivity activity) {
        return ((SeekBar) activity.findViewById(R.id.boostSeekBar)).getProgress();
    }

    /** A touch at the given angle around the knob's centre. */
    private static void touch(View knob, int action, int degrees) {
        long time = SystemClock.uptimeMillis();
        // The point lies a third of the width from the centre; since screen y grows downward, 0
        // degrees is to the right and 90 is straight below.
        float r = knob.getWidth() / 3f;
        double rad = Math.toRadians(degrees);
        float x = knob.getWidth() / 2f + r * (float) Math.cos(rad);
        float y = knob.getHeight() / 2f + r * (float) Math.sin(rad);
        knob.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    /** A drag around the knob's centre, from one angle to another in 1-degree moves. */
    private static void drag(View knob, int from, int to) {
        // The loop stops before reaching to, so drag(10, 170) sends DOWN at 10 and MOVEs up to
        // 169, and never sends an UP.
        for (int degrees = from; degrees != to; degrees += Integer.signum(to - from)) {
            touch(knob, degrees == from ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, degrees);
        }
    }

    @Test
    public void knobSetsTheMusicVolumeWithinItsRange() {
        MainActivity activity = open().get();
        // Normal sets the volume to 12 and the boost to 0 before the drag.
        activity.findViewById(R.id.normalImageView).performClick();
        View knob = activity.findViewById(R.id.potentiometerView);

        drag(knob, 10, 170);
        // The drag goes past the knob's end, and the angle stays clamped at 135 within a 1-degree
        // tolerance.
        assertEquals(135f, knob(activity), 1f);
        // A finger that stays put does not turn the knob.
        touch(knob, MotionEvent.ACTION_MOVE, 169);
        assertEquals(135f, knob(activity), 1f);
        // A full turn gives 15, the top of the stream's range here; with the boost still 0 from
        // Normal, this matches no preset (Boost is 15 with boost 100), so nothing is lit.
        assertEquals(15, streamVolume(activity));
        assertEquals("mnb", lit(activity));

        drag(knob, 170, 10);
        assertEquals(-135f, knob(activity), 1f);
        assertEquals(0, streamVolume(activity));
    }

    @Test
    public void sliderSetsAndStoresTheBoost() {
        MainActivity activity = open().get();
        SeekBar slider = activity.findViewById(R.id.boostSeekBar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(slider).getOnSeekBarChangeListener();
        // Calls the listener the way a user's drag does: start, a change with fromUser true, then
        // stop; 40 gives a gain of 40 * 2000 / 100 = 800.
        listener.onStartTrackingTouch(slider);
        slider.setProgress(40);
        listener.onProgressChanged(slider, 40, true);
        listener.onStopTrackingTouch(slider);
        runServices();

        assertBoost(800, true);
        assertEquals(40, app().getSharedPreferences("VATVol", 0).getInt("boost", 0));
        assertEquals("Boost: 40%", notificationText());
    }

    @Test
    public void presetsSetVolumeBoostKnobSliderAndButtons() {
        MainActivity activity = open().get();
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Each row holds the button, stream volume, enhancer gain, enhancer on, slider progress,
        // lit buttons and notification text.
        Object[][] presets = {
                {R.id.boostImageView, 15, 2000, true, 100, "mnB", "Boost: 100%"},
                {R.id.normalImageView, 12, 0, false, 0, "mNb", "Boost: OFF"},
                {R.id.muteImageView, 0, 0, false, 0, "Mnb", "Boost: OFF"},
        };
        for (Object[] preset : presets) {
            // Reset so that each click's 10 ms vibration is measured on its own.
            shadowOf(vibrator).reset();
            activity.findViewById((int) preset[0]).performClick();
            runServices();

            assertEquals(preset[1], streamVolume(activity));
            assertBoost((int) preset[2], (boolean) preset[3]);
            assertEquals(preset[4], slider(activity));
            // The expected angle is volume / 15 * 270 - 135: 15 gives 135, 12 gives 81 and 0 gives
            // -135.
            assertEquals((int) preset[1] / 15f * 270 - 135, knob(activity), 0.5f);
            assertEquals(preset[5], lit(activity));
            assertEquals(preset[6], notificationText());
            assertEquals(10, shadowOf(vibrator).getMilliseconds());
        }
    }

    @Test
    public void resumeShowsTheRealVolumeAndTheMatchingPreset() {
        ActivityController<MainActivity> controller = open();
        MainActivity activity = controller.get();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        // The volume is changed outside the app, and pause and resume make the screen read it
        // again. For 12 the expected angle is 800 / 3.7 - 135 ≈ 81.2, which lights Normal; for 6
        // it is 400 / 3.7 - 135 ≈ -26.9, which matches no preset.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 12, 0);
        controller.pause().resume();
        assertEquals(800 / 3.7f - 135, knob(activity), 0.01f);
        assertEquals("mNb", lit(activity));

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        controller.pause().resume();
        assertEquals(400 / 3.7f - 135, knob(activity), 0.01f);
        assertEquals("mnb", lit(activity));
    }

    @Test
    public void notificationPresetsReachTheSoundAndTheOpenScreen() throws Exception {
        MainActivity activity = open().get();
        String[] texts = {"Boost: OFF", "Boost: OFF", "Boost: 100%"};
        int[] volumes = {0, 12, 15};
        String[] buttons = {"Mnb", "mNb", "mnB"};
        // Runs Boost, Normal, then Mute, using the action order that AppTest checks; the open
        // screen must follow without being reopened.
        for (int i = 2; i >= 0; i--) {
            // The phone's actions, and for Mute the watch's
            if (i > 0) {
                notification().actions[i].actionIntent.send();
            } else {
                // The watch's action list is expected to hold Mute at index 0.
                new NotificationCompat.WearableExtender(notification()).getActions().get(0).actionIntent.send();
            }
            runServices();

            assertEquals(volumes[i], streamVolume(app()));
            assertBoost(i == 2 ? 2000 : 0, i == 2);
            assertEquals(texts[i], notificationText());
            assertEquals(i == 2 ? 100 : 0, slider(activity));
            assertEquals(buttons[i], lit(activity));
        }
    }

    @Test
    public void startAndStopCommandsSwitchTheBoost() {
        MainActivity activity = open().get();

        // START stores a boost of 100, giving a gain of 100 * 2000 / 100 = 2000; STOP stores 0,
        // which turns the enhancer off.
        NotificationService.start(app(), NotificationService.ACTION_START);
        runServices();
        assertEquals(100, app().getSharedPreferences("VATVol", 0).getInt("boost", 0));
        assertBoost(2000, true);
        assertEquals("Boost: 100%", notificationText());
        assertEquals(100, slider(activity));
        assertEquals("mnB", lit(activity));

        NotificationService.start(app(), NotificationService.ACTION_STOP);
        runServices();
        assertEquals(0, app().getSharedPreferences("VATVol", 0).getInt("boost", 0));
        assertBoost(0, false);
        assertEquals("Boost: OFF", notificationText());
        assertEquals(0, slider(activity));
    }
}
