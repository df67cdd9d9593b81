/*
 * Reads the metrics of an activity's default display once, at construction, and caches the width,
 * height, density and DPI. Only the height is exposed. The cached values do not change on later
 * rotation or resizing, because loadMetrics runs only from the constructor.
 */
package com.draralor.view.datetime;

import android.app.Activity;
import android.util.DisplayMetrics;

//用于存放屏幕宽度，高度，分辨率等信息。
public class ScreenInfo {
    private Activity activity;
    private int screenWidth;
    private int screenHeight;
    private float density;
    private int densityDpi;

    public ScreenInfo(Activity activity) {
        this.activity = activity;
        loadMetrics();//初始化参数
    }

    /**
     * Fills the cached fields from a fresh DisplayMetrics; width and height are in pixels.
     */
    private void loadMetrics() {
        //定义一个DisplayMetrics
        DisplayMetrics metrics = new DisplayMetrics();
        //取得窗口属性
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;//窗口的宽度
        screenHeight = metrics.heightPixels;//窗口高度
        density = metrics.density;//屏幕分辨率倍率
        densityDpi = metrics.densityDpi;//屏幕密度DPI(120 / 160 / 240)
    }

    public int getScreenHeight() {
        return screenHeight;
    }
}
