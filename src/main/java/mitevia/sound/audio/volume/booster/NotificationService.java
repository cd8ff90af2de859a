/*
 * Keeps a notification with mute, normal and boost buttons that shows the current boost, and
 * carries out the actions those buttons and the app send. Each start delivers one action string to
 * onStartCommand. It reads the stored boost from the shared "VATVol" settings, may save a new
 * boost, rebuilds the notification text and applies volume through VolumeBoosterService. It then
 * tells any open screen through the static notificationUpdate callback and stops itself. The
 * notification buttons are PendingIntents back into this same service, so each tap arrives as
 * another onStartCommand.
 */
package mitevia.sound.audio.volume.booster;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

public class NotificationService extends Service {
    /**
     * Matched case-insensitively in onStartCommand; an unknown action does nothing but stop the
     * service.
     */
    public static final String ACTION_INIT = "action_init";
    public static final String ACTION_STOP = "action_stop";
    public static final String ACTION_START = "action_start";
    public static final String ACTION_MUTE = "action_mute";
    public static final String ACTION_NORMAL = "action_normal";
    public static final String ACTION_BOOST = "action_boost";

    private SharedPreferences mySettings = null;
    /**
     * Static and set before every sendNotification call in onStartCommand, which reads it for both
     * the short and the expanded text.
     */
    private static String notifyText = null;

    /**
     * Set by MainActivity on resume and cleared on pause; each use is null-checked because the
     * service can run with no screen open.
     */
    public static NotificationUpdate notificationUpdate = null;
    
    public interface NotificationUpdate {
        abstract public void onNotificationUpdate(int volume);
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        mySettings = getSharedPreferences("VATVol", MODE_PRIVATE);
    }

    private void saveBoost(int boost) {
        // Save boost
        SharedPreferences.Editor editor = mySettings.edit();
        editor.putInt("boost", boost);
        editor.commit();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A sticky restart can deliver a null intent; then only stopSelf runs.
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                // Read before any branch, so the INIT text shows the boost as stored: 40 gives
                // "Boost: 40%" and 0 gives "Boost: OFF".
                int boost = mySettings.getInt("boost", 0);

                if (action.equalsIgnoreCase(ACTION_START)) {
                    // START and STOP store the boost themselves and then start
                    // VolumeBoosterService; in both cases the callback receives 100 as the volume.
                    saveBoost(100);
                    notifyText = "Boost: 100%";
                    sendNotification();
                    // Update slider
                    if (null != notificationUpdate) {
                        notificationUpdate.onNotificationUpdate(100);
                    }

                    Intent volumeService = new Intent(this, VolumeBoosterService.class);
                    startService(volumeService);

                } else if (action.equalsIgnoreCase(ACTION_STOP)) {
                    saveBoost(0);
                    notifyText = "Boost: OFF";
                    sendNotification();
                    // Update slider
                    if (null != notificationUpdate) {
                        notificationUpdate.onNotificationUpdate(100);
                    }

                    Intent volumeService = new Intent(this, VolumeBoosterService.class);
                    startService(volumeService);
                } else if (action.equalsIgnoreCase(ACTION_INIT)) {
                    notifyText = "Boost: " + (boost > 0 ? boost + "%" : "OFF");
                    sendNotification();
                } else if (action.equalsIgnoreCase(ACTION_MUTE)) {
                    notifyText = "Boost: OFF";
                    sendNotification();
                    // The three preset actions use the same volume and boost pairs as
                    // MainActivity's buttons: 0/0, 80/0 and 100/100.
                    VolumeBoosterService.setVolume(0, 0, this);
                    // Update slider
                    if (null != notificationUpdate) {
                        notificationUpdate.onNotificationUpdate(0);
                    }
                } else if (action.equalsIgnoreCase(ACTION_NORMAL)) {
                    notifyText = "Boost: OFF";
                    sendNotification();
                    VolumeBoosterService.setVolume(80, 0, this);
                    // Update slider
                    if (null != notificationUpdate) {
                        notificationUpdate.onNotificationUpdate(80);
                    }
                } else if (action.equalsIgnoreCase(ACTION_BOOST)) {
                    notifyText = "Boost: 100%";
                    sendNotification();
                    VolumeBoosterService.setVolume(100, 100, this);
                    // Update slider
                    if (null != notificationUpdate) {
                        notificationUpdate.onNotificationUpdate(100);
                    }
                }
            }
        }

        // Each command is handled in one pass, so the service stops right after; the posted
        // notification stays.
        stopSelf();

        return Service.START_STICKY;
    }

    @SuppressLint("InlinedApi")
    private void sendNotification() {
        Intent iMute = new Intent(this, NotificationService.class);
        iMute.setAction(ACTION_MUTE);
        // All three use request code 0 but differ in action, so Android keeps them as separate
        // PendingIntents instead of one replacing another.
        PendingIntent muteServiceIntent = PendingIntent.getService(this, 0, iMute, 0);

        Intent iNormal = new Intent(this, NotificationService.class);
        iNormal.setAction(ACTION_NORMAL);
        PendingIntent normalServiceIntent = PendingIntent.getService(this, 0, iNormal, 0);

        Intent iBoost = new Intent(this, NotificationService.class);
        iBoost.setAction(ACTION_BOOST);
        PendingIntent boostServiceIntent = PendingIntent.getService(this, 0, iBoost, 0);

        // Wear devices get the same three actions with their own icons and labels, plus the bgr
        // image as background.
        NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender()
                .addAction(new NotificationCompat.Action(
                        R.drawable.watch_mute,
                        "MUTE",
                        muteServiceIntent))
                .addAction(new NotificationCompat.Action(
                        R.drawable.watch_normal,
                        "NORMAL",
                        normalServiceIntent))
                .addAction(new NotificationCompat.Action(
                        R.drawable.watch_boost,
                        "BOOST",
                        boostServiceIntent));

        Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
        Bitmap bgBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.bgr);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(icon)
                .setContentTitle("Volume Booster")
                .setContentText(notifyText)
                .extend(wearableExtender.setBackground(bgBitmap))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notifyText))
                .setDefaults(Notification.DEFAULT_LIGHTS);

        // Action labels are shown only above API 23
        builder.addAction(new NotificationCompat.Action.Builder(R.drawable.notify_mute, (Build.VERSION.SDK_INT > 23) ? "MUTE" : "", muteServiceIntent).build());
        builder.addAction(new NotificationCompat.Action.Builder(R.drawable.notify_normal, (Build.VERSION.SDK_INT > 23) ? "NORMAL" : "", normalServiceIntent).build());
        builder.addAction(new NotificationCompat.Action.Builder(R.drawable.notify_boost, (Build.VERSION.SDK_INT > 23) ? "BOOST" : "", boostServiceIntent).build());

        Intent intent = new Intent(this, StartActivity.class);
        // Tapping the notification body opens StartActivity in a fresh task, clearing any existing
        // one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id means each call replaces the single notification rather than adding another.
        notificationManager.notify(710927, builder.build());
    }

    /**
     * MainActivity sends each refresh and preset through here as a startService carrying one
     * ACTION_ string.
     */
    public static void start(Context context, String action) {
        Intent notificationServiceIntent = new Intent(context, NotificationService.class);
        notificationServiceIntent.setAction(action);
        context.startService(notificationServiceIntent);
    }

    @Override
    public void onDestroy() {

    }
}
