/*
 * Static click debounce shared by all callers: the whole process has one last click time and one
 * button id.
 */
package com.draralor.utils;

/**
 * 防止按钮连续点击
 */
public class ButtonUtils {

    /**
     * Clicks on the same button closer together than this count as a double click.
     */
    private static final long DIFF = 1000;
    private static long lastClickTime = 0;
    private static int lastButtonId = -1;

    /**
     * 判断两次点击的间隔，如果小于1000，则认为是多次无效点击（任何按钮）
     */
    public static boolean isFastDoubleClick() {
        return isFastDoubleClick(-1, DIFF);
    }

    /**
     * 判断两次点击的间隔，如果小于1000，则认为是同一按钮的多次无效点击
     *
     * @param buttonId 按钮id（或列表位置）
     */
    public static boolean isFastDoubleClick(int buttonId) {
        return isFastDoubleClick(buttonId, DIFF);
    }

    public static synchronized boolean isFastDoubleClick(int buttonId, long diff) {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A click is rejected only for the same id within diff ms, and timeD >= 0 ignores a clock
        // that moved backwards. Rejected clicks do not move the window: e.g. id 3 at 0, 600 and
        // 1100 ms gives 600 rejected and 1100 accepted.
        if (lastButtonId == buttonId && lastClickTime > 0 && timeD >= 0 && timeD < diff) {
            return true;
        }
        lastClickTime = time;
        lastButtonId = buttonId;
        return false;
    }
}
