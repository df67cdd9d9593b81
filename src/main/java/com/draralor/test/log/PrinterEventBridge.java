/*
 * Adapts the printer link's callbacks to EventBus: connection updates become ConnectionEvent
 * posts, and info maps are only logged.
 */
package com.draralor.test.log;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import app.device.link.PrinterCallback;

import com.draralor.utils.CSLOG;

/**
 * The app's side of the label-printer link (PrinterManager.init): each connection state the link
 * reports (256-258 connected, 4 lost, 1 and 512-519 failures) goes to the factory screens as a
 * ConnectionEvent on the EventBus.
 */
public class PrinterEventBridge implements PrinterCallback {

    /** The factory tool answers the printer's pairing request itself. */
    @Override
    public boolean isSupported() {
        return true;
    }

    /** index: the connection type (PrinterManager.ConnectionType ordinal); totalCount: the state code. */
    @Override
    public void onProgress(int index, int totalCount) {
        // Posted from the caller's thread; EventBus then delivers it to subscribers according to
        // their own thread mode.
        EventBus.getDefault().post(new ConnectionEvent(index, totalCount));
    }

    @Override
    public void onInfoReceived(HashMap<String, String> map) {
        // The map is logged through its toString and not forwarded.
        CSLOG.d("PrinterEventBridge", "printer state " + map);
    }
}
