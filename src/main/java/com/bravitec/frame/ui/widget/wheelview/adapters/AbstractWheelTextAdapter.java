/*
 * Marks wheel adapters whose rows are text; it adds nothing to WheelAdapter and only passes the
 * context and row resources through.
 */
package com.bravitec.frame.ui.widget.wheelview.adapters;

import android.content.Context;

/**
 * Text adapter whose items are shown as text rows.
 */
public abstract class AbstractWheelTextAdapter extends WheelAdapter {

    protected AbstractWheelTextAdapter(Context context) {
        super(context);
    }

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        super(context, itemResource, itemTextResource);
    }
}
