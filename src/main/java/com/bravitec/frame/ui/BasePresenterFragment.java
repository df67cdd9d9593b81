/*
 * Base fragment for MVP screens that spreads setup over the fragment lifecycle and loads data
 * lazily. onCreate calls init and passes the AppComponent to setupFragmentComponent. onCreateView
 * inflates the layout once and reuses it, optionally wrapped by LoadSir. onActivityCreated binds
 * ButterKnife, calls initView and initListener, and registers with EventBus. lazyLoad runs
 * initData once, after the fragment is prepared and visible, driven by setUserVisibleHint;
 * messages, toasts and loading dialogs go to the host activity when it is a BasePresenterActivity.
 */
package com.bravitec.frame.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.AppComponent;
import app.BaseApplication;
import app.mvp.BasePresenter;
import app.mvp.BaseView;

import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;

import com.bravitec.frame.ui.widget.callback.EmptyPage;
import com.bravitec.frame.ui.widget.callback.LoadingPage;
import com.bravitec.frame.ui.widget.callback.RetryPage;

import java.lang.ref.WeakReference;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * MVP模式的Fragment基类
 */
public abstract class BasePresenterFragment<P extends BasePresenter>
        extends Fragment implements BaseView {

    private Unbinder mUnBinder;

    /**
     * Kept across view recreation, so the layout is inflated only once per fragment instance.
     */
    protected View mRootView;
    protected LoadService mLoadService;
    protected Context mContext;
    @Inject
    protected P presenter;
    public FragmentHandler mHandler = new FragmentHandler(this);
    /**
     * isFirst, isVisible and isPrepared together gate lazyLoad. isPrepared is set in
     * onActivityCreated, isVisible follows the user-visible hint, and isFirst holds until initData
     * has run.
     */
    protected boolean isFirst=true;
    protected boolean isVisible;
    protected boolean isPrepared;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs before mContext is set, so mContext is still null inside init.
        init(savedInstanceState);
        mContext=getContext();
        // inject dagger
        setupFragmentComponent(BaseApplication.getInstance().getAppComponent());
    }

    public static class FragmentHandler extends Handler{
        private WeakReference<BasePresenterFragment> fragmentRef;

        public FragmentHandler(BasePresenterFragment fragment){
            this.fragmentRef =new WeakReference<>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            // The message is dropped once the fragment has been collected.
            if(fragmentRef != null && fragmentRef.get() != null && fragmentRef.get() instanceof BasePresenterFragment){
                fragmentRef.get().handlerMessage(msg);
            }
        }
    }

    public void handlerMessage(Message msg) {

    }
    /**
     * EventBus主线程接收字符串事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String cacheType) {


    }

    /**
     *  use LoadSir  param is useLoadSir is true
     *
     * @return boolean if true use LoadSir
     */
    protected boolean useLoadSir() {
        return false;
    }

    /**
     * @return boolean if true use EventBus
     */
    protected boolean useEventBus() {
        return true;
    }

    /**
     * mvp inject dagger2
     */
    protected void setupFragmentComponent(AppComponent appComponent) {

    }

    /**
     * init value
     * @param savedInstanceState
     */
    protected void init(Bundle savedInstanceState) {

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a later call, the kept view is first detached from its old parent, because a view
        // that has a parent cannot be added to another.
        if (mRootView == null) {
            mRootView = inflater.inflate(provideContentViewId(), container, false);
        } else if (mRootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        if (useLoadSir()) {
            mLoadService = LoadSir.getDefault()
                    .register(registerTarget(), new Callback.OnReloadListener() {
                        @Override
                        public void onReload(View v) {
                            onPageRetry(v);
                        }
                    });
            // With LoadSir on, the view returned to the fragment is LoadSir's layout wrapping
            // registerTarget, so the root view sits inside it.
            return mLoadService.getLoadLayout();
        }
        return mRootView;
    }

    protected void onPageRetry(View view) {

    }

    /**
     * @return int R.layout id
     */
    protected abstract int provideContentViewId();

    protected Object registerTarget() {
        // The default target is the root view, which onCreateView sets before registering.
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Nothing is loaded here; initData waits for a later setUserVisibleHint(true), such as the
        // one onResume sends.
        isPrepared = true;

        mUnBinder = ButterKnife.bind(this, mRootView);
        initView(savedInstanceState);

        initListener(savedInstanceState);

        // The isRegistered check avoids EventBus's error on registering the same subscriber twice
        // if this runs again for one instance.
        if (useEventBus() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    protected void lazyLoad() {
        // Traced: a prepared and visible first pass runs initData and clears isFirst. Any later
        // visible pass returns here, as does a pass before onActivityCreated.
        if (!isPrepared || !isVisible || !isFirst) {
            return;
        }
        //load data
        initData();
        isFirst=false;
    }

    protected void onVisible() {
    }

    protected void onInvisible() {
    }

    /**
     * view interaction
     * @param savedInstanceState
     */
    protected void initView(Bundle savedInstanceState) {

    }
    protected void initListener(Bundle savedInstanceState) {
    }
    /**
     * Data Logic Processing
     */
    public void initData() {

    }

    public void showError(String msg) {
        // Forwarded only to a BasePresenterActivity host. When the fragment is detached or hosted
        // elsewhere, the message is dropped, and the other forwarding methods below do the same.
        if (getActivity() != null && getActivity() instanceof BasePresenterActivity) {
            ((BasePresenterActivity) getActivity()).showError(msg);
        }
    }

    /**
     * 交给所在的BasePresenterActivity显示
     */
    public void showMsg(String msg) {
        if (getActivity() != null && getActivity() instanceof BasePresenterActivity) {
            ((BasePresenterActivity) getActivity()).showMsg(msg);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Traced for a fragment added directly: the hint defaults to true, so resuming re-sends
        // true and marks it visible. lazyLoad then runs initData, because onActivityCreated has
        // already set isPrepared.
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a fragment already marked not visible re-sends false, which calls onInvisible; a
        // visible one is left alone.
        if (!getUserVisibleHint()) {
            setUserVisibleHint(false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint is read back after super stores it, so it equals isVisibleToUser.
        if (getUserVisibleHint()) {
            isVisible = true;
            lazyLoad();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    public void showError(int resId) {
        if (getActivity() != null && getActivity() instanceof BasePresenterActivity) {
            ((BasePresenterActivity) getActivity()).showError(resId);
        }
    }
    @Override
    public void showMsg(int msg) {
        if (getActivity() != null && getActivity() instanceof BasePresenterActivity) {
            ((BasePresenterActivity) getActivity()).showMsg(msg);
        }
    }
    protected boolean needTranslucent(){return false;}


    public void initLoadingDialog(boolean isCancelDialogAble) {

    }

    /**
     * 交给所在的BasePresenterActivity显示
     * @param msg
     * @param isCancelDialogAble
     */
    public void showLoading(String msg, boolean isCancelDialogAble) {
        if (getActivity() != null && getActivity() instanceof BasePresenterActivity) {
            ((BasePresenterActivity) getActivity()).showLoading(msg, isCancelDialogAble);
        }
    }

    /**
     * 交给所在的BasePresenterActivity显示
     * @param msg
     */
    @Override
    public void showLoading(String msg) {
        if (getActivity() != null && getActivity() instanceof BasePresenterActivity) {
            ((BasePresenterActivity) getActivity()).showLoading(msg);
        }
    }

    /**
     * 交给所在的BasePresenterActivity隐藏
     */
    @Override
    public void hideLoading() {
        if (getActivity() != null && getActivity() instanceof BasePresenterActivity) {
            ((BasePresenterActivity) getActivity()).hideLoading();
        }
    }

    /**
     * 显示内容页，仅在使用LoadSir时有效
     */
    public void showPageContent() {
        // These page helpers do nothing when useLoadSir was false and mLoadService stayed null.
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

    /**
     * 在根布局中查找View
     */
    public View findViewById(int id) {
        // Searches the kept root view, and returns null before onCreateView has inflated it.
        if (mRootView != null) {
            return mRootView.findViewById(id);
        }
        return null;
    }

    @Override
    public void onDestroy() {
        // Cleanup runs in onDestroy, so bindings stay until the fragment itself is destroyed.
        // useEventBus must give the same answer here as when registering.
        super.onDestroy();
        if (presenter != null) presenter.destroy();
        if (mUnBinder != null) mUnBinder.unbind();
        if (useEventBus()) EventBus.getDefault().unregister(this);
    }
}
