/*
 * Returns the status bar height in pixels from the platform's dimen resource, falling back to 24dp
 * rounded to the nearest pixel.
 */
package app.util.status;

import android.content.Context;

/**
 * 状态栏工具
 */
public class StatusBarUtils {

    /**
     * 状态栏高度（px），取系统 dimen status_bar_height；取不到时按 24dp 算
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return (int) (24 * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
