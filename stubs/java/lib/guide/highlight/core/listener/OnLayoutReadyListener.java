// Stand-in for lib.guide.highlight.core.listener.OnLayoutReadyListener, part of the vendor's own
// highlight guide module (no public artifact): told when a guide page's layout is shown, with the
// controller that can close the guide.
package lib.guide.highlight.core.listener;

import android.view.View;

import lib.guide.highlight.core.controller.GuideController;

public interface OnLayoutReadyListener {
    void onLayoutReady(View view, GuideController controller);
}
