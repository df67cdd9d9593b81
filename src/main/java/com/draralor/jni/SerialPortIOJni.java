/*
 * Declares a native open(path, baudrate, flags) from the csio library that returns a
 * FileDescriptor.
 */
package com.draralor.jni;

import java.io.FileDescriptor;

public class SerialPortIOJni {
    static {
        System.loadLibrary("csio");
    }

    public static native FileDescriptor open(String path, int baudrate, int flags);
}
