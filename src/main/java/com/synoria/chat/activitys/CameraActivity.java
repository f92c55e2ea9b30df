package com.synoria.chat.activitys;

import android.app.Activity;

public class CameraActivity extends Activity {
}
