/*
 * Handles the reply to one test-result upload on the main thread. A response with code 0 counts
 * the upload, marks the stored record as uploaded by account and device id, and shows the label
 * dialog. A non-zero code, a null response or a stream error all end in an upload error message.
 */
package com.draralor.test;

import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.test.log.ProductRingTestLogTable;
import com.draralor.utils.CSLOG;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

class UploadResultObserver implements Observer<CSBaseNetResponse> {

    final UploadTestTask task;

    UploadResultObserver(UploadTestTask UploadTestTask) {
        task = UploadTestTask;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(CSBaseNetResponse rsp) {
        task.activity.hideLoading();
        // A non-zero code becomes a CSOkHttpError carrying the server code and message, and a null
        // response becomes code 1007, so every failure is reported through onError.
        if (rsp != null && rsp.getCode() == 0) {
            CSLOG.d(ProductRingTestActivity.TAG, "test success isUploading=" + task.activity.isUploading + "   isUploadWhile=" + task.activity.isUploadWhile);
            task.activity.uploadNum++;
            ProductRingTestLogTable.markUploaded(task.record.getActiveAccount(), task.record.getDeviceId());
            task.activity.showLabelDialog(task.record);
        } else if (rsp != null) {
            onError(new CSOkHttpError(rsp.getCode(), rsp.getMsg()));
        } else {
            onError(new CSOkHttpError(1007, "httpError"));
        }
    }

    @Override
    public void onComplete() {
        // isUploadWhile is cleared here when the stream completes and in onError for failures.
        task.activity.isUploadWhile = false;
    }

    @Override
    public void onError(Throwable ex) {
        CSLOG.d(ProductRingTestActivity.TAG, "test error isUploading=" + task.activity.isUploading + "   isUploadWhile=" + task.activity.isUploadWhile);
        task.activity.isUploadWhile = false;
        task.activity.hideLoading();
        if (null != ex && ex instanceof CSOkHttpError) {
            CSOkHttpError error = (CSOkHttpError) ex;
            // The message is shown with the error type in brackets after it.
            task.activity.showUploadError(error.getMessage() + "[" + error.getType() + "]");
        } else {
            task.activity.showUploadError("未知错误[" + "111111" + "]");
        }
    }
}
