/*
 * Process-wide singleton holding one int upgrade state, written through setState.
 */
package com.draralor.upgrade.state;

/**
 * Holds the app-wide firmware upgrade state; the device controller resets it to 0 (idle) when an
 * upgrade ends, whether it succeeded, failed or completed.
 */
public class UpgradeStateManager {

    private static volatile UpgradeStateManager instance;

    /**
     * Volatile, so a state set on one thread is seen by the others.
     */
    private volatile int state;

    private UpgradeStateManager() {
    }

    /**
     * Double-checked locking: because the instance field is volatile, threads that skip the lock
     * still see a fully built object.
     */
    public static UpgradeStateManager getInstance() {
        if (instance == null) {
            synchronized (UpgradeStateManager.class) {
                if (instance == null) {
                    instance = new UpgradeStateManager();
                }
            }
        }
        return instance;
    }

    public void setState(int state) {
        this.state = state;
    }
}
