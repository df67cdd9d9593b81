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

}
