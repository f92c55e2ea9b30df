package com.synoria.receivers;

public class StartServiceReciver extends android.content.BroadcastReceiver {
}
