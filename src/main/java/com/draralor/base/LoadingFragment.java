/*
 * Presenter-backed fragment that owns no loading dialog. Dialog requests go to the host activity,
 * while the full-screen page-loading state uses the fragment's own load service.
 */
package com.draralor.base;

import com.draralor.base.loading.LoadingAnimationCallback;
import com.bravitec.frame.ui.BasePresenterActivity;
import com.bravitec.frame.ui.BasePresenterFragment;

import app.mvp.BasePresenter;
import app.mvp.BaseView;

/**
 * des：带全屏loading的Fragment
 */
public abstract class LoadingFragment<P extends BasePresenter> extends BasePresenterFragment<P> implements BaseView {

    @Override
    public void hideLoading() {
        // The call is passed on only when the host is a LoadingActivity. Under any other host, or
        // when getActivity is null, it is dropped without notice.
        if (getActivity() != null) {
            if (getActivity() instanceof LoadingActivity) {
                ((BasePresenterActivity) getActivity()).hideLoading();
            }
        }
    }

    /**
     * 显示等待框
     *
     */
    @Override
    public void showLoading(String message) {
        if (getActivity() != null) {
            if (getActivity() instanceof LoadingActivity) {
                ((BasePresenterActivity) getActivity()).showLoading(message);
            }
        }
    }

    /**
     * 显示页面加载动画
     */
    @Override
    public void showPageLoading() {
        // Does nothing until the fragment has a load service.
        if (null != mLoadService) {
            mLoadService.showCallback(LoadingAnimationCallback.class);
        }
    }

    /**
     * 显示可取消提示框
     *
     */
    @Override
    public void showLoading(String message, boolean cancelable) {
        if (getActivity() != null) {
            if (getActivity() instanceof LoadingActivity) {
                ((BasePresenterActivity) getActivity()).showLoading(message, cancelable);
            }
        }
    }

    /**
     * Empty because dialogs are shown through the host activity, so the fragment has nothing to
     * set up.
     */
    @Override
    public void initLoadingDialog(boolean cancelVisiable) {

    }
}
