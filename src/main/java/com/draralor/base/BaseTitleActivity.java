/*
 * Wraps an MVP activity's screen in a shared title-bar layout. provideContentViewId supplies
 * base_activity_title, and updateContentView looks up the title-bar views and the content frame,
 * then wires the left back controls and the right icon button. The setContentView overloads place
 * subclass content inside that frame instead of replacing the window, so they need flContent to
 * have been found by updateContentView first. Back key, system back and the left button all ask
 * onBackOrCancelPressed, where a true return keeps the activity open. onCreate tints the status
 * bar by API level with providerStatusBarColor, unless that returns NOT_USE_STATUSBAR_COLOR.
 */
package com.draralor.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.draralor.R;

import app.mvp.BasePresenter;

/**
 * 该类给已经实现了基于MVP设计模式的Activity一个给定的标题栏。
 * 该类可以设置标题栏的左侧、右侧(文本或者图片)按钮以及标题文本。
 */
@SuppressLint("ResourceAsColor")
public class BaseTitleActivity<P extends BasePresenter> extends LoadingActivity<P> {

    /**
     * 不使用沉浸式状态栏的用户界面的标志
     */
    protected static final int NOT_USE_STATUSBAR_COLOR = -10086;

    protected LinearLayout llTitle;
    protected RelativeLayout llTitleBar;
    /**
     * Frame inside the title layout that holds the subclass's own content; every setContentView
     * overload clears it before adding, so at most one content view sits in it at a time.
     */
    private FrameLayout flContent;

    protected Button btnRight;
    protected ImageView btnTitleRight;
    protected TextView tvContextBtn;

    protected ImageView ivTitleLeftMore;

    protected ImageView btnTitleRightLeft;

    /**
     * 标题栏左侧 返回按钮
     */
    protected ImageButton btnTitleLeft;

    /**
     * 标题栏右侧 文本按钮
     */
    protected TextView tvRight;

    protected TextView tvTitle;
    protected TextView tvTitleCenter;
    private View llTitleBelowShadow;

    /**
     * 初始化视图
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
    }

    /**
     * 初始化事件监听器
     */
    @Override
    protected void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
    }

    /**
     * 初始化变量
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
    }

    /**
     * 标题栏右侧按钮的点击事件，由子类重写
     */
    protected void onRightBtnClick() {
        // 默认为空
    }

    /**
     * 处理消息执行
     */
    @Override
    protected void handlerMessage(Message msg) {
        super.handlerMessage(msg);
    }

    /**
     * 提供用户界面layout的ID
     */
    @Override
    protected int provideContentViewId() {
        // Subclasses that override this must keep the ids looked up in updateContentView,
        // otherwise those fields stay null and the setters that use them without a null check fail
        // when called.
        return R.layout.base_activity_title;
    }

    /**
     * 按下返回键时调用。这里会先调用onBackOrCancelPressed()，其返回false时才执行默认的返回处理。
     */
    @Override
    public void onBackPressed() {
        if (!onBackOrCancelPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * 按下返回键且onBackOrCancelPressed返回true时，消费该事件，onBackPressed将不会被调用。
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the hook returns true the BACK key is consumed here, so onBackPressed is not
        // reached for that key press; any other key, or a false return, falls through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (onBackOrCancelPressed()) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 用于子类的回调，当点击手机自带的“返回一般按钮”或者点击屏幕左上角的返回一般按钮时会被调用
     */
    protected boolean onBackOrCancelPressed() {
        return false;
    }

    /**
     * 用布局ID设置Content的View
     */
    @Override
    public void setContentView(int layoutResId) {
        // Inflating against flContent with attachToRoot false lets the layout's root params be
        // built for a FrameLayout, while the view is still only added after the old content has
        // been removed.
        View view = getLayoutInflater().inflate(layoutResId, flContent, false);
        flContent.removeAllViews();
        flContent.addView(view);
    }

    /**
     * 设置Content的View
     */
    @Override
    public void setContentView(View view) {
        flContent.removeAllViews();
        // Without caller-supplied params the view is made to fill the whole content frame.
        flContent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 设置Content的View
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        flContent.removeAllViews();
        flContent.addView(view, params);
    }

    /**
     * 设置Title文本
     * 
     * @param titleId
     *            标题栏的文本ID
     */
    @Override
    public void setTitle(int titleId) {
        // Resolves the string and delegates to the String overload, so its null check on tvTitle
        // covers both overloads.
        setTitle(getString(titleId));
    }

    /**
     * 设置Title文本
     * 
     * @param title
     *            标题栏的文本
     */
    public void setTitle(String title) {
        // tvTitle is null until updateContentView has looked it up, so an early call is ignored
        // instead of failing.
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    /**
     * 设置Title的文本颜色
     * 
     * @param color
     *            颜色资源ID
     */
    @Override
    public void setTitleColor(int color) {
        if (tvTitle != null) {
            // Here color is a colour resource id that gets resolved, unlike
            // setTitleBackgroundColor, which expects a raw ARGB value.
            tvTitle.setTextColor(getResources().getColor(color));
        }
    }

    /**
     * 设置Title的背景颜色
     * 
     * @param color
     *            颜色
     */
    public void setTitleBackgroundColor(int color) {
        // color is taken as a literal ARGB int, for example 0xFFFFFFFF for opaque white; passing a
        // resource id here would be drawn as whatever colour that number encodes.
        Drawable drawable = new ColorDrawable(color);
        setTitleBarBackground(drawable);
    }

    /**
     * 设置标题栏的背景图案
     */
    @SuppressLint("NewApi")
    public void setTitleBarBackground(Drawable drawable) {
        llTitleBar.setBackground(drawable);
    }

    /**
     * 设置标题栏的背景图案
     */
    public void setTitleBarBackgroundResId(int resId) {
        llTitleBar.setBackgroundResource(resId);
    }

    /**
     * 设置标题栏的背景资源
     */
    public void setIitleBarBrackgroundId(int resId) {
        llTitleBar.setBackgroundResource(resId);
    }

    /**
     * 用自定义View替换标题栏的内容
     * 
     * @param view
     *            新的标题栏内容
     */
    public void setTitleView(View view) {
        // Removing all children takes the built-in back button, titles and right buttons out of
        // the bar; their fields still point at the detached views, so later setters change views
        // that are no longer shown.
        llTitleBar.removeAllViews();
        llTitleBar.addView(view, new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        llTitleBar.postInvalidate();
    }

    public void setTitleBelowShadeGone() {
        llTitleBelowShadow.setVisibility(View.GONE);
    }

    /**
     * 标题栏左侧按钮（图标）设置ImgSrc（图片）
     */
    public void setTitleLeftImageResource(int resId) {
        btnTitleLeft.setImageResource(resId);
        // Clearing the background leaves only the new icon visible on the bar.
        btnTitleLeft.setBackground(null);
    }

    /**
     * 标题栏左侧按钮（图标）设置Bg（背景）
     */
    public void setTitleLeftBackgroundId(int resId) {
        btnTitleLeft.setBackgroundResource(resId);
    }

    public void setRightTextId(int resId) {
        btnRight.setText(resId);
    }

    public void setRightTextColorId(int resId) {
        btnRight.setTextColor(ContextCompat.getColor(this, resId));
    }

    public void setRightButtonListener(View.OnClickListener listener) {
        btnRight.setOnClickListener(listener);
    }

    public void setRightTextButtonListener(View.OnClickListener listener) {
        tvContextBtn.setOnClickListener(listener);
    }

    public void setRightTextViewTextId(int textId) {
        // Setting the text also makes the text button visible, so callers need no separate
        // visibility call.
        tvContextBtn.setText(getString(textId));
        tvContextBtn.setVisibility(View.VISIBLE);
    }

    public void setRightTextViewBackgroundId(int resid) {
        tvContextBtn.setBackgroundResource(resid);
    }

    public void setBtnRightInVisibile() {
        btnRight.setVisibility(View.INVISIBLE);
    }

    public void setBtnRightVisibile() {
        btnRight.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the image source, shows the icon and routes its clicks to onRightBtnClick, replacing
     * any listener attached earlier.
     */
    public void setTitleRightImageButtonListener(int imgResId) {
        btnTitleRight.setImageResource(imgResId);
        btnTitleRight.setVisibility(View.VISIBLE);
        btnTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightBtnClick();
            }
        });
    }

    /**
     * 设置标题栏右侧的图标按钮bg
     */
    public void setTitleRightButtonListener(int resId) {
        // Works like the image-source variant, but the resource becomes the icon's background
        // instead of its image.
        btnTitleRight.setBackgroundResource(resId);
        btnTitleRight.setVisibility(View.VISIBLE);
        btnTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightBtnClick();
            }
        });
    }

    /**
     * Replaces the onRightBtnClick routing that updateContentView installs on this icon.
     */
    public void setTitleRightButtonListener(View.OnClickListener listener) {
        btnTitleRight.setOnClickListener(listener);
    }

    public void setTitleBtnRightInVisible() {
        btnTitleRight.setVisibility(View.INVISIBLE);
    }

    public void setTitleBtnRightVisible() {
        btnTitleRight.setVisibility(View.VISIBLE);
    }

    public void setTitleRightBackgroundId(int resid) {
        btnTitleRight.setBackgroundResource(resid);
        btnTitleRight.setVisibility(View.VISIBLE);
    }

    /**
     * 设置标题栏左侧返回页面
     */
    protected void setLeftBtnFinish() {
        // The whole title container and the back button get the same handler: a true return from
        // onBackOrCancelPressed keeps the activity open, otherwise finish() closes it directly
        // without going through onBackPressed.
        llTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!onBack()) {
                    finish();
                }
            }
        });
        btnTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!onBack()) {
                    finish();
                }
            }
        });
    }

    private boolean onBack() {
        return onBackOrCancelPressed();
    }

    private void setRightBtn() {
        // Default routing, so a subclass only has to override onRightBtnClick to react to the
        // right icon.
        btnTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRightBtnClick();
            }
        });
    }

    public void setRightTv() {
        // tvRight has no click handling until this runs; setTvRightVisibile shows the view and
        // wires it in one step.
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRightBtnClick();
            }
        });
    }

    public void setTvRightVisibile() {
        tvRight.setVisibility(View.VISIBLE);
        setRightTv();
    }

    public void setRightBackgroundId(int resId) {
        btnRight.setBackgroundResource(resId);
    }

    /**
     * 设置标题栏右侧靠左的图标按钮的点击事件
     */
    public void setTitleRightLeftButtonListener(View.OnClickListener listener) {
        btnTitleRightLeft.setOnClickListener(listener);
    }

    public void setTitleRightLeftBackgroundId(int resId) {
        btnTitleRightLeft.setBackgroundResource(resId);
        btnTitleRightLeft.setVisibility(View.VISIBLE);
    }

    @Override
    protected void updateContentView() {
        super.updateContentView();
        // Each lookup follows super.updateContentView so the views come from the layout now in
        // place; an id missing from that layout leaves its field null.
        flContent = (FrameLayout) findViewById(R.id.fl_content);

        llTitle = (LinearLayout) findViewById(R.id.ll_title_base);
        llTitleBar = (RelativeLayout) findViewById(R.id.ll_app_titlebar);
        btnTitleLeft = (ImageButton) findViewById(R.id.iv_back_img);
        btnTitleRight = (ImageView) findViewById(R.id.iv_btn_right);
        btnRight = (Button) findViewById(R.id.btn_right);
        tvRight = (TextView) findViewById(R.id.tv_right);
        tvTitle = (TextView) findViewById(R.id.tv_title_label);
        tvTitleCenter = (TextView) findViewById(R.id.tv_title_label_center);
        ivTitleLeftMore = (ImageView) findViewById(R.id.iv_title_left_more);
        llTitleBelowShadow = findViewById(R.id.ll_title_below_shadow);
        btnTitleRightLeft = (ImageView) findViewById(R.id.iv_btn_right_left);
        tvContextBtn = (TextView) findViewById(R.id.tv_context_btn);

        // Wiring uses the fields assigned just above, so these calls must stay after the lookups.
        setLeftBtnFinish();
        setRightBtn();
    }

    @TargetApi(21)
    private void setStatusBarUpperAPI21() {
        int color = providerStatusBarColor();
        // A provided colour equal to -10086 is read as the opt-out flag, so the window is left
        // untouched.
        if (color == NOT_USE_STATUSBAR_COLOR) {
            return;
        }

        Window window = getWindow();
        // Clearing the translucent flag, which the API 19 path sets, lets the window paint the
        // status bar with the given colour.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        window.setStatusBarColor(color);
    }

    /**
     * 提供状态栏颜色
     * 
     * <ul>
     * <li>返回 NOT_USE_STATUSBAR_COLOR 时不设置状态栏颜色</li>
     * <li>返回其他颜色值时，状态栏将被设置为该颜色</li>
     * </ul>
     */
    protected int providerStatusBarColor() {
        // Default resolves color_000000, so every subclass gets a tinted status bar unless it
        // overrides this.
        return ContextCompat.getColor(this, R.color.color_000000);
    }

    @TargetApi(19)
    private void setStatusBarUpperAPI19() {
        int color = providerStatusBarColor();
        if (color == NOT_USE_STATUSBAR_COLOR) {
            return;
        }

        // With a translucent status bar, content is drawn under it; a coloured view of status-bar
        // height, placed first in the content frame, then stands in for the bar's colour.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        ViewGroup decorView = (ViewGroup) findViewById(android.R.id.content);
        int statusBarHeight = getStatusBarHeight();

        View statusBarView = decorView.getChildAt(0);

        // A first child whose height already equals the status bar height is taken as the view
        // added by an earlier call and only recoloured, so repeated calls do not stack extra
        // views.
        if ((statusBarView != null) && (statusBarView.getLayoutParams() != null)
                && (statusBarView.getLayoutParams().height == statusBarHeight)) {
            statusBarView.setBackgroundColor(color);
        } else {
            statusBarView = new View(this);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    statusBarHeight);

            statusBarView.setBackgroundColor(color);

            decorView.addView(statusBarView, 0, lp);
        }
    }

    private int getStatusBarHeight() {
        int result = 0;
        // The platform dimen is looked up by name; if it is not found the id is 0, the height
        // stays 0 and the inserted view has no height.
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = this.getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int sysVersion = android.os.Build.VERSION.SDK_INT;

        // Lollipop and later use the native status bar colour, KitKat uses the inserted view, and
        // older versions are left unchanged.
        if (sysVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            setStatusBarUpperAPI21();
        } else if (sysVersion >= android.os.Build.VERSION_CODES.KITKAT) {
            setStatusBarUpperAPI19();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
