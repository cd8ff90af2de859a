package mitevia.sound.audio.volume.booster;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launcher and the notification open this; it hands on to the main screen.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
