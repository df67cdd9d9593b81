/*
 * A LoadingFragment that only supplies the ute_simple_fragment layout and adds no behavior of its
 * own.
 */
package com.draralor.activity.ute.fragment;

import android.os.Bundle;

import com.draralor.R;
import com.draralor.base.LoadingFragment;

public class UteSimpleFragment extends LoadingFragment {

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.ute_simple_fragment;
    }

}
