/*
 * Converts density-independent sizes to pixels and reports the screen width, both read from the
 * application instance's resources or window service.
 */
package app.util;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.WindowManager;

import app.BaseApplication;

public final class DisplayUtils {

    public static int dpToPx(float dpValue) {
        final float scale = BaseApplication.getInstance().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth() {
        int screenWidth;

        WindowManager wm = (WindowManager) BaseApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return BaseApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
        }

        Point size = new Point();
        // API 17 and later report the full physical width including system decorations; older
        // releases use the usable display size.
        if (Build.VERSION.SDK_INT >= 17) {
            wm.getDefaultDisplay().getRealSize(size);
        } else {
            wm.getDefaultDisplay().getSize(size);
        }
        screenWidth = size.x;
        return screenWidth;
    }

}
