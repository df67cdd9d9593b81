/*
 * Retry button for a failed sync: clicking it runs syncData again on the listener's activity,
 * using the same event suffix.
 */
package com.draralor.activity.ute;

import android.view.View;

class SyncRetryClickListener implements View.OnClickListener{

    private final SyncMeasureListener measureListener;

    SyncRetryClickListener(SyncMeasureListener listener){

        measureListener = listener;

    }

    @Override
    public void onClick(View v) {

        measureListener.mainActivity.syncData(measureListener.eventSuffix);

    }

}
