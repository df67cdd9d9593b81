/*
 * Draws a vertical wheel picker by filling a private LinearLayout with visibleItems adapter rows
 * centred on the current item and drawing that layout, shifted by the drag distance, onto its own
 * canvas; the layout is never attached as a child. Touch moves add to scrollingOffset, and each
 * whole row of offset becomes a moveBy step; flings, the release snap and taps also go through
 * moveBy, which clamps or wraps the index and calls setCurrentItem. Every change of current item
 * rebuilds all rows rather than scrolling them and notifies the changing listeners.
 */
package com.bravitec.frame.ui.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravitec.frame.ui.widget.wheelview.adapters.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel picker. It shows visibleItems rows of its adapter with the current item in the
 * middle; dragging or flinging moves the current item, cyclic wheels wrap around.
 */
public class WheelView extends View {

    private static final int DEF_VISIBLE_ITEMS = 5;
    /** Default row height in dp when no row has been measured yet. */
    private static final int DEF_ITEM_HEIGHT_DP = 40;

    /** Text size (sp) of the middle row, shared by every wheel. */
    private static int mCurrentTextSize = 0;
    /** Text color of the middle row, shared by every wheel; 0 keeps the adapter's color. */
    private static int mCurrentTextColor = 0;

    protected int visibleItems = DEF_VISIBLE_ITEMS;
    protected LinearLayout itemsLayout;
    protected WheelAdapter viewAdapter;

    /**
     * Index of the middle row; setCurrentItem and setViewAdapter keep it within 0 to count - 1.
     */
    private int currentItem = 0;
    private boolean isCyclic = false;
    /** Text size (sp) of the other rows; 0 keeps the adapter's size. */
    private int textSize = 0;
    /** Rows fade with their distance from the middle. */
    private boolean transparencyTextColor = false;

    /**
     * Tallest measured row in px; 0 until measureItems sees a row with height, and getItemHeight
     * then falls back to the view height divided by visibleItems, or 40dp.
     */
    private int itemHeight = 0;
    /**
     * Pixel shift of the rows from rest, positive when dragged down; whole rows are turned into
     * item moves, so it stays under one row.
     */
    private int scrollingOffset = 0;
    /**
     * Y of the previous touch event, so each MOVE adds only the new delta.
     */
    private float lastTouchY;
    /**
     * Y at ACTION_DOWN, used on release to tell a tap, which moved under a quarter row, from a
     * drag.
     */
    private float downY;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private GestureDetector gestureDetector;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        linePaint.setColor(0x33000000);
        linePaint.setStrokeWidth(dp(1));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                int height = getItemHeight();
                // A fling carries on about a fifth of a second's travel, in whole rows.
                int items = Math.round(-velocityY / 5f / height);
                // E.g. velocityY -2000 px/s with 50 px rows gives round(2000 / 5 / 50) = 8 rows
                // forward; the partial drag offset is dropped before the jump.
                if (items != 0) {
                    scrollingOffset = 0;
                    moveBy(items);
                }
                // Returning true makes onTouchEvent skip its own release snap for this ACTION_UP.
                return items != 0;
            }
        });
    }

    // ---- static styling shared by all wheels ----

    public static void setCurrentTextSize(int size) {
        // Static, so it restyles the middle row of every wheel, but each wheel only picks it up
        // when it next rebuilds its rows.
        mCurrentTextSize = size;
    }

    public static void setmCurrentTextColor(int color) {
        mCurrentTextColor = color;
    }

    // ---- properties ----

    public void setTextSize(int size) {
        this.textSize = size;
        invalidateLayout();
    }

    public void setTransparencyTextColor(boolean transparency) {
        this.transparencyTextColor = transparency;
        invalidateLayout();
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    public void setVisibleItems(int count) {
        // Clamped to at least one row; requestLayout follows because the desired height is rows
        // times row height.
        visibleItems = Math.max(1, count);
        invalidateLayout();
        requestLayout();
    }

    public WheelAdapter getViewAdapter() {
        return viewAdapter;
    }

    /**
     * Sets the adapter; the current item is kept, clamped to the new item count.
     */
    public void setViewAdapter(WheelAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        // A null or empty adapter leaves currentItem as it is; only an index past the new end is
        // pulled back and reported to listeners.
        if (viewAdapter != null && viewAdapter.getItemsCount() > 0) {
            int count = viewAdapter.getItemsCount();
            if (currentItem >= count) {
                int old = currentItem;
                currentItem = count - 1;
                notifyChangingListeners(old, currentItem);
            }
        }
        invalidateLayout();
        requestLayout();
    }

    public boolean isCyclic() {
        return isCyclic;
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidateLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Selects an item. Out of range it wraps on a cyclic wheel and is ignored otherwise. The change
     * is shown at once; animated only asks for the same result.
     */
    public void setCurrentItem(int index, boolean animated) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        if (index < 0 || index >= count) {
            if (isCyclic) {
                // Wraps both ways, e.g. with 10 items -1 gives ((-1 % 10) + 10) % 10 = 9 and 23
                // gives 3.
                index = ((index % count) + count) % count;
            } else {
                return;
            }
        }
        // An unchanged index calls no listener and rebuilds nothing; on a change the offset is
        // cleared so the new rows are drawn at rest.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            scrollingOffset = 0;
            notifyChangingListeners(old, currentItem);
            invalidateLayout();
        }
    }

    /** Text of the current item, "" when there is none. */
    public String getCurrentViewText() {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return "";
        }
        // Builds a fresh row for the current index from the adapter instead of reading the drawn
        // middle row.
        View row = viewAdapter.getItem(currentItem, null, itemsLayout());
        TextView textView = viewAdapter.getTextView(row, viewAdapter.getItemTextResource());
        return textView == null ? "" : textView.getText().toString();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        if (listener != null) {
            changingListeners.add(listener);
        }
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    protected void notifyChangingListeners(int oldValue, int newValue) {
        // Iterates a copy, so a listener may add or remove listeners during its callback without a
        // ConcurrentModificationException.
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    // ---- rows ----

    private LinearLayout itemsLayout() {
        // Created lazily, so rebuildItems, measuring and drawing all share one layout even before
        // the first layout pass.
        if (itemsLayout == null) {
            itemsLayout = new LinearLayout(getContext());
            itemsLayout.setOrientation(LinearLayout.VERTICAL);
        }
        return itemsLayout;
    }

    private void invalidateLayout() {
        // Rows are rebuilt on every property or item change; a static style set later shows only
        // after one of these calls.
        rebuildItems();
        invalidate();
    }

    /**
     * Fills itemsLayout with visibleItems rows centred on the current item (child i shows item
     * currentItem - visibleItems/2 + i; rows beyond the ends are empty unless the wheel is cyclic)
     * and styles them: the middle row takes the shared current text size and color, the others the
     * wheel's text size and, with transparency on, fade with distance.
     *
     * @return true when rows were built
     */
    protected boolean rebuildItems() {
        LinearLayout layout = itemsLayout();
        // Old rows are removed first, so with no adapter the layout stays empty and onDraw draws
        // nothing.
        layout.removeAllViews();
        if (viewAdapter == null) {
            return false;
        }
        int count = viewAdapter.getItemsCount();
        int half = visibleItems / 2;
        for (int i = 0; i < visibleItems; i++) {
            // E.g. 5 rows, current 0 and 10 items give half 2 and indexes -2 to 2; -2 and -1
            // become items 8 and 9 on a cyclic wheel and empty rows otherwise.
            int index = currentItem - half + i;
            View row = null;
            if (count > 0) {
                if (index >= 0 && index < count) {
                    row = viewAdapter.getItem(index, null, layout);
                } else if (isCyclic) {
                    row = viewAdapter.getItem(((index % count) + count) % count, null, layout);
                }
            }
            if (row == null) {
                // An empty row fills every slot, so the current item always stays at child half.
                row = viewAdapter.getEmptyItem(null, layout);
            }
            // The distance is the slot's offset from the middle: 0 for the current row, up to half
            // at the edges.
            styleRow(row, Math.abs(i - half), half);
            layout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Measured at the wheel's width once it has one, and unconstrained before that, so
        // itemHeight is known before drawing.
        measureItems(getWidth() > 0 ? getWidth() : 0);
        return true;
    }

    private void styleRow(View row, int distance, int half) {
        TextView textView = viewAdapter.getTextView(row, viewAdapter.getItemTextResource());
        if (textView == null) {
            return;
        }
        if (distance == 0) {
            if (mCurrentTextSize > 0) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mCurrentTextSize);
            }
            if (mCurrentTextColor != 0) {
                textView.setTextColor(mCurrentTextColor);
            }
        } else {
            // A size of 0 leaves the one chosen by the adapter.
            if (textSize > 0) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }
            if (transparencyTextColor && half > 0) {
                // 1 next to the middle down to about 0.3 at the edge
                float alpha = 1f - 0.7f * distance / (half + 1f);
                // E.g. with half 2, distance 1 gives 1 - 0.7 / 3 ≈ 0.77 and distance 2 gives 1 -
                // 1.4 / 3 ≈ 0.53.
                textView.setAlpha(alpha);
            }
        }
    }

    private void measureItems(int width) {
        LinearLayout layout = itemsLayout();
        // The exact width, when known, makes wrapped text measure as drawn; the unconstrained
        // height lets every row take its natural height.
        int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        layout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int max = 0;
        for (int i = 0; i < layout.getChildCount(); i++) {
            max = Math.max(max, layout.getChildAt(i).getMeasuredHeight());
        }
        // If every row measures 0, the last itemHeight is kept rather than reset.
        if (max > 0) {
            itemHeight = max;
        }
        // Laid out by hand because it has no parent to do it; drawing relies on the child
        // positions set here.
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
    }

    private int getItemHeight() {
        if (itemHeight > 0) {
            return itemHeight;
        }
        if (getHeight() > 0 && visibleItems > 0) {
            return getHeight() / visibleItems;
        }
        return dp(DEF_ITEM_HEIGHT_DP);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    // ---- measure / draw ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Rows are measured first, so the wrap-content width and itemHeight used below come from
        // real rows.
        measureItems(widthMode == MeasureSpec.UNSPECIFIED ? 0 : widthSize);
        // An exact width is taken as given; otherwise the rows' width, at least the minimum width,
        // is capped by an AT_MOST limit.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : Math.max(itemsLayout().getMeasuredWidth(), getSuggestedMinimumWidth());
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        // E.g. 5 rows of 48 px with no padding want 240 px, which resolveSize then fits to the
        // parent's height spec.
        int desiredHeight = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        int height = resolveSize(desiredHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rows are measured again at the final width, since wrapped text can change their heights.
        measureItems(w);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewAdapter == null || itemsLayout().getChildCount() == 0) {
            return;
        }
        int height = getItemHeight();
        int contentHeight = height * visibleItems;
        // Centres the block of rows and shifts it by the drag, e.g. a 300 px view with 5 rows of
        // 50 px gives top = 25 + scrollingOffset.
        float top = (getHeight() - contentHeight) / 2f + scrollingOffset;
        canvas.save();
        // Clipping keeps rows shifted past the top or bottom from drawing outside the wheel.
        canvas.clipRect(0, 0, getWidth(), getHeight());
        canvas.translate(0, top);
        itemsLayout().draw(canvas);
        canvas.restore();
        // lines around the middle row
        float center = getHeight() / 2f;
        // Both lines are centred on the view, one row height apart, marking the selection slot.
        canvas.drawLine(0, center - height / 2f, getWidth(), center - height / 2f, linePaint);
        canvas.drawLine(0, center + height / 2f, getWidth(), center + height / 2f, linePaint);
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true even when disabled or empty, so the touch is consumed and does not reach
        // the parent.
        if (!isEnabled() || viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return true;
        }
        // A fling has already moved the wheel in onFling, so its ACTION_UP skips the snap below.
        if (gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            invalidate();
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                downY = event.getY();
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the gesture during a drag; it is
                    // allowed again on UP or CANCEL.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                scrollingOffset += (int) (event.getY() - lastTouchY);
                lastTouchY = event.getY();
                int height = getItemHeight();
                // dragging down by a row shows the previous item
                int items = -scrollingOffset / height;
                // Integer division truncates, so items change only after full rows: with 50 px
                // rows, an offset of 120 gives -2, two items back.
                if (items != 0) {
                    scrollingOffset += items * height;
                    moveBy(items);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // snap to the nearest row
                int h = getItemHeight();
                // Rounds the leftover drag to the nearest row, e.g. an offset of -30 with 50 px
                // rows gives round(0.6) = 1, one item forward.
                int rest = Math.round(-scrollingOffset / (float) h);
                scrollingOffset = 0;
                // With no leftover, a release that moved under a quarter row outside the middle
                // row counts as a tap: a 250 px view with 50 px rows and y = 40 gives floor((40 -
                // 125 + 25) / 50) = -2, two items back.
                if (rest != 0) {
                    moveBy(rest);
                } else if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(event.getY() - downY) < h / 4f
                        && Math.abs(event.getY() - getHeight() / 2f) > h / 2f) {
                    // a tap on a row above or below the middle selects it
                    moveBy((int) Math.floor((event.getY() - getHeight() / 2f + h / 2f) / h));
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    private void moveBy(int items) {
        // count is never 0 here, because onTouchEvent returns before any path to moveBy when the
        // adapter is empty.
        int count = viewAdapter.getItemsCount();
        int target = currentItem + items;
        if (isCyclic) {
            target = ((target % count) + count) % count;
        } else {
            // Clamping at an end also drops the partial offset, so dragging past the first or last
            // item does not drift.
            if (target < 0) {
                target = 0;
                scrollingOffset = 0;
            } else if (target >= count) {
                target = count - 1;
                scrollingOffset = 0;
            }
        }
        // setCurrentItem notifies listeners and rebuilds rows only when the target differs from
        // the current item.
        setCurrentItem(target);
    }
}
