/*
 * Provides page 0 of MoovRingMainActivity, where tapping the image plays a short pulse and steps
 * through four drawable frames in a loop. A click scales the image up to 1.2 over 150 ms. When
 * that ends, the image switches to the frame at frameIndex and scales back to 1.0 over 150 ms. The
 * other lifecycle and list callbacks either defer to LoadingFragment or only run a double-click
 * check whose result is discarded.
 */
package com.draralor.activity.main.moovring;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import app.AppComponent;
import com.draralor.R;
import com.draralor.base.ClickableListAdapter;
import com.draralor.base.LoadingFragment;
import com.draralor.utils.ButtonUtils;

public class MoovRingHomeFragment extends LoadingFragment implements ClickableListAdapter.OnItemClickListener, ClickableListAdapter.OnItemChildClickListener {
    private static final String TAG = MoovRingHomeFragment.class.getSimpleName();
    @BindView(R.id.moov_ring_home_fragment_view)
    ImageView mIv;
    /**
     * This array is indexed by frameIndex, which stays within 0 to 3 whenever onAnimationEnd reads
     * it.
     */
    int[] frameIcons = {R.drawable.moov_ring_home_fragment_image, R.drawable.moov_ring_home_fragment_image_2, R.drawable.moov_ring_home_fragment_image_3, R.drawable.moov_ring_home_fragment_image_4};
    /**
     * The index starts at 0, so the first click shows index 1. It is -1 only after the last frame
     * has been shown.
     */
    int frameIndex = 0;

    // Each click scales the image up, swaps to the next frame, then scales it back down
    @OnClick
    void doClick(View view) {
        // A value of 3 means the pulse for the last frame is still running. Clicks are ignored
        // until its end handler resets the index to -1.
        if (ButtonUtils.isFastDoubleClick() || this.frameIndex >= 3) {
            return;
        }
        // The index is incremented before the animation so that the end handler reads the new
        // value. Starting from 0, the frames go 1, 2, 3, then back to 0.
        this.frameIndex++;
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(ObjectAnimator.ofFloat(this.mIv, View.SCALE_X, 1.2f));
        animatorSet.play(ObjectAnimator.ofFloat(this.mIv, View.SCALE_Y, 1.2f));
        animatorSet.setDuration(150L);
        animatorSet.start();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                MoovRingHomeFragment.this.mIv.setImageResource(MoovRingHomeFragment.this.frameIcons[MoovRingHomeFragment.this.frameIndex]);
                AnimatorSet shrinkSet = new AnimatorSet();
                shrinkSet.play(ObjectAnimator.ofFloat(MoovRingHomeFragment.this.mIv, View.SCALE_X, 1.0f));
                shrinkSet.play(ObjectAnimator.ofFloat(MoovRingHomeFragment.this.mIv, View.SCALE_Y, 1.0f));
                shrinkSet.setDuration(150L);
                shrinkSet.start();
                // After the last frame, restart the cycle from the first one
                if (MoovRingHomeFragment.this.frameIndex >= 3) {
                    // The value is -1 rather than 0 because the next click increments before use:
                    // -1 becomes 0, which shows the first frame.
                    MoovRingHomeFragment.this.frameIndex = -1;
                }
            }
        });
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
        return R.layout.moov_ring_home_fragment;
    }

    @Override
    protected void setupFragmentComponent(AppComponent appComponent) {
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
