// Stand-in for Umeng push's vendor channel registrar org.android.agoo.honor.HonorRegister (umsdk push
// vendor artifacts, not served by Maven Central). The Honor channel is a vendor service that is
// not rebuilt here, so there is nothing to register with.
package org.android.agoo.honor;

import android.content.Context;

public final class HonorRegister {

    private HonorRegister() {
    }

    public static void register(Context context) {
    }
}
