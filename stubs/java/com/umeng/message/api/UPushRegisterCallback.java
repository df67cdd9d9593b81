// Stand-in for Umeng push's com.umeng.message.api.UPushRegisterCallback: the result of
// PushAgent.register (a device token, or an error code and description).
package com.umeng.message.api;

public interface UPushRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String errCode, String errDesc);
}
