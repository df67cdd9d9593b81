/*
 * Handles the server's reply to one test-record upload, on the main thread chosen by
 * UploadRunnable. A response code of 0 counts as success: it increments the activity's upload
 * count, marks the record uploaded, and shows the label dialog. A non-zero code or a null response
 * is turned into a CSOkHttpError and passed to onError, which clears mUploadWhile and shows the
 * error. The runnable field supplies both the activity and the record.
 */
package com.draralor.test;

import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.test.log.ProductX3TestLog;
import com.draralor.utils.CSLOG;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

class TestUploadCallback implements Observer<CSBaseNetResponse> {
    final UploadRunnable runnable;

    TestUploadCallback(UploadRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onNext(CSBaseNetResponse baseNetResponse) {
        this.runnable.activity.hideLoading();
        // Success does not clear mUploadWhile here; that happens in onComplete.
        if (baseNetResponse != null && baseNetResponse.getCode() == 0) {
            CSLOG.d(ProductX3TestActivity.TAG, "test success isUploading=" + this.runnable.activity.mUploading + "   isUploadWhile=" + this.runnable.activity.mUploadWhile);
            UploadRunnable uploadRunnable = this.runnable;
            uploadRunnable.activity.mUploadCount++;
            // The record is marked uploaded by its account and device id, not by passing the
            // record object.
            ProductX3TestLog.markUploaded(this.runnable.record.getActiveAccount(), this.runnable.record.getDeviceId());
            UploadRunnable uploadRunnable2 = this.runnable;
            uploadRunnable2.activity.showLabelDialog(uploadRunnable2.record);
        } else if (baseNetResponse != null) {
            onError(new CSOkHttpError(baseNetResponse.getCode(), baseNetResponse.getMsg()));
        } else {
            // A null response is reported as error type 1007 with the message "httpError".
            onError(new CSOkHttpError(1007, "httpError"));
        }
    }

    @Override
    public void onError(Throwable e) {
        CSLOG.d(ProductX3TestActivity.TAG, "test error isUploading=" + this.runnable.activity.mUploading + "   isUploadWhile=" + this.runnable.activity.mUploadWhile);
        this.runnable.activity.mUploadWhile = false;
        // Any other exception, or a null one, gets the fixed message "未知错误[111111]" instead of its
        // own text.
        if (e == null || !(e instanceof CSOkHttpError)) {
            this.runnable.activity.showUploadError("未知错误[111111]");
            return;
        }
        CSOkHttpError err = (CSOkHttpError) e;
        // The message shows the error text followed by its type in brackets, for example
        // "timeout[1007]".
        this.runnable.activity.showUploadError(err.getMessage() + "[" + err.getType() + "]");
    }

    @Override
    public void onComplete() {
        this.runnable.activity.mUploadWhile = false;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }
}
