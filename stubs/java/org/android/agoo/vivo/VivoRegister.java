// Stand-in for Umeng push's vendor channel registrar org.android.agoo.vivo.VivoRegister (umsdk push
// vendor artifacts, not served by Maven Central). The vivo channel is a vendor service that is
// not rebuilt here, so there is nothing to register with.
package org.android.agoo.vivo;

import android.content.Context;

public final class VivoRegister {

    private VivoRegister() {
    }

    public static void register(Context context) {
    }
}
