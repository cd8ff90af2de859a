package mitevia.sound.audio.volume.booster;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.audiofx.LoudnessEnhancer;
import android.os.IBinder;

public class VolumeBoosterService extends Service {

    /**
     * The extra gain, in millibels, that a boost of 100% gives.
     */
    private static final int MAX_GAIN = 2000;

    /**
     * One enhancer on the global output (audio session 0) serves the whole app.
     */
    static LoudnessEnhancer enhancer = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // NotificationService stores the boost before it starts this service.
        init(this);
        return Service.START_STICKY;
    }

    /**
     * Applies the stored boost; the enhancer is made on first use.
     */
    public static void init(Context context) {
        applyBoost(getSettings(context).getInt("boost", 0));
    }

    /**
     * @param volume 0 - 100, percent of the music stream's maximum
     * @param boost  0 - 100, percent of MAX_GAIN
     */
    public static void setVolume(int volume, int boost, Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume * max / 100, 0);

        // Others read the boost back from the settings, so it is committed before this returns.
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putInt("boost", boost);
        editor.commit();

        applyBoost(boost);
    }

    private static void applyBoost(int boost) {
        if (null == enhancer) {
            enhancer = new LoudnessEnhancer(0);
        }
        enhancer.setTargetGain(boost * MAX_GAIN / 100);
        enhancer.setEnabled(boost > 0);
    }

    private static SharedPreferences getSettings(Context context) {
        return context.getSharedPreferences("VATVol", MODE_PRIVATE);
    }
}
