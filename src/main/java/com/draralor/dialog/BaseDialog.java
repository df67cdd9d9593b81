/*
 * Base class for dialogs that removes the title and makes the window background transparent in its
 * constructor. It records the view passed through any of its three setContentView overloads, so
 * getContentView returns the last one. The layout-id overload inflates the view itself and then
 * calls the framework's setContentView(View) directly.
 */
package com.draralor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * 弹窗基类: 无标题栏、透明窗口背景, 由子类在构造方法里用 super.setContentView(layout) 装入外框布局,
 * 再把各自的内容放进外框里的 dialog_container。
 * getContentView() 返回装入的外框布局, 调用方从中 findViewById 取内容里的控件。
 */
public class BaseDialog extends Dialog {

    private View contentView;

    public BaseDialog(Context context) {
        super(context);
        // The frame layouts draw their own look, so the window has no title and no panel background.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Not routed through setContentView(View): subclasses override that one to fill their
        // container, which does not exist yet while they load their frame through super.
        contentView = View.inflate(getContext(), layoutResID, null);
        super.setContentView(contentView);
    }

    @Override
    public void setContentView(View view) {
        contentView = view;
        super.setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        contentView = view;
        super.setContentView(view, params);
    }

    /**
     * The view last handed to this class's setContentView (the frame layout of the subclasses).
     */
    public View getContentView() {
        return contentView;
    }
}
