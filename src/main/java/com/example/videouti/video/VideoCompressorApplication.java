/*
 * Application subclass whose onCreate only calls the superclass, adding no startup work.
 */
package com.example.videouti.video;

import android.app.Application;

public class VideoCompressorApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

    }
}
