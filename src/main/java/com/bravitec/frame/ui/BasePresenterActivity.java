/*
 * Base activity for MVP screens that runs a fixed setup order in onCreate, with hooks that
 * subclasses override. It styles the status bar, calls init, registers with BaseApplication and
 * passes the AppComponent to setupActivityComponent. It then sets and binds the layout, optionally
 * wraps registerTarget in LoadSir, registers with EventBus, and finally calls initView, initData
 * and initListener. onDestroy reverses these registrations and destroys the presenter. Touch
 * dispatch hides the soft keyboard on taps outside chosen EditTexts, and getResources holds the
 * font scale at its default.
 */
package com.bravitec.frame.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.AppComponent;
import app.BaseApplication;
import app.mvp.BasePresenter;
import app.mvp.BaseView;
import lib.frame.core.util.statusbar.StatusBarUtils;

import com.bravitec.frame.ui.widget.callback.EmptyPage;
import com.bravitec.frame.ui.widget.callback.LoadingPage;
import com.bravitec.frame.ui.widget.callback.RetryPage;
import com.bravitec.frame.ui.widget.dialog.LoadingDialog;
import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;

import es.dmoral.toasty.Toasty;

import java.lang.ref.WeakReference;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * MVP模式的Activity基类
 */
public abstract class BasePresenterActivity<P extends BasePresenter> extends FragmentActivity implements BaseView {

    private final static String MARK = Build.MANUFACTURER.toLowerCase();
    /**
     * Set by Dagger or by ActivityPresenterInjector. It may stay null, which onDestroy allows for.
     */
    @Inject
    protected P presenter;
    /**
     * Created lazily by initLoadingDialog and reused across showLoading calls; onDestroy dismisses
     * and clears it.
     */
    protected LoadingDialog loadingDialog = null;
    /**
     * Non-null only if useLoadSir returned true during onCreate; otherwise the showPage methods do
     * nothing.
     */
    protected LoadService mLoadService;
    protected Unbinder mUnbinder;

    /**
     * Cancelable setting used when showLoading first creates the dialog. Only initLoadingDialog
     * changes it, and only while it is creating the dialog.
     */
    private boolean isCancelDialogAble = true;

    /**
     * 通过弱引用持有Activity，把消息转给handlerMessage
     */
    public MyHandler mHandler = new MyHandler(this);

    /**
     * Being static, the handler keeps no hidden reference to the activity. The weak reference lets
     * a finished activity be collected while messages are still queued.
     */
    public static class MyHandler extends Handler {
        private WeakReference<Context> activityRef;

        public MyHandler(Context context) {
            this.activityRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity is collected, or for a context that is not a
            // BasePresenterActivity, are dropped.
            if (activityRef != null && activityRef.get() != null &&
                    activityRef.get() instanceof BasePresenterActivity) {
                ((BasePresenterActivity) activityRef.get()).handlerMessage(msg);
            }
        }
    }

    protected void handlerMessage(Message msg) {

    }

    /**
     * 按下时，若没有点中filterViewByIds中的View，且焦点在hideSoftByEditViewIds指定的EditText上，则隐藏软键盘并清除焦点
     *
     * @param ev 事件
     * @return 是否分发
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is examined. Every event, including this one, is still passed to super,
        // so hiding the keyboard never swallows the tap.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // A press on any view from filterViewByIds leaves the keyboard and focus untouched.
            if (isTouchView(filterViewByIds(), ev)) return super.dispatchTouchEvent(ev);
            if (hideSoftByEditViewIds() == null || hideSoftByEditViewIds().length == 0)
                return super.dispatchTouchEvent(ev);
            View v = getCurrentFocus();
            // Acts only when the focused view is an EditText whose id appears in
            // hideSoftByEditViewIds; focus anywhere else keeps the keyboard open.
            if (isFocusEditText(v, hideSoftByEditViewIds())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                clearViewFocus(v, hideSoftByEditViewIds());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 点击外部时需要隐藏软键盘的EditText的id
     */
    public int[] hideSoftByEditViewIds() {
        return null;
    }

    /**
     * 点中时不隐藏软键盘的View
     */
    public View[] filterViewByIds() {
        return null;
    }

    /**
     * EventBus主线程接收字符串事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String s) {

    }

    /**
     * 字体缩放变化时恢复默认设置
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // getResources is called here for its side effect: the override below resets a non-default
        // font scale. The returned value is ignored.
        if (newConfig.fontScale != 1) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 是否使用沉浸式状态栏
     */
    protected boolean needTranslucent() {
        return false;
    }

    /**
     * Tests each view's on-screen bounds with strict inequalities. For a 50x40 view at (100, 200),
     * a touch at (120, 220) matches, but one at exactly x 100 does not. A null or empty array
     * returns false.
     */
    public boolean isTouchView(View[] views, MotionEvent ev) {
        if (views == null || views.length == 0) return false;
        int[] location = new int[2];
        for (View view : views) {
            view.getLocationOnScreen(location);
            int left = location[0];
            int top = location[1];
            int right = left + view.getWidth();
            int bottom = top + view.getHeight();
            if (ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断EditView
     */
    public boolean isFocusEditText(View v, int... id) {
        if (v instanceof EditText) {
            EditText et = (EditText) v;
            for (int editViewId : id) {
                if (et.getId() == editViewId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * clear edittext viewFocus
     */
    public void clearViewFocus(View v, int... id) {
        if (v == null || id == null || id.length <= 0) return;
        for (int viewId : id) {
            if (v.getId() == viewId) {
                v.clearFocus();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (needTranslucent()) {
            StatusBarUtils.setRootViewFitsSystemWindows(this, true);
            StatusBarUtils.setTranslucentStatus(this);
        }
        // If switching the status bar to dark content returns false, a fixed status bar color is
        // set instead.
        if (!StatusBarUtils.setStatusBarDarkTheme(this, true)) {
            StatusBarUtils.setStatusBarColor(this, 0x55000000);
        }
        // init runs before the layout is set, so views do not exist yet when it runs.
        init(savedInstanceState);
        // add to container manager
        BaseApplication.getInstance().addActivity(this);
        // inject dagger2
        setupActivityComponent(BaseApplication.getInstance().getAppComponent());
        super.setContentView(provideContentViewId());
        // Runs after the layout is set and before ButterKnife binds views.
        updateContentView();
        //初始化ButterKnife
        mUnbinder = ButterKnife.bind(this);
        //use LoadSir
        if (useLoadSir()) {
            // Wraps registerTarget, which is the whole activity by default, in LoadSir. Tapping
            // reload on a callback page reaches onPageRetry.
            mLoadService = LoadSir.getDefault()
                    .register(registerTarget(), new Callback.OnReloadListener() {
                        @Override
                        public void onReload(View v) {
                            onPageRetry(v);
                        }
                    });
        }
        // EventBus rejects subscribers that have no @Subscribe method, and the empty
        // onEvent(String) here supplies one. useEventBus must return the same value in onDestroy
        // so that the unregister matches.
        if (useEventBus()) EventBus.getDefault().register(this);
        // These three run last, after injection, layout binding and the registrations, so they can
        // use bound views and the presenter once setupActivityComponent has set it.
        this.initView(savedInstanceState);
        this.initData(savedInstanceState);
        this.initListener(savedInstanceState);
    }

    protected void onPageRetry(View view) { }
    /**
     * when use loadSir need this method
     */
    protected boolean useLoadSir() {
        return false;
    }

    /**
     * default useEventBus
     */
    protected boolean useEventBus() {
        return true;
    }

    protected void initListener(Bundle savedInstanceState) {

    }

    protected void initData(Bundle savedInstanceState) {

    }

    protected void initView(Bundle savedInstanceState) {

    }

    protected void updateContentView() {
    }

    protected void setupActivityComponent(AppComponent appComponent) {

    }


    protected void init(Bundle savedInstanceState) {

    }

    protected abstract int provideContentViewId();

    /**
     * 配置LoadSir的参数
     */
    protected Object registerTarget() {
        return this;
    }

    @Override
    public Resources getResources() {
        // Whenever the font scale is not exactly 1, the configuration is replaced by a default one
        // whose fontScale is 1. For a system scale of 1.3, text is drawn at scale 1 again.
        Resources resources = super.getResources();
        if (resources.getConfiguration().fontScale != 1) {
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();
            resources.updateConfiguration(newConfig, resources.getDisplayMetrics());
        }
        return resources;
    }

    @Override
    protected void onDestroy() {
        // Teardown order: leave BaseApplication's list, destroy the presenter, unbind views, close
        // the dialog, then unregister from EventBus.
        super.onDestroy();
        BaseApplication.getInstance().removeActivity(this);
        if (presenter != null) presenter.destroy();
        if (mUnbinder != null) mUnbinder.unbind();
        if (loadingDialog != null) {
            // A dialog that is still showing is dismissed before the reference is dropped, because
            // an open dialog that outlives its activity leaks its window.
            if (loadingDialog.isShowing()) loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (useEventBus()) EventBus.getDefault().unregister(this);
    }


    public void showError(String msg) {
        if (!TextUtils.isEmpty(msg)) Toasty.error(this, msg).show();
    }

    public void showMsg(String msg) {
        if (!TextUtils.isEmpty(msg)) Toasty.normal(this, msg).show();
    }

    public void showError(int resId) {
        // A resId of -1 means no message and is skipped.
        if (-1 != resId) showError(getString(resId));
    }

    @Override
    public void showMsg(int resId) {
        if (-1 != resId) showMsg(getString(resId));
    }

    /**
     * 显示进度条
     *
     * @param msg               文字
     * @param isCancelDialogAble 是否点击back取消dialog
     */
    public void showLoading(String msg, boolean isCancelDialogAble) {
        // Shows the dialog first, then applies the cancelable flag on every call without storing
        // it in isCancelDialogAble.
        showLoading(msg);
        if (null != loadingDialog) {
            loadingDialog.setCancelable(isCancelDialogAble);
        }
    }

    /**
     * 显示进度条
     *
     * @param msg 文字
     */
    @Override
    public void showLoading(String msg) {
        // The first call creates the dialog using isCancelDialogAble. An empty msg keeps the
        // previous label, and a dialog already showing restarts its animation instead of being
        // shown again.
        if (loadingDialog == null) initLoadingDialog(isCancelDialogAble);
        if (loadingDialog != null) {
            if (!TextUtils.isEmpty(msg)) loadingDialog.setLabel(msg);
            if (!loadingDialog.isShowing()) loadingDialog.show();
            else loadingDialog.startAnimation();
        }
    }

    public void initLoadingDialog(boolean isCancelDialogAble) {
        // Once the dialog exists, later calls ignore their argument.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            this.isCancelDialogAble = isCancelDialogAble;
            loadingDialog.setCancelable(isCancelDialogAble);
        }
    }

    /**
     * 隐藏进度条
     */
    @Override
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // Uses cancel rather than dismiss, so any cancel listener fires. The dialog object is
            // kept for the next showLoading.
            loadingDialog.cancel();
        }
    }

    /**
     * 显示内容页，仅在使用LoadSir时有效
     */
    public void showPageContent() {
        if (mLoadService != null) mLoadService.showSuccess();
    }

    /**
     * 显示空页面，仅在使用LoadSir时有效
     */
    public void showPageEmpty() {
        if (mLoadService != null) mLoadService.showCallback(EmptyPage.class);
    }

    /**
     * 显示错误重试页，仅在使用LoadSir时有效
     */
    public void showPageError() {
        if (mLoadService != null) mLoadService.showCallback(RetryPage.class);
    }

    /**
     * 显示加载页，仅在使用LoadSir时有效
     */
    public void showPageLoading() {
        if (mLoadService != null) mLoadService.showCallback(LoadingPage.class);
    }

}
