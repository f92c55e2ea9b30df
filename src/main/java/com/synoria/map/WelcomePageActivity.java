package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;

/** Entry screen of a fresh start: hands on to SplashActivity, which starts the map engine. */
public class WelcomePageActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, SplashActivity.class));
        // Finished so that Back from the splash does not return to this empty screen.
        finish();
    }
}
