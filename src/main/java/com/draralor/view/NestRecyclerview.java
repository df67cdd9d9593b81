/*
 * A vertical-list RecyclerView for use inside another scrolling container: both constructors set a
 * LinearLayoutManager and turn off nested scrolling, and onMeasure grows it to the height of all
 * its items.
 */
package com.draralor.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class NestRecyclerview extends RecyclerView {

    public NestRecyclerview(Context context) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context));
        setNestedScrollingEnabled(false);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Only the height is freed with UNSPECIFIED; the parent's width spec is passed on
        // unchanged.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    public NestRecyclerview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        setNestedScrollingEnabled(false);
    }
}
