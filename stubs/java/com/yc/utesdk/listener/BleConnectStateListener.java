// Stand-in for the UTE watch SDK (com.yc.utesdk, vendor AAR not on Maven Central): declares only the
// callbacks this app implements.
package com.yc.utesdk.listener;


public interface BleConnectStateListener {
    /** 0 disconnected, 1 connecting, 2 connected (account ID accepted). */
    void onConnecteStateChange(int state);
}
