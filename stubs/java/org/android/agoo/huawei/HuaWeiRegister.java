// Stand-in for Umeng push's vendor channel registrar org.android.agoo.huawei.HuaWeiRegister (umsdk push
// vendor artifacts, not served by Maven Central). The Huawei (HMS push) channel is a vendor service that is
// not rebuilt here, so there is nothing to register with.
package org.android.agoo.huawei;

import android.content.Context;

public final class HuaWeiRegister {

    private HuaWeiRegister() {
    }

    public static void register(Context context) {
    }
}
