/*
 * Declares the native calcNibp entry point backed by the MultiCaliNibp library, which loads at
 * class initialisation.
 */
package com.draralor.jni;

/**
 * JNI C调用类
 */
public class MultiCalibtateNibpJni {

    static {
        System.loadLibrary("MultiCaliNibp");
    }

    public static native void calcNibp(double[] calcNibp, double calcNibpLen, double[] pcgProc, double pcgProcLen, double[] pcoResultdata);

}
