// Stand-in for Umeng push's com.umeng.message.UmengNotifyClick: used by the activity that a vendor
// push channel opens; it reads the message JSON the channel put in the intent ("body" extra) and
// hands it to onMessage.
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

public abstract class UmengNotifyClick {

    public void onCreate(Activity activity, Intent intent) {
        handle(intent);
    }

    public void onNewIntent(Intent intent) {
        handle(intent);
    }

    private void handle(Intent intent) {
        if (intent == null) return;
        String body = intent.getStringExtra("body");
        if (body == null || body.isEmpty()) return;
        UMessage message;
        try {
            message = new UMessage(new JSONObject(body));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        onMessage(message);
    }

    public abstract void onMessage(UMessage msg);
}
