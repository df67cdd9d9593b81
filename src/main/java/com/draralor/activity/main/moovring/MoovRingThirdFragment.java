/*
 * Provides page 3 of MoovRingMainActivity, built from the moov_ring_third_fragment layout. Its
 * lifecycle overrides only defer to LoadingFragment, and its list item clicks only run a
 * double-click check.
 */
package com.draralor.activity.main.moovring;

import android.os.Bundle;

import app.AppComponent;
import com.draralor.R;
import com.draralor.base.ClickableListAdapter;
import com.draralor.base.LoadingFragment;
import com.draralor.utils.ButtonUtils;

public class MoovRingThirdFragment extends LoadingFragment implements ClickableListAdapter.OnItemClickListener, ClickableListAdapter.OnItemChildClickListener {
    private static final String TAG = MoovRingThirdFragment.class.getSimpleName();

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    protected void initView(Bundle bundle) {
        super.initView(bundle);
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onItemChildClick(int position, int viewId, Object item) {
    }

    @Override
    public void onItemClick(int position) {
        // The result is discarded, so this call has an effect only through state that ButtonUtils
        // keeps between calls.
        ButtonUtils.isFastDoubleClick(position);
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.moov_ring_third_fragment;
    }

    /**
     * Empty, so this page takes nothing from the app component.
     */
    @Override
    protected void setupFragmentComponent(AppComponent appComponent) {
    }
}
