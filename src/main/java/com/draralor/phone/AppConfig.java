/*
 * Static, non-instantiable holder for build flags that code reads directly at run time.
 */
package com.draralor.phone;

/**
 * Build flags read at run time, beside CodeConstants.
 */
public final class AppConfig {

    /** 1 = demo build: the all-in-one measurement shows simulated values; 0 = real readings. */
    public static int demoMode = 0;

    private AppConfig() {
    }
}
