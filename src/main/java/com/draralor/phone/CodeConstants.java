package com.draralor.phone;

public final class CodeConstants {

    public static final Integer VALUE_23 = 23;

    public static final Integer VALUE_0 = 0;

    /**
     * VALUE_C through VALUE_F all alias VALUE_0, so each equals 0.
     */
    public static final Integer VALUE_C = VALUE_0;

    public static final Integer VALUE_D = VALUE_C;

    public static final Integer VALUE_E = VALUE_D;

    public static final Integer VALUE_F = VALUE_E;

    /** 1 = factory build: login opens the production tools. */
    public static final Integer APP_MODE = VALUE_C;

    public static final Integer RUN_MODE = VALUE_D;

    /** 0 = splash goes on after 300 ms; 1 = it waits until Bluetooth is on. */
    public static final Integer SPLASH_MODE = VALUE_E;

    public static final Integer USE_DEBUG_SERVER = VALUE_F;

    public static final Integer USE_LOCAL_H5 = VALUE_0;

    /** Version of VitaManagerCommon.db; its highest upgrade step is 23. */
    public static final Integer COMMON_DB_VERSION = VALUE_23;

}
