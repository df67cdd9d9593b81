/*
 * Declares two native calls from the vitahema library, loaded at class initialisation, that take
 * caller-supplied byte and int arrays.
 */
package com.draralor.jni;

public class Vitahema {

    static {
        System.loadLibrary("vitahema");
    }

    public static native void getVersion(byte[] ver);

    public static native void getDispDat(byte[] nSaoSig,
            int len,
            byte[] sexDat,
            int[] ageDat,
            byte[] packDat);
}
