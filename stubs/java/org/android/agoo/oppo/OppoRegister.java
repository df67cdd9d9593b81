// Stand-in for Umeng push's vendor channel registrar org.android.agoo.oppo.OppoRegister (umsdk push
// vendor artifacts, not served by Maven Central). The OPPO channel is a vendor service that is
// not rebuilt here, so there is nothing to register with.
package org.android.agoo.oppo;

import android.content.Context;

public final class OppoRegister {

    private OppoRegister() {
    }

    public static void register(Context context, String appKey, String appSecret) {
    }
}
