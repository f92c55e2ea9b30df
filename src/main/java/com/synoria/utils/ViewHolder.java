package com.synoria.utils;

public class ViewHolder {
}
