/*
 * Converts millimetres to screen pixels from the display's horizontal physical dpi, so items can
 * be sized in real-world units.
 */
package com.draralor.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸换算
 */
public class CSDisplayUtils {

    /**
     * 每毫米的像素数（按屏幕横向实际 dpi：xdpi / 25.4）；xdpi 无效时按 densityDpi 计算
     */
    public static float getPxOfmm(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // A non-positive xdpi falls back to the density bucket; for example 320 gives 320 / 25.4 ≈
        // 12.6 px per mm.
        float dpi = dm.xdpi > 0 ? dm.xdpi : dm.densityDpi;
        return dpi / 25.4f;
    }
}
