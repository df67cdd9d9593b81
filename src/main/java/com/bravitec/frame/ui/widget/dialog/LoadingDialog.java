/*
 * Modal loading dialog with a spinning image, an optional label, an optional tip and optional
 * custom icons. The constructor inflates the layout, dims the window behind it and attaches the
 * spin animation. show, startAnimation and onWindowFocusChanged each reload the animation and
 * start it. dismiss cancels the current one. When backToastEnabled is set, the back key shows
 * backToast instead of reaching the dialog.
 */
package com.bravitec.frame.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.draralor.R;

/**
 * 数据加载Dialog
 */

public class LoadingDialog extends Dialog {

    private ImageView loadingImage;
    private TextView tipText;
    private TextView labelText;
    private ImageView logoImage;
    private Animation animation;
    /**
     * Bound to the looper of the thread that builds the dialog; it runs the delayed restart in
     * onWindowFocusChanged.
     */
    private Handler handler = new Handler();
    /** 加载图标的资源 id **/
    int loadingIconRes = -1;
    /** logo 图标的资源 id **/
    int logoIconRes = -1;
    /**
     * When true, the back key is consumed and backToast is shown.
     */
    private boolean backToastEnabled;
    private String backToast;

    public LoadingDialog(Context context) {
        this(context, null);
    }

    public LoadingDialog(Context context, String label) {
        this(context, label, false,  null);
    }

    public LoadingDialog(Context context, String label, boolean backToastEnabled, String backToast) {
        super(context);
        this.backToastEnabled = backToastEnabled;
        this.backToast = backToast;

        // The theme is set on the context before setContentView, so the inflated layout uses it.
        getContext().setTheme(android.R.style.Theme_InputMethod);
        setContentView(R.layout.loading_dialog);
        loadingImage = findViewById(R.id.iv_loading);
        tipText = (TextView) findViewById(R.id.tv_loading_tip);
        labelText = (TextView) findViewById(R.id.tv_loading_label);
        logoImage = (ImageView) findViewById(R.id.iv_logo);
        if (-1 != logoIconRes) {
            logoImage.setBackgroundResource(logoIconRes);
        }
        if (-1 != loadingIconRes) {
            loadingImage.setBackgroundResource(loadingIconRes);
        }
        // An empty or null label keeps the layout's default text.
        if (!TextUtils.isEmpty(label)) {
            setLabel(label);
        }
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // Assigning flags replaces every existing window flag with FLAG_DIM_BEHIND alone, so
        // dimAmount 0.6 darkens the screen behind the dialog.
        wl.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wl.dimAmount = 0.6f;
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        loadingImage.setAnimation(animation = AnimationUtils.loadAnimation(getContext(), R.anim.loading));
    }

    /**
     * Set display text with
     * @param label
     */
    public void setLabel(String label) {
        // Empty or null input leaves the current label in place.
        if (TextUtils.isEmpty(label))
            return;
        labelText.setText(label);
    }



    @Override
    public void dismiss() {
        // Cancels whichever animation instance was loaded last.
        if (animation != null) {
            animation.cancel();
        }
        super.dismiss();
    }

    /**
     * Set the dialog prompts, you can choose not to set
     *
     * @param tip
     */
    public void setTip(String tip) {
        // An empty or null tip hides the view with GONE, so the tip takes no layout space.
        if (!TextUtils.isEmpty(tip)) {
            tipText.setText(tip);
            tipText.setVisibility(View.VISIBLE);
        } else {
            tipText.setVisibility(View.GONE);
        }
    }

    public void startAnimation() {
        try {
            // A fresh Animation is loaded on each call, and the field keeps only the newest one
            // for dismiss to cancel.
            this.animation = AnimationUtils.loadAnimation(this.getContext(), R.anim.loading);
            loadingImage.startAnimation(this.animation);
            this.animation.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set loading and logo icons
     *
     * @param loadingIconRes
     * @param logoImageRes
     */
    public void setIcons(int loadingIconRes, int logoImageRes) {
        this.loadingIconRes = loadingIconRes;
        this.logoIconRes = logoImageRes;
        // -1 means keep the current image. The null checks cover calls made before the views are
        // found.
        if (-1 != logoIconRes && null != logoImage) {
            logoImage.setBackgroundResource(logoIconRes);
        }
        if (-1 != loadingIconRes && null != loadingImage) {
            loadingImage.setBackgroundResource(loadingIconRes);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the dialog stays open while the toast is shown.
        if (KeyEvent.KEYCODE_BACK == keyCode && backToastEnabled) {
            Toast.makeText(getContext(), backToast, Toast.LENGTH_SHORT).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Each time the window gains focus, a new animation starts after 50 ms. This restarts
            // the spin, for example after another window took focus away.
            handler.postDelayed(new Runnable() {
                public void run() {
                    try {
                        animation  = AnimationUtils.loadAnimation(getContext(), R.anim.loading);
                        loadingImage.startAnimation(animation);
                        animation.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 50);
        }
    }

    @Override
    public void show() {
        // The animation starts only after super.show, once the dialog's window is showing.
        super.show();
        try {
            this.animation = AnimationUtils.loadAnimation(this.getContext(), R.anim.loading);
            loadingImage.startAnimation(this.animation);
            this.animation.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
