/*
 * Fills the seven RadioButton fields of a HealthFileFamilyHistoryFragment from a source view by id
 * and clears them again in unbind. Each lookup uses findRequiredViewAsType, which throws if the id
 * is missing from the layout or is not a RadioButton, so the layout must contain all seven.
 */
package com.draralor.activity.user.info.fragment;

import android.view.View;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draralor.R;

/**
 * 健康档案-家族史
 */

public class HealthFileFamilyHistoryFragment_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and nulled by unbind; null marks the bindings as cleared.
     */
    private HealthFileFamilyHistoryFragment target;

    public HealthFileFamilyHistoryFragment_ViewBinding(HealthFileFamilyHistoryFragment target,
                                                       View source) {
        this.target = target;

        target.mGxyRb = Utils.findRequiredViewAsType(source, R.id.rb_gxy, "field 'mGxyRb'",
                RadioButton.class);
        target.mGxbRb = Utils.findRequiredViewAsType(source, R.id.rb_gxb, "field 'mGxbRb'",
                RadioButton.class);
        target.mTnbRb = Utils.findRequiredViewAsType(source, R.id.rb_tnb, "field 'mTnbRb'",
                RadioButton.class);
        target.mNczRb = Utils.findRequiredViewAsType(source, R.id.rb_ncz, "field 'mNczRb'",
                RadioButton.class);
        target.mGzxzRb = Utils.findRequiredViewAsType(source, R.id.rb_gzxz, "field 'mGzxzRb'",
                RadioButton.class);
        target.mSzbRb = Utils.findRequiredViewAsType(source, R.id.rb_szb, "field 'mSzbRb'",
                RadioButton.class);
        target.mNoneRb = Utils.findRequiredViewAsType(source, R.id.rb_none, "field 'mNoneRb'",
                RadioButton.class);
    }

    @Override
    public void unbind() {
        HealthFileFamilyHistoryFragment target = this.target;
        // A second unbind throws instead of repeating the clear.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields lets the views go with their layout, and any later use of them throws
        // a NullPointerException.
        target.mGxyRb = null;
        target.mGxbRb = null;
        target.mTnbRb = null;
        target.mNczRb = null;
        target.mGzxzRb = null;
        target.mSzbRb = null;
        target.mNoneRb = null;
    }
}
