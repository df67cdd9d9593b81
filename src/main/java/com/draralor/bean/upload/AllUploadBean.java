/*
 * Declares an empty public class with no fields or methods.
 */
package com.draralor.bean.upload;

public class AllUploadBean {
}
