// Stand-in for the UTE watch SDK (com.yc.utesdk, vendor AAR not on Maven Central): declares only the
// callbacks this app implements.
package com.yc.utesdk.listener;


public interface WatchFaceCustomListener {
    void onWatchFaceCustomProgress(int progress);

    void onWatchFaceCustomStatus(int status);
}
