/*
 * Shows a blank, dimmed dialog sized to 90% of screen width and 80% of screen height, with caller
 * content placed in a RelativeLayout from its own layout. The constructor installs the frame
 * through super.setContentView. After that, the overridden setContentView variants swap views
 * inside that container instead of replacing the whole window content. The dialog registers itself
 * as its own dismiss listener and passes the event on to an optional DismissListener.
 */
package com.draralor.dialog;

import com.draralor.R;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * 空白的弹窗, setContentView(View view) 设置具体内容
 */

public class BaseEmptyDialog extends BaseDialog implements DialogInterface.OnDismissListener {
    private static final String TAG = BaseEmptyDialog.class.getSimpleName();

    private RelativeLayout container;
    private boolean backDisabled = false;
    private DismissListener dismissListener;

    public BaseEmptyDialog(Context context) {
        super(context);
        // This must call super: the overridden setContentView needs container, which can only be
        // found after this frame is inflated.
        super.setContentView(R.layout.dialog_empty_alert_view);

        Window window = getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // The assignment replaces any existing window flags with dim-behind alone, and dimAmount
        // 0.6 darkens the content behind the dialog.
        windowParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        windowParams.dimAmount = 0.6f;
        // On a 1080x1920 display this gives 972x1536 pixels.
        window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9),
                (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.8));

        container = (RelativeLayout) findViewById(R.id.dialog_container);
        setOnDismissListener(this);
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed only while backDisabled is true; otherwise default handling
        // applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && backDisabled) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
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
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        container.removeAllViews();
        container.addView(view, params);
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(View.inflate(getContext(), layoutResID, null));
    }

    public interface DismissListener {
        void onDismiss();
    }
}
