/*
 * Keeps a process-wide list of command listeners and fans each command outcome out to them. Every
 * add, remove, clear and notify is queued on one single-thread executor, so the list is touched
 * only by that thread and operations take effect in the order they were called, after the caller
 * has already returned.
 */
package com.draralor.sdk;

import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.utils.CSLOG;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 命令坚挺管理类
 *
 */

//广播方式通知
public class CSCmdListenerManager {

    private static final String TAG = "CSCmdListenerManager";

    private static class Singleton {
        private static CSCmdListenerManager singleton = new CSCmdListenerManager();
    }

    public static CSCmdListenerManager getInstance() {
        return Singleton.singleton;
    }

    /**
     * Read and written only on the executor thread, so no lock guards it.
     */
    private LinkedList<CSCmdListener> listenerArrayList = new LinkedList<CSCmdListener>();
    ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    /**
     * Equal listeners are stored once; a second add is ignored.
     */
    public void addListener(final CSCmdListener listener) {
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!listenerArrayList.contains(listener)) {
                        listenerArrayList.add(listener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A code of 100 routes to onSuccess with the payload; any other code routes to onError with
     * code and message, e.g. 102 gives onError(type, 102, msg). Null entries are skipped, and an
     * exception from one listener ends the loop for that event.
     */
    public void notifyAllListener(final int type, final Object outScqInfo, final int code, final String msg) {
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    for (CSCmdListener l : listenerArrayList) {
                        if (l != null) {
                            if (100 != code) {
                                l.onError(type, code, msg);
                            } else {
                                l.onSuccess(type, outScqInfo);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void removeAllListener() {
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    listenerArrayList.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Removes only the first entry equal to the listener; a null listener throws inside the task
     * and is only printed.
     */
    public void removeListener(final CSCmdListener listener) {
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    int index = -1;
                    int size = listenerArrayList.size();
                    for (int i = 0; i < size; i++) {
                        if (listener.equals(listenerArrayList.get(i))) {
                            index = i;
                            break;
                        }
                    }
                    if (-1 != index) {
                        CSLOG.d(TAG, "removeListener index=" + index + "   " + listener.toString());
                        listenerArrayList.remove(index);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Private so getInstance is the one way to reach the shared instance.
     */
    private CSCmdListenerManager() {

    }
}
