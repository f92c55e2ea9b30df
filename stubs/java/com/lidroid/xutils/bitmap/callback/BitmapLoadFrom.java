// Stand-in for xUtils' BitmapLoadFrom: where the BitmapUtils replacement found a bitmap.
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
    MEMORY_CACHE, DISK_CACHE, URI
}
