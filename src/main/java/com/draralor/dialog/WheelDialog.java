/*
 * A middle dialog for wheel pickers that replaces the half-screen height with full width and
 * content-sized height.
 */
package com.draralor.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * 用于显示 WheelView 的弹窗
 */

public class WheelDialog extends MiddleDialog {

    public WheelDialog(Context context) {
        super(context);
        // Runs after the parent constructor, so this layout replaces the rate-based size set
        // there.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void setContentView(View view) {
        container.removeAllViews();
        container.addView(view, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1));
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(View.inflate(getContext(), layoutResID, null));
    }

    /**
     * Returns the same container the parent exposes.
     */
    @Override
    public View getContainer() {
        return container;
    }
}
