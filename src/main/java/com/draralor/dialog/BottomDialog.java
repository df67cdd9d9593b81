/*
 * Shows a dimmed dialog pinned to the bottom edge at full screen width, with its height set by the
 * content and a slide-in from BottomDialogAnimation. Content from setContentView goes into a
 * LinearLayout container that subclasses can reach directly.
 */
package com.draralor.dialog;

import com.draralor.R;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * 底部弹窗, setContentView(View view) 设置具体内容
 */

public class BottomDialog extends BaseDialog {

    protected LinearLayout container;
    private boolean backDisabled = false;

    public BottomDialog(Context context) {
        super(context);
        // The frame is inflated first so container can be looked up; the override below needs a
        // container that is not null.
        super.setContentView(R.layout.dialog_bottom);

        Window window = getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        windowParams.dimAmount = 0.6f;
        window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        window.setWindowAnimations(R.style.BottomDialogAnimation); // 添加动画
        int width = window.getWindowManager().getDefaultDisplay().getWidth();
        window.getWindowManager().getDefaultDisplay().getHeight();
        // Full width, for example 1080 pixels, and wrap-content height, so the sheet grows with
        // its content.
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        container = (LinearLayout) findViewById(R.id.dialog_container);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while backDisabled is true; otherwise default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && backDisabled) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(View.inflate(getContext(), layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        container.removeAllViews();
        container.addView(view, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1));
    }
}
