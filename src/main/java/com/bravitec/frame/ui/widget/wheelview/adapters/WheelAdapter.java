/*
 * Builds and refills the row views that a wheel shows. A subclass supplies the item count and the
 * text for each index. getItem and getEmptyItem create a row when no cached view is given, find
 * its text view through getTextView, set the text and then restyle it with the shared color, size
 * and gravity. Every refill calls configureTextView, so a style setter takes effect on rows the
 * next time they are filled, not on rows already drawn. itemResourceId decides the row shape: 0
 * makes a padded TextView in code, and any other value inflates that layout.
 */
package com.bravitec.frame.ui.widget.wheelview.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Base adapter of the wheel: builds one text row per item, either a plain TextView or a row
 * inflated from an item layout whose text view has the id set by setItemTextResource.
 */
public abstract class WheelAdapter {

    /** Item resource 0: the row is a TextView made in code. */
    public static final int TEXT_VIEW_ITEM_RESOURCE = 0;

    /**
     * An ARGB color int passed straight to TextView.setTextColor, so its alpha byte must be set or
     * the text is invisible.
     */
    public static final int DEFAULT_TEXT_COLOR = 0xFF585858;
    /**
     * Read as sp in configureTextView.
     */
    public static final int DEFAULT_TEXT_SIZE = 18;

    protected Context context;
    protected LayoutInflater inflater;

    private int textColor = DEFAULT_TEXT_COLOR;
    private int textSize = DEFAULT_TEXT_SIZE;
    private int textGravity = Gravity.CENTER;

    protected int itemResourceId;
    protected int itemTextResourceId;

    protected WheelAdapter(Context context) {
        this(context, TEXT_VIEW_ITEM_RESOURCE, 0);
    }

    protected WheelAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
        // The inflater is used only when itemResourceId is not TEXT_VIEW_ITEM_RESOURCE.
        this.inflater = LayoutInflater.from(context);
    }

    /** Number of items. */
    public abstract int getItemsCount();

    /** Text of the item at index. */
    protected abstract CharSequence getItemText(int index);

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /** Same as setTextColor. */
    public void setItemTextColor(int textColor) {
        setTextColor(textColor);
    }

    public int getTextSize() {
        return textSize;
    }

    /** Text size in sp. */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTextGravity(int gravity) {
        this.textGravity = gravity;
    }

    /** Same as setTextGravity. */
    public void setItemGravity(int gravity) {
        setTextGravity(gravity);
    }

    public int getItemResource() {
        return itemResourceId;
    }

    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    public int getItemTextResource() {
        return itemTextResourceId;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    /**
     * Row view of the item at index, reusing cachedView when given. Null when index is out of
     * range.
     */
    public View getItem(int index, View cachedView, ViewGroup parent) {
        // The range is checked before any view is created, so out-of-range calls never inflate a
        // row.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        if (cachedView == null) {
            cachedView = createView(itemResourceId, parent);
        }
        // When no text view is found, the row is returned as it is, with no text or styling
        // applied.
        TextView textView = getTextView(cachedView, itemTextResourceId);
        if (textView != null) {
            CharSequence text = getItemText(index);
            // Null item text is shown as empty instead of being passed to setText.
            textView.setText(text == null ? "" : text);
            configureTextView(textView);
        }
        return cachedView;
    }

    /**
     * A row of the same size with no text, shown above the first and below the last item of a
     * wheel that is not cyclic.
     */
    public View getEmptyItem(View cachedView, ViewGroup parent) {
        if (cachedView == null) {
            cachedView = createView(itemResourceId, parent);
        }
        TextView textView = getTextView(cachedView, itemTextResourceId);
        if (textView != null) {
            textView.setText("");
            configureTextView(textView);
        }
        return cachedView;
    }

    /** Applies the adapter's text color, size and gravity to a row's text view. */
    protected void configureTextView(TextView view) {
        view.setTextColor(textColor);
        view.setGravity(textGravity);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // Keeps each row's text exactly one line tall.
        view.setLines(1);
    }

    /**
     * The text view of a row: the row itself when it is a TextView, else its child with the id
     * textResource. Null when there is none.
     */
    public TextView getTextView(View view, int textResource) {
        if (view == null) {
            return null;
        }
        // With no text id, a row that is itself a TextView is used directly.
        if (textResource == 0 && view instanceof TextView) {
            return (TextView) view;
        }
        if (textResource != 0) {
            View child = view.findViewById(textResource);
            if (child instanceof TextView) {
                return (TextView) child;
            }
        }
        // Fallback: when the id finds no TextView child, a row that is itself a TextView still
        // serves as its own text view.
        return view instanceof TextView ? (TextView) view : null;
    }

    private View createView(int resource, ViewGroup parent) {
        if (resource == TEXT_VIEW_ITEM_RESOURCE) {
            TextView textView = new TextView(context);
            // 8 dp converted to pixels for the current screen density, for example 16 px at a
            // density of 2.0.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                    context.getResources().getDisplayMetrics());
            textView.setPadding(padding, padding, padding, padding);
            textView.setBackgroundColor(Color.TRANSPARENT);
            return textView;
        }
        // With attachToRoot false, the inflated row is returned unattached, and parent only
        // supplies its layout params.
        return inflater.inflate(resource, parent, false);
    }
}
