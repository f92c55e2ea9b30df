/*
 * Debounces taps with one shared timestamp: isDoubleClick reports true when it is called within
 * 500 ms of the previous call.
 */
package com.synoria.utils;

public class NoDoubleClickUtils {
    private static long lastClickTime;
    private static final int SPACE_TIME = 500; // 设置点击间隔时间为500毫秒，可调整

    /**
     * 初始化最后一次点击时间
     */
    public static void initLastClickTime() {
        lastClickTime = 0;
    }

    public synchronized static boolean isDoubleClick() {
        long currentTime = System.currentTimeMillis(); // 获取当前时间
        boolean doubleClick;
        if (currentTime - lastClickTime > SPACE_TIME) {
            doubleClick = false;
        } else {
            doubleClick = true;
        }
        // The time is updated even on a detected double click, so steady taps under 500 ms apart
        // keep returning true.
        lastClickTime = currentTime;
        return doubleClick;
    }
}
