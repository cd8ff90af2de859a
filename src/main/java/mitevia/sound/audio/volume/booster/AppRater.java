/*
 * Decides whether to show a rate-this-app dialog and shows it, keeping its counters and flags in
 * the "apprater" preferences. doRate bumps the stored launch count. When the launch and day
 * thresholds are met, it shows the dialog through showRateDialog and records the time. It returns
 * false when it showed a dialog and true otherwise, and once "dontshowagain" is set every later
 * doRate returns true at once.
 */
package mitevia.sound.audio.volume.booster;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class AppRater {

    /**
     * With both thresholds at zero, the launch check passes for any non-negative count, and the
     * day check needs only the clock to be at or past the stored time.
     */
    private final static int DAYS_UNTIL_PROMPT = 0;//Min number of days
    private final static int LAUNCHES_UNTIL_PROMPT = 0;//Min number of launches
    private Context context;
    private SharedPreferences prefs;
    /**
     * Cleared once this instance has shown the dialog, so one AppRater prompts at most once
     * however often doRate runs. It is not stored.
     */
    private Boolean showDialog = true;

    public AppRater(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("apprater", 0);
    }

    public Boolean doRate() {

        if (showDialog == false || prefs.getBoolean("dontshowagain", false)) {
            return true;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);
        // The count is committed before the threshold checks, so each call counts as a launch even
        // when no dialog follows.
        editor.commit();

        if(0 > launch_count) return false;

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);

        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                showRateDialog(editor);

                // Despite its key name, "date_firstlaunch" is rewritten with the current time each
                // time the dialog shows, so the day threshold counts from the last prompt.
                editor.putLong("date_firstlaunch", System.currentTimeMillis());
                editor.commit();
                showDialog = false;
                return false;
            }
        }

        return true;
    }

    public void showRateDialog(final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rate_dialog);

        Button btnYes = (Button) dialog.findViewById(R.id.i_love_it);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    context.startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse( "market://details?id=" + context.getPackageName() )));
                } catch (ActivityNotFoundException ex) {
                    // With no app store, the dialog still closes.
                }

                // Only this button sets "dontshowagain". Maybe-later just dismisses, so a later
                // AppRater instance can prompt again.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("dontshowagain", true);
                editor.commit();
                dialog.dismiss();

            }
        });


        Button btnRemindMe = (Button) dialog.findViewById(R.id.maybe_later);
        btnRemindMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        Button btnCancel = (Button) dialog.findViewById(R.id.another_cool_app_btn);
        // The third button in the layout is hidden, leaving two choices.
        btnCancel.setVisibility(View.GONE);


        dialog.show();
    }
}
