/*
 * Shows a swipeable image guide and then hands off to the splash screen or the privacy-agreement
 * screen. initView looks up the views, adds one page image and one indicator dot per page, and
 * loads the slide animations. It then either leaves at once, when the stored flag says the guide
 * is no longer needed, or lets the user swipe through the pages. Touches go through the
 * GestureDetector to onFling, which moves the ViewFlipper and keeps the selected dot in step with
 * the page. The animation listeners show the confirm text when the last page slides in and hide it
 * when sliding back.
 */
package com.draralor.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.base.LoadingActivity;
import com.draralor.settings.PreferenceStore;
import com.draralor.utils.CSLOG;

public class GuideActivity extends LoadingActivity implements GestureDetector.OnGestureListener {
    private final static String TAG = "GuideActivity";

    private GestureDetector detector;
    private ViewFlipper    viewFlipper;
    TextView               mGuideTv;
    ImageView              mGuideLastIconIv,mGuideLastIv;
    LinearLayout           mDotLl;

    Animation              leftInAnimation;
    Animation              leftOutAnimation;
    Animation              rightInAnimation;
    Animation              rightOutAnimation;
    /**
     * Copied from PreferenceStore in initView; false sends the user straight on without showing
     * the pages.
     */
    boolean                needGuide = true;

    @Override
    protected int provideContentViewId() {
        return R.layout.common_guide_layout;
    }

    /**
     * The selected state set in addImageView and onFling is what marks the dot of the current
     * page.
     */
    private ImageView getDotImageView() {
        ImageView iv = new ImageView(this);
        iv.setImageResource(R.drawable.guide_dot_bg);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        return iv;
    }

    private ImageView getImageView(int resId) {
        ImageView iv = new ImageView(this);
        iv.setImageResource(resId);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return iv;
    }

    protected void addImageView() {
        // Any language other than zh, compared case-insensitively, gets the _en images; both
        // branches add exactly two pages.
        if (!VitaPhoneApplication.getInstance().getPhoneLanguage().equalsIgnoreCase("zh")) {
            viewFlipper.addView(getImageView(R.drawable.guide_first_en));
            viewFlipper.addView(getImageView(R.drawable.guide_last_en));
        }else {
            viewFlipper.addView(getImageView(R.drawable.guide_first));
            viewFlipper.addView(getImageView(R.drawable.guide_last));
        }
        // One dot per page, so dot index i matches flipper child i, which onFling relies on.
        for (int i = 0; i < viewFlipper.getChildCount(); i++) {
            mDotLl.addView(getDotImageView());
        }

        // Marks the first page's dot; the empty catch ignores the case where no dot was added.
        try {
            mDotLl.getChildAt(0).setSelected(true);
        } catch (Exception e) {
        }
    }

    protected void gotoInitAvtivity() {
        // 标记是否需要引导页面
        PreferenceStore.setNeedGuide(false);
        // The guide flag is already cleared. With no privacy agreement pending, SplashActivity
        // replaces the guide with no transition; otherwise the agreement screen opens on top and
        // this activity stays in the back stack.
        if (!PreferenceStore.isNeedPriarcy()) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
            overridePendingTransition(0, 0);
        }else {
            startActivity(new Intent(this, UserPrivacyAgreementGuideActivity.class));
        }

    }

    protected void initAnimation() {
        leftInAnimation = AnimationUtils.loadAnimation(this, R.anim.in_from_left);
        leftOutAnimation = AnimationUtils.loadAnimation(this, R.anim.out_from_left);
        rightInAnimation = AnimationUtils.loadAnimation(this, R.anim.in_from_right);
        rightOutAnimation = AnimationUtils.loadAnimation(this, R.anim.out_from_right);
        leftInAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Runs after a forward slide; when the new page is the last one, the confirm text
                // becomes visible and clickable.
                if (viewFlipper.getDisplayedChild() == viewFlipper.getChildCount() - 1) {
                    mGuideTv.setVisibility(View.VISIBLE);
                    mGuideTv.setEnabled(true);

                }
            }

        });
        rightInAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // showPrevious has already changed the displayed index when this starts, so count
                // - 2 means the user is leaving the last page. With the two pages added here that
                // is index 0, and the confirm text is hidden and disabled again.
                if (viewFlipper.getDisplayedChild() == viewFlipper.getChildCount() - 2) {
                    mGuideTv.setVisibility(View.INVISIBLE);
                    mGuideTv.setEnabled(false);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
    }
    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // A launch that only brought an existing task to the front finishes this instance at once
        // and skips all setup below.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        viewFlipper = (ViewFlipper) this.findViewById(R.id.common_guide_vf);
        mGuideTv = (TextView) this.findViewById(R.id.common_guide_iknown_tv);
        mGuideLastIconIv = (ImageView) this.findViewById(R.id.common_guide_last_icon_iv);
        mGuideLastIv = (ImageView) this.findViewById(R.id.common_guide_last_iv);
        mDotLl = (LinearLayout) this.findViewById(R.id.common_guide_dot_ll);
        findViewById(R.id.common_guide_iknown_tv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoInitAvtivity();
            }
        });
        findViewById(R.id.common_guide_skip_tv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoInitAvtivity();
            }
        });

        // addImageView fills the flipper and the dot row, which onFling and the animation
        // listeners index into.
        detector = new GestureDetector(this);
        addImageView();
        initAnimation();

        // With the guide no longer needed the user leaves straight away; otherwise a pending
        // agreement opens above the guide, which stays beneath it.
        needGuide = PreferenceStore.isNeedGuide();
        if (!needGuide) {
            gotoInitAvtivity();
        }else if (PreferenceStore.isNeedPriarcy()){
            Intent intent = new Intent(this, UserPrivacyAgreementGuideActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity-level touches go to the gesture detector, whose callbacks below act only on a
        // fling.
        return detector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        CSLOG.d(TAG, "e1=" + e1.getX() + " e2=" + e2.getX() + " e1-e2=" + (e1.getX() - e2.getX()));
        // The horizontal distance e1 - e2 sets the direction. Pressing at x=500 and releasing at
        // x=300 gives 200, above 120, so the swipe moves forward. Releasing at x=700 gives -200, a
        // swipe back. Anything within 120 either way returns false.
        if (e1.getX() - e2.getX() > 120) {
            viewFlipper.setInAnimation(leftInAnimation);
            viewFlipper.setOutAnimation(leftOutAnimation);

            // A forward swipe on the last page leaves the guide instead of wrapping to the first
            // page.
            if (viewFlipper.getDisplayedChild() == viewFlipper.getChildCount() - 1) {
                gotoInitAvtivity();
            }else {
                viewFlipper.showNext();
            }

            try {
                // Clears every dot and selects the one at the new index; the catch covers a dot
                // row shorter than the page count.
                for (int i = 0; i < viewFlipper.getChildCount(); i++) {
                    mDotLl.getChildAt(i).setSelected(false);
                }
                mDotLl.getChildAt(viewFlipper.getDisplayedChild()).setSelected(true);
            } catch (Exception ex) {
            }
            return true;
        } else if (e1.getX() - e2.getX() < -120) {
            viewFlipper.setInAnimation(rightInAnimation);
            viewFlipper.setOutAnimation(rightOutAnimation);
            // A backward swipe on the first page changes nothing but is still reported as handled.
            if (viewFlipper.getDisplayedChild() != 0) {
                viewFlipper.showPrevious();
                try {
                    for (int i = 0; i < viewFlipper.getChildCount(); i++) {
                        mDotLl.getChildAt(i).setSelected(false);
                    }
                    mDotLl.getChildAt(viewFlipper.getDisplayedChild()).setSelected(true);
                } catch (Exception ex) {
                }

            }
            return true;
        }
        return false;
    }

}
