/*
 * Headless fragment that starts activities for a result and routes each result back to the
 * callback registered under its request code. Registering a code that is still pending replaces
 * the earlier callback, so only the latest one runs.
 */
package com.draralor.settings;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

public class ActivityResultFragment extends Fragment {
    private SparseArray<ActivityResultHelper.ResultCallback> callbacks = new SparseArray<>();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only registered codes are handled, and each callback is deleted after it runs, so it
        // fires once per launch.
        if (callbacks.indexOfKey(requestCode) >= 0) {
            ActivityResultHelper.ResultCallback callback = callbacks.get(requestCode);
            callback.onResult(requestCode, resultCode, data);
            callbacks.delete(requestCode);
        }
    }

    public void launchForResult(Intent intent, int requestCode, ActivityResultHelper.ResultCallback callback) {
        this.callbacks.put(requestCode, callback);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keep pending callbacks across configuration changes.
        setRetainInstance(true);
    }
}
