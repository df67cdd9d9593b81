// Stand-in for lib.guide.highlight.core.controller.GuideController, part of the vendor's own
// highlight guide module (no public artifact): the handle of a guide being shown.
package lib.guide.highlight.core.controller;

import android.view.View;
import android.view.ViewGroup;

public class GuideController {

    private final ViewGroup host;
    private View current;
    private Runnable onRemoved;

    public GuideController(ViewGroup host) {
        this.host = host;
    }

    /** Puts a page's overlay on screen in place of the previous one. */
    public void showOverlay(View overlay, Runnable onRemoved) {
        if (current != null) {
            host.removeView(current);
        }
        current = overlay;
        this.onRemoved = onRemoved;
        host.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Takes the current page off screen and moves on (to the next page, if any). */
    public void remove() {
        if (current == null) return;
        host.removeView(current);
        current = null;
        Runnable next = onRemoved;
        onRemoved = null;
        if (next != null) next.run();
    }
}
