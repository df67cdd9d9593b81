/*
 * Click listener for the upgrade-success dialog's button, holding the UpdateProgressListener that
 * created it.
 */
package com.draralor.test;

import android.view.View;

/**
 * 弹出窗的关闭事件
 */
class DialogDismissListener implements View.OnClickListener{

    final UpdateProgressListener progressListener;

    DialogDismissListener(UpdateProgressListener listener){
        progressListener = listener;
    }

    @Override
    public void onClick(View v) {

    }
}
