package com.synoria.buz.chat.adapters;

public class SessionAdapter {
}
