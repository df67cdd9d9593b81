/*
 * Shows a dimmed, full-width dialog whose height is a share of the screen height in tenths. It
 * reuses the bottom dialog's layout and animation, and without a rate it uses 5, which is half the
 * screen.
 */
package com.draralor.dialog;

import com.draralor.R;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * 空白的弹窗, setContentView(View view) 设置具体内容,
 * 宽度占满屏幕, 高度为屏幕高度的 rate/10
 */

public class MiddleDialog extends BaseDialog {

    protected LinearLayout container;
    private boolean backDisabled = false;

    public MiddleDialog(Context context) {
        this(context, 5);
    }

    public MiddleDialog(Context context, int rate) {
        super(context);
        super.setContentView(R.layout.dialog_bottom);

        Window window = getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        windowParams.dimAmount = 0.6f;
        window.setWindowAnimations(R.style.BottomDialogAnimation);
        // Multiplying before dividing keeps integer precision: 1920 * 5 / 10 gives 960, while
        // computing rate / 10 first would give 0 for any rate below 10. No gravity is set, so the
        // window keeps its default placement.
        window.setLayout(window.getWindowManager().getDefaultDisplay().getWidth(), window.getWindowManager().getDefaultDisplay().getHeight() * rate / 10);

        container = (LinearLayout) findViewById(R.id.dialog_container);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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

    /**
     * Exposes the content container so callers can work on the same view that setContentView
     * fills.
     */
    public View getContainer() {
        return container;
    }
}
