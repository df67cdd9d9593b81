// Stand-in for Realtek's com.realsil.sdk.dfu.RtkDfu (Realsil DFU SDK, vendor AAR not served by
// Maven Central): DFU module start-up.
package com.realsil.sdk.dfu;

import android.content.Context;

import com.realsil.sdk.core.RtkCore;

public final class RtkDfu {

    private RtkDfu() {
    }

    public static void initialize(Context context, boolean isDebug) {
        RtkCore.log("RtkDfu initialized, debug=" + isDebug);
    }
}
