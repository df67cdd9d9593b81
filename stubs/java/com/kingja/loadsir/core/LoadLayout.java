// Stand-in for LoadSir's com.kingja.loadsir.core.LoadLayout: the frame that takes the registered
// target's place and switches between its content and the page states.
package com.kingja.loadsir.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.callback.SuccessCallback;

import java.util.LinkedHashMap;
import java.util.Map;

public class LoadLayout extends FrameLayout {

    private final Map<Class<? extends Callback>, Callback> callbacks = new LinkedHashMap<>();
    private final Callback.OnReloadListener onReloadListener;
    private Class<? extends Callback> current;
    private View stateView;

    public LoadLayout(Context context, Callback.OnReloadListener onReloadListener) {
        super(context);
        this.onReloadListener = onReloadListener;
    }

    void setupSuccessLayout(SuccessCallback success) {
        callbacks.put(SuccessCallback.class, success);
        addView(success.getRootView(), 0);
        current = SuccessCallback.class;
    }

    void setupCallback(Callback callback) {
        callback.setCallback(getContext(), onReloadListener);
        callbacks.put(callback.getClass(), callback);
    }

    public void showCallback(final Class<? extends Callback> status) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show(status);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(status);
                }
            });
        }
    }

    private void show(Class<? extends Callback> status) {
        Callback target = callbacks.get(status);
        // The library throws IllegalArgumentException for any state that was never added. This
        // stub throws only when the state's class cannot be built.
        if (target == null) {
            // A state that was not added to the builder is created from its no-argument
            // constructor, so LoadSir.getDefault() can show the app's page classes.
            try {
                target = status.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException("The Callback (" + status.getName() + ") is nonexistent.", e);
            }
            setupCallback(target);
        }
        if (status == current) {
            return;
        }
        Callback previous = callbacks.get(current);
        if (previous != null && !(previous instanceof SuccessCallback)) {
            previous.onDetach();
        }
        if (stateView != null) {
            removeView(stateView);
            stateView = null;
        }
        SuccessCallback success = (SuccessCallback) callbacks.get(SuccessCallback.class);
        if (target instanceof SuccessCallback) {
            success.setVisible(true);
        } else {
            success.setVisible(false);
            stateView = target.getRootView();
            addView(stateView);
            target.onAttach(getContext(), stateView);
        }
        current = status;
    }
}
