/*
 * Checked exception with no message or cause, which callers must declare or catch.
 */
package com.draralor.bean;

/**
 * 
 * { 未初始化异常 }
 */
public class CSNoInitException extends Exception {

    public CSNoInitException() {
        super();

    }
}
