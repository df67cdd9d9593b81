/*
 * Handles a tap on a push notification. The Umeng click handler receives the launch intent in
 * onCreate and any later intent in onNewIntent, and calls onMessage with the message. onMessage
 * parses the raw JSON body into a UMMsgBean, starts the splash screen with fromPush set to true
 * and the bean as the message extra, and finishes this activity.
 */
package com.draralor.activity.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.draralor.R;
import com.draralor.activity.common.SplashActivity;
import com.draralor.utils.CSJSONParseUtil;
import com.draralor.utils.CSLOG;
import com.bravitec.frame.socializeshare.bean.UMMsgBean;
import com.umeng.message.UmengNotifyClick;
import com.umeng.message.entity.UMessage;

public class MfrMessageActivity extends Activity {

    private final UmengNotifyClick clickHandler = new UmengNotifyClick() {
        @Override
        public void onMessage(UMessage msg) {
            String body = msg.getRaw().toString();
            CSLOG.d("MfrMessageActivity", "body: " + body);
            // Open the splash screen and hand over the parsed push message
            Intent spIntent = new Intent(MfrMessageActivity.this, SplashActivity.class);
            spIntent.putExtra("fromPush", true);
            UMMsgBean msgBean;
            // If parsing throws, the exception is only printed, and the splash screen still starts
            // with fromPush set but no message extra.
            try {
                msgBean = CSJSONParseUtil.fromJson(body, UMMsgBean.class);
                spIntent.putExtra("message", msgBean);
                CSLOG.d("push", msgBean.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            startActivity(spIntent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CSLOG.d("MfrMessageActivity", "onCreate");
        setContentView(R.layout.activity_mfr_message);
        clickHandler.onCreate(this, getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CSLOG.d("MfrMessageActivity", "onNewIntent");
        clickHandler.onNewIntent(intent);
    }
}
