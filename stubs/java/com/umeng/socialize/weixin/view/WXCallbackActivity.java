// Stand-in for Umeng share's com.umeng.socialize.weixin.view.WXCallbackActivity (umsdk share-wx,
// not served by Maven Central): the activity WeChat returns to after a share or sign-in. Umeng
// hands the reply on to its WeChat service, which is not rebuilt here, so the activity just closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
