package com.synoria.map;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/** Opens the app store on the maker's other apps, in the browser when no store app is there. */
public class DownloadMoreBoobuzAppActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Encoded so spaces or symbols in the app name stay inside the single q parameter.
        String query = Uri.encode(getString(com.dorlanor.R.string.app_name));
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + query)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/search?q=pub:" + query)));
        }
        // Finishing leaves no empty screen behind when the user comes back from the store.
        finish();
    }
}
