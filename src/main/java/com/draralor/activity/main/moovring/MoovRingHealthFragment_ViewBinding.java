/*
 * Connects the health fragment's moov_ring_health_fragment_view to its doClick through a
 * debouncing listener, and removes that link on unbind.
 */
package com.draralor.activity.main.moovring;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.R;

public class MoovRingHealthFragment_ViewBinding implements Unbinder {
    private View clickView;
    private MoovRingHealthFragment target;

    public MoovRingHealthFragment_ViewBinding(final MoovRingHealthFragment moovRingHealthFragment, View view) {
        this.target = moovRingHealthFragment;
        View measureView = Utils.findRequiredView(view, R.id.moov_ring_health_fragment_view, "method 'doClick'");
        // The view is kept so that unbind can remove the listener; otherwise it would keep calling
        // into the fragment.
        this.clickView = measureView;
        measureView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                moovRingHealthFragment.doClick(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        if (this.target != null) {
            // Clearing target first makes a second unbind throw rather than touch the already
            // nulled view.
            this.target = null;
            this.clickView.setOnClickListener(null);
            this.clickView = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
