package com.synoria.services;

public class PushService extends android.app.Service {
}
