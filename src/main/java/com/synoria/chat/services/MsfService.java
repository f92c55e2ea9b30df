package com.synoria.chat.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MsfService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
