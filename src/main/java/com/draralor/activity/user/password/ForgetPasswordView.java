/*
 * Callbacks the presenter uses to report reset progress. The code-sending callbacks onCodeSent and
 * showCodeSendError come from SmsCodeView.
 */
package com.draralor.activity.user.password;

import com.draralor.sms.SmsCodeView;

public interface ForgetPasswordView extends SmsCodeView {
    /**
     * 显示load框
     */
    void showResetLoading();
    /**
     * 显示 失败提示
     */
    void showResetError(String msg);
    /**
     * 重置成功
     */
    void onResetSuccess();
}
