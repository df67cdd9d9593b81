/*
 * Wheel whose visible item texts get a left padding that grows toward the middle row, so the texts
 * bow outward. After the base rebuildItems, each visible child's text view gets (visibleItems/2 -
 * |visibleItems/2 - i|) * offsetLeftPadding. Example: 5 visible items with offset 10 give 0, 10,
 * 20, 10 and 0.
 */
package com.bravitec.frame.ui.widget.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.bravitec.frame.ui.widget.wheelview.adapters.WheelAdapter;

public class LeftWheelView extends WheelView {
    /**
     * Pixels added per step toward the middle row; 0 leaves the left padding at 0.
     */
    private int offsetLeftPadding = 0;//默认为0
    public int getOffsetLeftPadding() {
        return offsetLeftPadding;
    }

    public void setOffsetLeftPadding(int offsetLeftPadding) {
        this.offsetLeftPadding = offsetLeftPadding;
    }

    public LeftWheelView(Context context) {
        super(context);
    }

    public LeftWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean rebuildItems(){
        // The base result is passed back unchanged; this override only adjusts padding afterwards.
        boolean needSuper = super.rebuildItems();
        for (int i = 0;i<visibleItems;i++){
            View view = itemsLayout.getChildAt(i);
            if(this.viewAdapter instanceof WheelAdapter){
                WheelAdapter wheelAdapter = this.viewAdapter;
                TextView textView = wheelAdapter.getTextView(view, wheelAdapter.getItemTextResource());
                textView.setPadding((visibleItems/2 - Math.abs((visibleItems/2)-i))*offsetLeftPadding, textView.getPaddingTop(), textView.getPaddingRight(), textView.getPaddingBottom());
            }
        }
        return needSuper;
    }

}
