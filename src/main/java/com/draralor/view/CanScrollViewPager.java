/*
 * A ViewPager whose swiping can be switched off with setScanScroll: while disabled, it neither
 * takes touch streams from its children nor turns touches into page drags, so pages change only
 * through code.
 */
package com.draralor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CanScrollViewPager extends ViewPager {
    private boolean scrollEnabled = true;

    public CanScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollEnabled ? super.onInterceptTouchEvent(ev) : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true while disabled still consumes the event, so touches on the pager are not
        // passed on to the views behind it.
        return scrollEnabled ? super.onTouchEvent(ev) : true;
    }

    public void setScanScroll(boolean scrollEnabled){
        this.scrollEnabled = scrollEnabled;
    }

}
