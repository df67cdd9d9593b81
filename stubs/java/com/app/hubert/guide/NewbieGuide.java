// Stand-in for NewbieGuide's com.app.hubert.guide.NewbieGuide (huburt-Hu/NewbieGuide 2.4.x, served
// by JitPack only, not by Maven Central): the entry that starts building a guide for an activity.
package com.app.hubert.guide;

import android.app.Activity;

import com.app.hubert.guide.core.Builder;

public final class NewbieGuide {

    private NewbieGuide() {
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }
}
