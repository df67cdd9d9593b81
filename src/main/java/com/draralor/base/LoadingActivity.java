/*
 * Presenter-backed activity that puts this app's own spinner images on the framework's loading
 * dialog. Its full-screen page-loading state uses an animated callback.
 */
package com.draralor.base;

import com.draralor.R;
import com.draralor.base.loading.LoadingAnimationCallback;
import com.bravitec.frame.ui.BasePresenterActivity;
import com.bravitec.frame.ui.widget.dialog.LoadingDialog;

import app.mvp.BasePresenter;

/**
 * des：带全屏loading的Activity
 */
public class LoadingActivity<P extends BasePresenter> extends BasePresenterActivity<P> {


    @Override
    protected int provideContentViewId() {
        return 0;
    }

    @Override
    public void initLoadingDialog(boolean isIndeterminate) {
        super.initLoadingDialog(isIndeterminate);
        LoadingDialog loadingDialog = this.loadingDialog;
        if (loadingDialog != null) {
            // Runs after super has built the dialog, so the icons apply to the new instance. A
            // null dialog is skipped.
            loadingDialog.setIcons(R.drawable.loading_circle_shape,R.drawable.loading_center_tx_bg);

        }
    }

    /**
     * 显示提示框
     *
     */
    @Override
    public void showLoading(String message) {
        LoadingDialog loadingDialog = this.loadingDialog;
        if (loadingDialog != null) {
            // Sets the icons again just before each show, so they are in place however the dialog
            // was left.
            loadingDialog.setIcons(R.drawable.loading_circle_shape,R.drawable.loading_center_tx_bg);
        }
        super.showLoading(message);
    }

    /**
     * 显示页面加载动画
     */
    @Override
    public void showPageLoading() {
        // Does nothing while no load service is attached.
        if (null != mLoadService) {
            mLoadService.showCallback(LoadingAnimationCallback.class);
        }
    }
}
