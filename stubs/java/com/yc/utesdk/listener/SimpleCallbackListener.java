// Stand-in for the UTE watch SDK (com.yc.utesdk, vendor AAR not on Maven Central): declares only the
// callbacks this app implements.
package com.yc.utesdk.listener;


public interface SimpleCallbackListener {
    /** Result of a simple command, identified by its code (see UteBleConnection). */
    void onSimpleCallback(boolean result, int code);
}
