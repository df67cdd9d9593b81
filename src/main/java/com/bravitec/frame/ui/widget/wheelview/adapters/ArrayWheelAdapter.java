/*
 * Shows an array as wheel rows, one row per element in array order, and counts a null array as
 * empty.
 */
package com.bravitec.frame.ui.widget.wheelview.adapters;

import android.content.Context;

/**
 * Wheel adapter over an array; each item is shown by its toString().
 *
 * @param <T> the element type
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    private T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public CharSequence getItemText(int index) {
        // An out-of-range index gives null, which getItem turns into empty text.
        if (items == null || index < 0 || index >= items.length) {
            return null;
        }
        T item = items[index];
        // CharSequence items are returned as they are, keeping any spans, and a null element
        // becomes an empty string.
        if (item instanceof CharSequence) {
            return (CharSequence) item;
        }
        return item == null ? "" : item.toString();
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }
}
