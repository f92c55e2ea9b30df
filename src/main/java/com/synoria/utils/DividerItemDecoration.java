package com.synoria.utils;

public class DividerItemDecoration {
}
