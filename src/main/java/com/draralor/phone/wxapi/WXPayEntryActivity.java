/*
 * Both a fresh launch and a relaunch of the running activity pass the intent to the WeChat API,
 * which calls back onResp on this same object. Only responses of the pay command type are
 * converted and posted; any other response or request leaves the activity open.
 */
package com.draralor.phone.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.draralor.phone.wxapi.payresult.PayResult;
import com.draralor.utils.CSLOG;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.social.ShareHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives WeChat pay results and hands each one, as a PayResult, to EventBus.getDefault().post before closing.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API instance is bound to the shared WeChat app id; onNewIntent reuses it, so
        // onCreate must have run first.
        api = WXAPIFactory.createWXAPI(this, ShareHelper.wxAppId);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the relaunch being handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            CSLOG.d("WXEntryActivity", "onPayFinish,errCode=" + baseResp.errCode);
            PayResult payResult = new PayResult();
            try {
                payResult.setErrCode(baseResp.errCode);
                payResult.setTransaction(baseResp.transaction);
                payResult.setErrStr(baseResp.errStr);
                payResult.setOpenId(baseResp.openId);
            } catch (Exception e) {
                // If copying any field throws, the result is still posted, with error code 1007.
                payResult.setErrCode(1007);
            }
            EventBus.getDefault().post(payResult);
            finish();
        }
    }
}
