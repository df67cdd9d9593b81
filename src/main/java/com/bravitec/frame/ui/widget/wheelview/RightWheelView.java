/*
 * Mirror of the left-side wheel: after the base rebuildItems, each visible item's text gets a
 * right padding of (visibleItems/2 - |visibleItems/2 - i|) * offsetRightPadding, which is largest
 * at the middle row. Example: 5 visible items with offset 8 give 0, 8, 16, 8 and 0.
 */
package com.bravitec.frame.ui.widget.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.bravitec.frame.ui.widget.wheelview.adapters.WheelAdapter;

public class RightWheelView extends WheelView {
    /**
     * Pixels of right padding per step toward the middle row; 0 leaves the right padding at 0.
     */
    private int offsetRightPadding = 0;//默认为0

    public int getOffsetRightPadding() {
        return offsetRightPadding;
    }

    public void setOffsetRightPadding(int offsetRightPadding) {
        this.offsetRightPadding = offsetRightPadding;
    }

    public RightWheelView(Context context) {
        super(context);
    }

    public RightWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    protected boolean rebuildItems() {
        boolean needSuper = super.rebuildItems();
        for (int i = 0 ; i<visibleItems;i++){
            View view = itemsLayout.getChildAt(i);
            if(this.viewAdapter instanceof WheelAdapter){
                WheelAdapter wheelAdapter = this.viewAdapter;
                TextView textView = wheelAdapter.getTextView(view, wheelAdapter.getItemTextResource());
                // The computed value goes in the right padding slot, and the current right padding
                // is passed as the left padding.
                textView.setPadding(textView.getPaddingRight(), textView.getPaddingTop(), (visibleItems/2 - Math.abs((visibleItems/2)-i))*offsetRightPadding, textView.getPaddingBottom());
            }
        }

        return needSuper;
    }
}
