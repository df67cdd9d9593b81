/*
 * Provides page 1 of MoovRingMainActivity, built from the moov_ring_health_fragment layout. A tap
 * on the view moov_ring_health_fragment_view starts MoovRingNibpMeasureActivity. The lifecycle
 * overrides defer to LoadingFragment. List item clicks only run a double-click check, and its
 * result is discarded.
 */
package com.draralor.activity.main.moovring;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.OnClick;

import app.AppComponent;
import com.draralor.R;
import com.draralor.activity.measure.MoovRingNibpMeasureActivity;
import com.draralor.base.ClickableListAdapter;
import com.draralor.base.LoadingFragment;
import com.draralor.utils.ButtonUtils;

public class MoovRingHealthFragment extends LoadingFragment implements ClickableListAdapter.OnItemClickListener, ClickableListAdapter.OnItemChildClickListener {
    private static final String TAG = MoovRingHealthFragment.class.getSimpleName();

    /**
     * OnClick carries no ids here, because the binding class attaches this method to
     * moov_ring_health_fragment_view itself. The id check keeps any other view passed in from
     * starting the activity, and getActivity supplies the context for the intent.
     */
    @OnClick
    void doClick(View view) {
        if (view.getId() == R.id.moov_ring_health_fragment_view) {
            startActivity(new Intent(getActivity(), MoovRingNibpMeasureActivity.class));
        }
    }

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
        ButtonUtils.isFastDoubleClick(position);
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.moov_ring_health_fragment;
    }

    /**
     * Empty, so no dependencies are taken from the app component.
     */
    @Override
    protected void setupFragmentComponent(AppComponent appComponent) {
    }
}
