/*
 * Runs the main volume booster screen, where a rotary knob sets the music volume from 0 to 100 and
 * a slider sets the boost from 0 to 100. Every user change goes through setVolume to
 * VolumeBoosterService.setVolume. The mute, normal and boost presets set both values at once,
 * light their button and refresh the notification through NotificationService. The "VATVol"
 * preferences are shared with NotificationService, which, while this screen is resumed, pushes its
 * own preset changes back through the static notificationUpdate callback.
 */
package mitevia.sound.audio.volume.booster;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import hundred.five.tools.ads.HfAds;

public class MainActivity extends Activity {

    /**
     * Boost level from 0 to 100, matching the slider maximum set in onCreate.
     */
    private int boost = 0;
    /**
     * Volume in percent; the knob works in tenths of a percent, so this is multiplied by 10 for
     * setProgress.
     */
    private int volume = 100;

    private PotentiometerView potentiometer = null;
    private SeekBar boostSlider = null;
    private AudioManager audio;

	private AppRater appRater = null;
    private HfAds hfAds = null;
	
    private Dialog popupDialog;
    private SharedPreferences mySettings = null;
    private Vibrator vib = null;

    private ImageView muteButton = null;
    private ImageView normalButton = null;
    private ImageView boostButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        hfAds = new HfAds(this, null);

        setContentView(R.layout.activity_main);

        vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        audio = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

        // Settings
        mySettings = getSharedPreferences("VATVol", MODE_PRIVATE);

        //Play Store Rating
        appRater = new AppRater(this);

        // Init
        VolumeBoosterService.init(this);

        // Buttons
        muteButton = (ImageView) findViewById(R.id.muteImageView);
        normalButton = (ImageView) findViewById(R.id.normalImageView);
        boostButton = (ImageView) findViewById(R.id.boostImageView);

        // Slider
        boost = mySettings.getInt("boost", 0);
        boostSlider = (SeekBar) findViewById(R.id.boostSeekBar);
        boostSlider.setMax(100);
        boostSlider.setProgress(boost);
        boostSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The notification is refreshed once when the drag ends, not on each step.
                NotificationService.start(MainActivity.this, NotificationService.ACTION_INIT);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags apply here. The setProgress calls from the presets and from
                // onResume also fire this listener, and skipping them avoids sending the volume
                // again.
                if (fromUser == true) {
                    boost = progress;
                    // A hand-set value no longer matches a preset, so all three buttons go dark.
                    setButtons(false, false, false);
                    setVolume();
                }
            }
        });

        // Potentiometer
        potentiometer = (PotentiometerView) findViewById(R.id.potentiometerView);
        potentiometer.setPotentiometerListener(
                new PotentiometerView.PotentiometerListener() {

                    @Override
                    public void onPotentiometerChanged(int value) {
                        // Normalize volume
                        if (value > 990)
                            value = 1000;
                        // Worked example: at angle 135 PotentiometerView reports (135+135)*3.7 =
                        // 999, which would give 99. Values over 990 are snapped to 1000, so the
                        // knob's top end reaches volume 100.
                        volume = value / 10;

                        setButtons(false, false, false);
                        setVolume();
                    }
                }
        );

        NotificationService.start(this, NotificationService.ACTION_INIT);
        hfAds.onCreate();
        
        // Runs only from onCreate, so the headset popup is offered once per creation and never on
        // resume.
        checkExternealDevice();
    }

    /**
     * Knob, slider and presets all end here, applying the current volume and boost fields
     * together.
     */
    private void setVolume() {
        // Update volume
        VolumeBoosterService.setVolume(volume, boost, this);
        // Update volume info
        updateVolumeInfo();
    }

    /**
     * At most one preset image is shown as on; every caller passes at most one true.
     */
    private void setButtons(boolean mute, boolean normal, boolean boost) {
        muteButton.setImageResource(mute ? R.drawable.mute_button_on : R.drawable.mute_button_off);
        normalButton.setImageResource(normal ? R.drawable.normal_button_on : R.drawable.normal_button_off);
        boostButton.setImageResource(boost ? R.drawable.boost_button_on : R.drawable.boost_button_off);
    }

    public void onMuteClicked(View view) {
        volume = boost = 0;
        // setProgress only turns the knob and does not call its listener, so the setVolume below
        // is what applies the change.
        potentiometer.setProgress(volume * 10);
        boostSlider.setProgress(boost);
        setButtons(true, false, false);
        setVolume();

        NotificationService.start(this, NotificationService.ACTION_INIT);
        vib.vibrate(10);
    }

    public void onNormalClicked(View view) {
        // The normal preset is volume 80 with no boost; the knob turns to 800, an angle of
        // 800/3.7-135, about 81 degrees.
        volume = 80;
        boost = 0;
        potentiometer.setProgress(volume * 10);
        boostSlider.setProgress(boost);
        setButtons(false, true, false);
        setVolume();

        NotificationService.start(this, NotificationService.ACTION_INIT);
        vib.vibrate(10);
    }

    public void onBoostClicked(View view) {
        volume = boost = 100;
        potentiometer.setProgress(volume * 10);
        boostSlider.setProgress(boost);
        setButtons(false, false, true);
        setVolume();

        NotificationService.start(this, NotificationService.ACTION_INIT);
        vib.vibrate(10);
    }

    private void updateVolumeInfo() {

    }

    /**
     * Lights a preset only when both fields match exactly; for example, volume 80 with boost 5
     * matches none and every button goes dark.
     */
    private void initButtons() {
        // Set buttons
        if (100 == volume && 100 == boost) {
            // Volume 100% & boost 100%
            setButtons(false, false, true);
        } else if (80 == volume && 0 == boost) {
            // Normal volume
            setButtons(false, true, false);
        } else if (0 == volume && 0 == boost) {
            // Mute
            setButtons(true, false, false);
        } else {
            // Nothing
            setButtons(false, false, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Get current volume
        volume = (int) (((float) audio.getStreamVolume(AudioManager.STREAM_MUSIC) / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) * 100);

        // Set potentiometer
        potentiometer.setProgress(volume * 10);

        // Volume was just re-read from the music stream as a truncated percentage, so 12 of 15
        // steps gives 80 and can light Normal, while 7 of 15 gives 46 and lights none. Boost keeps
        // its in-memory value.
        initButtons();
        updateVolumeInfo();

        // Register notification buttons listener
        NotificationService.notificationUpdate = new NotificationService.NotificationUpdate() {
            // Called by NotificationService after its actions run. Boost is read back from the
            // shared "VATVol" settings, the volume arrives as the argument, and then the same
            // button logic as onResume runs.
            @Override
            public void onNotificationUpdate(int volume) {
                // Get boost info from notification
                boost = mySettings.getInt("boost", 0);
                // Set slider
                boostSlider.setProgress(boost);
                // Set potentiometer
                potentiometer.setProgress(volume * 10);
                // Set volume
                MainActivity.this.volume = volume;

                // Set buttons
                initButtons();
                // Update volume info
                updateVolumeInfo();
            }
        };

        hfAds.onResume();
    }
    
    @Override
    public void onBackPressed() {
        // HfAds receives the AppRater and decides; the activity finishes only when it returns
        // true.
        if (hfAds.onBackPressed(appRater)) {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        // Cleared before pausing so NotificationService, which null-checks it, stops updating a
        // screen that is not visible. onResume sets it again.
        NotificationService.notificationUpdate = null;
        super.onPause();
        hfAds.onPause();
    }

    private void initPopupDialog() {
        // Initialize popup dialog
        popupDialog = new Dialog(this, R.style.CustomAlertDialog);
        popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popupDialog.setContentView(R.layout.popup_dialog);
        // Whichever button closes the popup, dismissal triggers the HfAds load.
        popupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                hfAds.loadAppNext();                
            }
        });
        
        TextView textView1 = (TextView) popupDialog.findViewById(R.id.textView1);
        textView1.setText(Html.fromHtml(getString(R.string.for_maximum_results_2_colors)));

        Button gotItButton = (Button) popupDialog.findViewById(R.id.gotItButton);
        gotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupDialog.dismiss();
            }
        });

        Button stopItButton = (Button) popupDialog.findViewById(R.id.stopItButton);
        stopItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Store any changes
                SharedPreferences.Editor editor = mySettings.edit();
                // Storing false makes checkExternealDevice skip the popup on later launches. Got
                // it only dismisses, so the popup returns next time.
                editor.putBoolean("showPopupDialog", false);
                editor.commit();

                popupDialog.dismiss();
            }
        });
    }
    
    protected void checkExternealDevice() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // The hint popup is shown only when no wired headset is on and the user has not opted out.
        if (!audioManager.isWiredHeadsetOn()) {
            boolean showPopupDialog = mySettings.getBoolean("showPopupDialog", true);

            if (showPopupDialog) {
                initPopupDialog();
                popupDialog.show();
            }
        }
    }

    public void onPlayButtonClick(View view) {
        try {
            // Any exception from starting a music player, not only a missing one, ends in the
            // toast.
            startActivity(new Intent("android.intent.action.MUSIC_PLAYER"));
        } catch (Exception ex) {
            Toast.makeText(this, "No music player found", Toast.LENGTH_LONG).show();
        }
    }
}
