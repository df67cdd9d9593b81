/*
 * Binds the home fragment's image view as mIv and routes its clicks to doClick. Unbind clears both
 * again.
 */
package com.draralor.activity.main.moovring;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.R;

public class MoovRingHomeFragment_ViewBinding implements Unbinder {
    private View iconView;
    private MoovRingHomeFragment target;

    public MoovRingHomeFragment_ViewBinding(final MoovRingHomeFragment moovRingHomeFragment, View view) {
        this.target = moovRingHomeFragment;
        // One lookup serves both the field and the click handler. castView then fails right away
        // if the view is not an ImageView.
        View boundView = Utils.findRequiredView(view, R.id.moov_ring_home_fragment_view, "field 'mIv' and method 'doClick'");
        moovRingHomeFragment.mIv = Utils.castView(boundView, R.id.moov_ring_home_fragment_view, "field 'mIv'", ImageView.class);
        this.iconView = boundView;
        // The debouncing listener drops a click that arrives right after another one. This happens
        // before the fragment's own double-click check runs.
        boundView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                moovRingHomeFragment.doClick(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        MoovRingHomeFragment moovRingHomeFragment = this.target;
        if (moovRingHomeFragment != null) {
            // Nulling target first makes a second unbind throw. mIv is cleared so that the
            // fragment holds no view after unbinding.
            this.target = null;
            moovRingHomeFragment.mIv = null;
            this.iconView.setOnClickListener(null);
            this.iconView = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
