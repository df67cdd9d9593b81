/*
 * Holds one Android wake lock through a singleton built on first use. The lock keeps the screen
 * bright for a set time, or dim for a set or unlimited time, until it is released on request.
 */
package com.draralor.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;

public class CSWakeUpUtils {

    /**
     * The holder class loads on the first getInstance call, and that creates the single instance.
     */
    private static class Singleton{
        private static CSWakeUpUtils singleton = new CSWakeUpUtils();
    }

    public static CSWakeUpUtils getInstance(){
        return Singleton.singleton;
    }

    private CSWakeUpUtils(){

    }
    /**
     * Only the most recently acquired lock is held here. acquireWakeLock releases the one held
     * before; acquireScreenLightWakeLock overwrites it, so releaseWakeLock releases only the latest.
     */
    private       PowerManager.WakeLock wakeLock  = null;

    @SuppressLint("InvalidWakeLockTag")
    public void acquireScreenLightWakeLock(Context context, long duration) {

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            // The flags turn the screen on when the lock is acquired and keep it on briefly after
            // release. A timed acquire frees the lock by itself once the duration runs out.
            wakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "TAG");
            wakeLock.acquire(duration);
        }

    }

    @SuppressLint("InvalidWakeLockTag")
    public void acquireWakeLock(Context context, long duration) {

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            // Frees any lock still held before the new one replaces the reference.
            releaseWakeLock();
            wakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_DIM_WAKE_LOCK, "TAG");
            // 0 表示不限时长
            if(0L == duration) {
                wakeLock.acquire();
            } else {
                wakeLock.acquire(duration);
            }
        }

    }

    public void releaseWakeLock() {

        // If release throws, the trace is printed and wakeLock is not cleared.
        try {
            if(null != wakeLock) {
                wakeLock.release();
                wakeLock = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
