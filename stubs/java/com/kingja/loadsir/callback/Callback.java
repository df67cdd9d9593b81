// Stand-in for LoadSir's com.kingja.loadsir.callback.Callback (kingja/LoadSir 1.3.8, a jcenter
// library not served by Maven Central): one page state (loading, empty, retry...) whose layout is
// shown over a registered target by core.LoadLayout.
package com.kingja.loadsir.callback;

import android.content.Context;
import android.view.View;

import java.io.Serializable;

public abstract class Callback implements Serializable {

    private transient View rootView;
    private transient Context context;
    private transient OnReloadListener onReloadListener;

    public Callback() {
    }

    /** Binds this state to the page it is shown on (called by LoadLayout). */
    public Callback setCallback(Context context, OnReloadListener onReloadListener) {
        this.context = context;
        this.onReloadListener = onReloadListener;
        return this;
    }

    /** The state's view, inflated once from onCreateView(); a tap on it asks for a reload. */
    public View getRootView() {
        if (rootView == null) {
            int layout = onCreateView();
            rootView = layout != 0 ? View.inflate(context, layout, null) : onBuildView(context);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onReloadEvent(context, rootView)) {
                        return;
                    }
                    if (onReloadListener != null) {
                        onReloadListener.onReload(v);
                    }
                }
            });
        }
        return rootView;
    }

    /** Builds the view when onCreateView() returns 0 (the success state wraps the target's view). */
    protected View onBuildView(Context context) {
        return null;
    }

    /** @return true when the state handles the tap itself, so no reload is asked for. */
    protected boolean onReloadEvent(Context context, View view) {
        return false;
    }

    protected abstract int onCreateView();

    /** Called each time the state is shown, with its view. */
    public void onAttach(Context context, View view) {
    }

    /** Called when another state replaces this one. */
    public void onDetach() {
    }

    public interface OnReloadListener extends Serializable {
        void onReload(View v);
    }
}
