// Stand-in for Umeng push's vendor channel registrar org.android.agoo.xiaomi.MiPushRegistar (umsdk push
// vendor artifacts, not served by Maven Central). The Xiaomi (MiPush) channel is a vendor service that is
// not rebuilt here, so there is nothing to register with.
package org.android.agoo.xiaomi;

import android.content.Context;

public final class MiPushRegistar {

    private MiPushRegistar() {
    }

    public static void register(Context context, String appId, String appKey) {
    }
}
