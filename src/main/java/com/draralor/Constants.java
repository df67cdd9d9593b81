/*
 * Holds fixed database version numbers as shared constants; the private constructor keeps the
 * class from being instantiated.
 */
package com.draralor;

/**
 * Database versions shared by the SDK and per-user helpers.
 */
public final class Constants {

    /** Version of R1SdkCommon.db. */
    public static final Integer DEFAULT_VALUE = 1;

    /** Version of the per-user databases; User_<id>.db upgrades up to step 4. */
    public static final Integer DEFAULT_COPY = 4;

    private Constants() {
    }
}
