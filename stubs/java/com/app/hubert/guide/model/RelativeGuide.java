// Stand-in for NewbieGuide's com.app.hubert.guide.model.RelativeGuide: a layout placed beside a
// highlighted view (gravity LEFT/TOP/RIGHT/BOTTOM of it, `padding` px away). Subclasses set the
// inflated view up in onLayoutInflated.
package com.app.hubert.guide.model;

import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class RelativeGuide {

    public int layout;
    public int gravity;
    public int padding;

    public RelativeGuide(int layout, int gravity, int padding) {
        this.layout = layout;
        this.gravity = gravity;
        this.padding = padding;
    }

    /** Inflates the layout into the guide's frame, positioned against the highlight's bounds. */
    public final View getGuideLayout(ViewGroup guideLayout, RectF highlight) {
        View view = LayoutInflater.from(guideLayout.getContext()).inflate(layout, guideLayout, false);
        onLayoutInflated(view);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        int g = 0;
        switch (gravity) {
            case Gravity.LEFT:
                g = Gravity.RIGHT;
                params.rightMargin += (int) (guideLayout.getWidth() - highlight.left + padding);
                params.topMargin += (int) highlight.top;
                break;
            case Gravity.TOP:
                g = Gravity.BOTTOM;
                params.bottomMargin += (int) (guideLayout.getHeight() - highlight.top + padding);
                params.leftMargin += (int) highlight.left;
                break;
            case Gravity.RIGHT:
                params.leftMargin += (int) (highlight.right + padding);
                params.topMargin += (int) highlight.top;
                break;
            case Gravity.BOTTOM:
                params.topMargin += (int) (highlight.bottom + padding);
                params.leftMargin += (int) highlight.left;
                break;
        }
        // NewbieGuide passes these margins to an overridable offsetMargin hook before they are
        // applied, but this stub has no such hook, so a subclass cannot shift the guide's
        // position.
        params.gravity = g;
        view.setLayoutParams(params);
        return view;
    }

    protected void onLayoutInflated(View view) {
    }
}
