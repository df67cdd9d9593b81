// Stand-in for LoadSir's com.kingja.loadsir.core.LoadService: the handle returned by
// LoadSir.register, switching the registered target between its content and the page states.
package com.kingja.loadsir.core;

import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.callback.SuccessCallback;

/**
 * Unlike the library's LoadService, this stub lacks setCallBack, getCurrentCallback and the
 * Convertor-based calls.
 */
public class LoadService {

    private final LoadLayout loadLayout;

    LoadService(LoadLayout loadLayout) {
        this.loadLayout = loadLayout;
    }

    public void showSuccess() {
        loadLayout.showCallback(SuccessCallback.class);
    }

    public void showCallback(Class<? extends Callback> callback) {
        loadLayout.showCallback(callback);
    }

    /** The frame that took the target's place (a fragment returns it from onCreateView). */
    public LoadLayout getLoadLayout() {
        return loadLayout;
    }
}
