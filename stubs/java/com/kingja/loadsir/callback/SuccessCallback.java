// Stand-in for LoadSir's com.kingja.loadsir.callback.SuccessCallback: the "content" state, holding
// the registered target's own view.
package com.kingja.loadsir.callback;

import android.content.Context;
import android.view.View;

public final class SuccessCallback extends Callback {

    private final View successView;

    public SuccessCallback(View successView, Context context, OnReloadListener onReloadListener) {
        this.successView = successView;
        setCallback(context, onReloadListener);
    }

    @Override
    protected int onCreateView() {
        return 0;
    }

    @Override
    public View getRootView() {
        return successView;
    }

    /** Shows the content alone, or hides it while another state is shown over it. */
    public void setVisible(boolean visible) {
        successView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
