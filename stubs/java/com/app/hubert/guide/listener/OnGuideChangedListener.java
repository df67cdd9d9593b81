// Stand-in for NewbieGuide's com.app.hubert.guide.listener.OnGuideChangedListener
// (huburt-Hu/NewbieGuide 2.4.x, served by JitPack only): told when a guide is shown and removed.
package com.app.hubert.guide.listener;

import com.app.hubert.guide.core.Controller;

public interface OnGuideChangedListener {
    void onShowed(Controller controller);

    void onRemoved(Controller controller);
}
