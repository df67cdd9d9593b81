/*
 * Declares the native routines of the hrv library, which is loaded once when the class
 * initialises.
 */
package com.draralor.jni;

/**
 * 使用JNI方式进行交互
 * 
 */

public class HRVJni {

    static {
        System.loadLibrary("hrv");
    }


    public static native void hrvInitArthm(int isFat);


    public static native int hrvProcForPulse(int pulse);

    public static native int getHRVResult(int index);
}
