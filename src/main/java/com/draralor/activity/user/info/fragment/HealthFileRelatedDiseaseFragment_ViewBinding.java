/*
 * Looks up the RecyclerView with ID rv and stores it in HealthFileRelatedDiseaseFragment's mRv.
 * unbind clears that field and may run once, since a second call finds no target and throws.
 */
package com.draralor.activity.user.info.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draralor.R;

public class HealthFileRelatedDiseaseFragment_ViewBinding implements Unbinder {
    private HealthFileRelatedDiseaseFragment target;

    public HealthFileRelatedDiseaseFragment_ViewBinding(HealthFileRelatedDiseaseFragment target, View source) {
        this.target = target;

        target.mRv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRv'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        HealthFileRelatedDiseaseFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRv = null;
    }
}
