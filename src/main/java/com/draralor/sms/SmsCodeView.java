/*
 * View callbacks for the result of requesting a verification code.
 */
package com.draralor.sms;

import app.mvp.BaseView;

public interface SmsCodeView extends BaseView {

    void onCodeSent();
    void showCodeSendError(String tip);
}
