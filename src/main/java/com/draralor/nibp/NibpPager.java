/*
 * Pages through a device's "nibp" records and posts each page to a Handler. refresh reloads from
 * offset 0 with tag 1, while loadMore waits one second on a new thread and then fetches from the
 * current offset with tag 2. Both results go through handleResult, which converts the data into
 * NibpDatabean objects, advances pageOffset by the number received, updates the time range and
 * sends a message whose what equals the tag.
 */
package com.draralor.nibp;

import android.os.Handler;

import com.draralor.bean.measure.NibpDatabean;
import com.draralor.utils.CSJSONParseUtil;

import java.util.LinkedList;
import java.util.List;

public class NibpPager {

    /**
     * Requested page size; handleResult also uses it as the threshold for the end of data.
     */
    private final int pageSize;
    /**
     * Number of records received since the last refresh, used as the offset of the next loadMore.
     */
    private int pageOffset = 0;
    private String deviceId;
    /**
     * Both start at construction time; afterwards newestTime comes from the first record and
     * oldestTime from the last record of the latest non-empty page.
     */
    private long newestTime;
    private long oldestTime;
    private Handler handler;
    private boolean reachedEnd;
    private boolean loading;

    public NibpPager(String deviceId, int pageSize, Handler handler) {
        this.deviceId = deviceId;
        this.pageSize = pageSize;
        newestTime = System.currentTimeMillis();
        oldestTime = System.currentTimeMillis();
        this.handler = handler;
        reachedEnd = false;
        loading = false;
    }

    /**
     * The one-second wait runs on a new plain thread so the caller is not blocked; the fetch
     * itself still delivers its result on the main thread.
     */
    private void fetchDelayed() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // pageOffset is read when the thread wakes, after the delay, not when loadMore was
                // called.
                NibpDataFetcher.fetchNibpData(deviceId, "nibp",
                        pageOffset, pageSize, 2, new NibpDataFetcher.DataCallback() {
                            @Override
                            public void onResult(final int code, final Object data, final int callTag) {
                                handleResult(code, data, callTag);
                            }
                        });
            }
        });
        thread.start();
    }

    private void updateTimeRange(LinkedList<NibpDatabean> newDatas) {
        if (newDatas != null && newDatas.size() != 0) {
            // A null or empty page leaves the previous range unchanged.
            oldestTime = newDatas.get(newDatas.size() - 1).getTime();
            newestTime = newDatas.get(0).getTime();
        }
    }

    public void loadMore() {
        fetchDelayed();
    }

    public void refresh() {
        // Resets paging before the request, so the next loadMore starts right after what this
        // refresh returns.
        pageOffset = 0;
        reachedEnd = false;
        NibpDataFetcher.fetchNibpData(deviceId, "nibp", 0,
                pageSize, 1,
                new NibpDataFetcher.DataCallback() {
                    @Override
                    public void onResult(final int code, final Object data, final int callTag) {
                        handleResult(code, data, callTag);
                    }
                });
    }

    public void sendMessage(int what, Object data) {
        // what is 1 for refresh, 2 for loadMore and 3 for any other tag; obj is the page list or
        // null.
        handler.obtainMessage(what, data).sendToTarget();
    }

    public boolean isReachedEnd() {
        return reachedEnd;
    }

    public boolean isLoading() {
        return loading;
    }

    public void handleResult(final int code, final Object data, int callTag) {
        // On a non-zero code the list is null; a successful response whose data cannot be
        // converted also gives a null list.
        if (code == 0) {
            List<NibpDatabean> beans = null;
            try {
                // The data object is serialized back to JSON text and parsed again into beans; a
                // conversion error is printed and leaves beans null.
                beans = CSJSONParseUtil.fromJsonArray(CSJSONParseUtil.toJson(data), NibpDatabean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LinkedList<NibpDatabean> newDatas = null;
            if (beans == null) {
                new LinkedList<>();
            } else {
                newDatas = new LinkedList<>();
                for (NibpDatabean bean : beans) {
                    newDatas.add(bean);
                }
            }
            updateTimeRange(newDatas);
            if (newDatas != null) {
                // With pageOffset 20, a page of 12 records moves it to 32 for the next loadMore.
                pageOffset += newDatas.size();
            }
            if (callTag == 1) {
                sendMessage(1, newDatas);
            } else if (callTag == 2) {
                // A short or missing page ends paging. With pageSize 20, receiving 12 sets
                // reachedEnd, until refresh resets it.
                if (newDatas == null || newDatas.size() < pageSize) reachedEnd = true;
                sendMessage(2, newDatas);
            } else {
                sendMessage(3, newDatas);
            }
        } else {
            if (callTag == 1) {
                sendMessage(1, null);
            } else if (callTag == 2)
                sendMessage(2, null);
            else {
                sendMessage(3, null);
            }
        }
    }

    public void reload() {
        refresh();
    }
}
