package com.draralor.location.base;

/**
 * Callback that receives the outcome of a location send, its error code and the related
 * LocationBean.
 */
public interface LocationMessageListener
{

    //success表示发送成功还是失败
    void onSendMessageStatus(boolean success,  int errorCode,LocationBean locationBean);
}
