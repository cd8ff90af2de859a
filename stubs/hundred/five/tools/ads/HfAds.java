/*
 * A plain stand-in for the HfAds ad library, which is not part of this app and is not rebuilt
 * here. It shows and loads no ads; on Back it hands on to the app's own rate prompt.
 */
package hundred.five.tools.ads;

import android.app.Activity;

import mitevia.sound.audio.volume.booster.AppRater;

public class HfAds {

    public HfAds(Activity activity, Object options) {
    }

    public void onCreate() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void loadAppNext() {
    }

    /**
     * @return true when the screen may close
     */
    public boolean onBackPressed(AppRater appRater) {
        return appRater.doRate();
    }
}
