/*
 * An overlay for loading, empty and error states, built from a layout with a progress bar and a
 * message area. Showing the overlay hides an optional custom content view, and hiding the overlay
 * shows that view again, so the two swap places. Inside the overlay, the progress bar and the
 * message container exclude each other: showProgress hides the message area and showMessage hides
 * the progress bar. showLoading and showEmpty reset errorShown, and showError sets it.
 */
package com.draralor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.draralor.phone.R;

public class ReportTipView extends FrameLayout {

    private View customView;
    private TextView messageView;
    private ProgressBar progressBar;
    private ConstraintLayout contentLayout;
    private boolean errorShown;

    public ReportTipView(Context context) {
        super(context);

        initView(context);
        initAttributes(context, null);
    }

    public ReportTipView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {

    }

    private void hideCustomView() {
        if (customView != null) {
            customView.setVisibility(GONE);
        }
    }

    private void initView(Context context) {
        // The inflated layout becomes this view's children, and the three lookups need its
        // message, progress and tip_container ids, or the later visibility calls fail.
        inflate(context, R.layout.layout_progress_mask, this);
        messageView = findViewById(R.id.message);
        progressBar = findViewById(R.id.progress);
        contentLayout = findViewById(R.id.tip_container);
    }

    private void showCustomView() {
        if (customView != null) {
            customView.setVisibility(VISIBLE);
        }
    }

    /**
     * Only stores the reference; its visibility changes on the next show or hide.
     */
    public void setCustomView(View customView) {
        this.customView = customView;
    }

    public void hideProgress() {
        progressBar.setVisibility(GONE);

    }

    public void hide() {
        setVisibility(GONE);
        showCustomView();
    }

    public boolean isProgressShowing() {
        return progressBar.getVisibility() == VISIBLE;
    }

    /**
     * Unlike showLoading and showEmpty, this does not call show(), so an overlay that is currently
     * gone stays gone.
     */
    public void showError(String text1) {
        errorShown = true;
        showMessage(text1);
    }

    public void showProgress() {
        progressBar.setVisibility(VISIBLE);
        contentLayout.setVisibility(GONE);
    }

    /**
     * Reports only this view's own visibility, whereas View.isShown also needs every ancestor to
     * be visible.
     */
    @Override
    public boolean isShown() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        setVisibility(VISIBLE);
        hideCustomView();
    }

    /**
     * 显示加载中
     */
    public void showLoading() {
        errorShown = false;
        show();
        showProgress();
    }

    /**
     * 显示无数据提示
     */
    public void showEmpty(String text) {
        errorShown = false;
        show();
        showMessage(text);
    }

    public void showMessage(String text) {
        hideProgress();
        contentLayout.setVisibility(VISIBLE);
        messageView.setText(text);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super runs first so that getMeasuredWidth and getMeasuredHeight hold the FrameLayout's
        // own result for the switches below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


        int w = MeasureSpec.getMode(widthMeasureSpec);
        int h = MeasureSpec.getMode(heightMeasureSpec);
        int width = 0;
        switch (w) {
            case MeasureSpec.AT_MOST:
                // AT_MOST uses the smaller of the size measured by super and the spec size, and
                // UNSPECIFIED uses the measured size. With AT_MOST 500 and a measured width of
                // 300, the result is 300.
                width = Math.min(getMeasuredWidth(), MeasureSpec.getSize(widthMeasureSpec));
                break;
            // EXACTLY takes the spec size whatever the children measured.
            case MeasureSpec.EXACTLY:
                width = MeasureSpec.getSize(widthMeasureSpec);
                break;
            case MeasureSpec.UNSPECIFIED:
                width = getMeasuredWidth();
                break;
        }
        int height = 0;
        switch (h) {
            case MeasureSpec.AT_MOST:
                height = Math.min(getMeasuredHeight(), MeasureSpec.getSize(heightMeasureSpec));
                break;
            case MeasureSpec.EXACTLY:
                height = MeasureSpec.getSize(heightMeasureSpec);
                break;
            case MeasureSpec.UNSPECIFIED:
                height = getMeasuredHeight();
                break;
        }
        // Replaces the dimensions super recorded; each switch covers all three modes, so the 0
        // defaults are always overwritten.
        setMeasuredDimension(width, height);
    }
}
