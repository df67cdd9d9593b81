package butterknife.internal;

import android.view.View;

/**
 * A click listener that drops clicks arriving too soon after the previous accepted click on any
 * view bound through it, so a quick double tap runs the action once.
 */
public abstract class DebouncingClickListener implements View.OnClickListener {

    /**
     * Clicks closer together than this (in ms) are dropped.
     */
    private static final long MIN_INTERVAL = 500;
    private static long lastClickTime = 0;

    @Override
    public final void onClick(View v) {
        long now = android.os.SystemClock.uptimeMillis();
        if (lastClickTime != 0 && now - lastClickTime >= 0 && now - lastClickTime < MIN_INTERVAL) {
            return;
        }
        lastClickTime = now;
        doClick(v);
    }

    public abstract void doClick(View v);
}
