package com.synoria.services;

public class SynoriaForeService extends android.app.Service {
}
