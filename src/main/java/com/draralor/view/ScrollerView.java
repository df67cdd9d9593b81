/*
 * A tab indicator: a thumb image one menu item wide slides under the children of a separate menu
 * container, which must be set with setMenuContainer before measuring, selecting or touching. The
 * inner ThumbScroller holds the thumb and moves it by scrolling its own content with a Scroller,
 * advanced frame by frame in computeScroll. Touches are mapped to the menu child under the finger,
 * and code-driven selection goes through a Handler post. When the selected index changes, the
 * listener is called 400 ms later unless suppressCallback is set.
 */
package com.draralor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class ScrollerView extends LinearLayout {
    static final String TAG = ScrollerView.class.getSimpleName();
    private OnMenuItemSelectListener menuListener;
    private Handler handler = new Handler();
    private Drawable thumb;
    private ThumbScroller thumbScroller;
    private int itemWidth;
    private ImageView thumbView;
    private ViewGroup menuContainer;
    private int selectedIndex = -1;
    private boolean suppressCallback = false;

    public ScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads an unprefixed "thumb" resource attribute, with 0 when absent.
        int id = attrs.getAttributeResourceValue(null, "thumb", 0);

        if (id != 0) {
            thumb = getContext().getResources().getDrawable(id);
        }

        // ThumbScroller's constructor reads thumb, so it must be loaded first; itemWidth is still
        // 0 here, so the thumb starts zero wide until onMeasure sets its width.
        thumbScroller = new ThumbScroller(getContext());
        addView(thumbScroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        measure(100, 100);
    }

    public int getMenuCount() {
        return menuContainer.getChildCount();
    }

    public void selectMenuItem(int index) {
        selectMenuItemAt(index, false);
    }

    public void scrollToItemDelayed(final int index, int time, boolean clearCb) {
        // The flag stays set after this scroll, so later code-driven selections are silent too,
        // until selectMenuItemAt or a touch clears it.
        this.suppressCallback = clearCb;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (thumbScroller != null) {
                    thumbScroller.scrollToItem(index);
                }
            }
        }, time);
    }

    public void selectMenuItemAt(final int index, boolean animate) {
        // A zero delay still runs on a later message-loop turn; clearing suppressCallback lets the
        // listener fire if the index changes.
        scrollToItemDelayed(index, 0, false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (menuContainer != null) {
            int childCount = menuContainer.getChildCount();
            if (childCount > 0) {
                // Integer division gives the thumb width: a width of 410 with 4 items gives 102.
                itemWidth = getMeasuredWidth() / childCount;
            }
            Log.i(TAG, "childCount:" + childCount + ", " + itemWidth + "," + getMeasuredWidth());
            ((LayoutParams) thumbView.getLayoutParams()).width = itemWidth;
        }
    }

    public void showThumb() {
        if (thumbView != null && thumbView.getVisibility() != VISIBLE) {
            thumbView.setVisibility(VISIBLE);
        }
    }

    public void setMenuContainer(ViewGroup container) {
        menuContainer = container;
    }


    public void setOnMenuItemSelectListener(OnMenuItemSelectListener l) {
        this.menuListener = l;
    }

    @SuppressLint("NewApi")
    public void setThumb(Drawable d) {
        thumb = d;
        if (thumbView != null) {
            thumbView.setBackground(thumb);
        }
    }

    public void setThumb(int id) {
        setThumb(getContext().getResources().getDrawable(id));
    }


    private class ThumbScroller extends LinearLayout {
        private Scroller scroller;

        public ThumbScroller(Context context) {
            super(context);
            initViews();
        }

        @SuppressLint("NewApi")
        private void initViews() {
            scroller = new Scroller(getContext());
            thumbView = new ImageView(getContext());
            if (thumb != null) {
                thumbView.setBackground(thumb);
            }
            thumbView.setVisibility(VISIBLE);
            // Thumb image, one menu item wide
            addView(thumbView, new LayoutParams(itemWidth, LayoutParams.MATCH_PARENT));

            invalidate();
            forceLayout();
        }

        void scrollToItem(int index) {
            int currX = getScrollX();
            // Clamps only one step, so an index equal to the child count becomes the last item;
            // the -1 that a touch on no child gives becomes 0.
            if (index >= menuContainer.getChildCount()) {
                index--;
            }
            if (index < 0) {
                index = 0;
            }

            View anchor = menuContainer.getChildAt(index);
            int finalX = anchor.getLeft();
            // Centres the thumb under the anchor: left 200, width 120 and itemWidth 100 give
            // finalX 210.
            finalX += (anchor.getWidth() - itemWidth) / 2;
            // With a scroll of zero or less, the delta makes the scroll end at -finalX, which
            // draws the thumb finalX pixels from the left; from scrollX 0 and finalX 210 the delta
            // is -210. A positive scroll ends at finalX instead.
            currX = ((currX <= 0) ? (Math.abs(getScrollX()) - finalX) : -(Math.abs(getScrollX()) - finalX));
            // The 500 ms animation is driven by the invalidate, which leads to computeScroll on
            // each frame.
            scroller.startScroll(getScrollX(), 0, currX, 0, 500);
            invalidate();
            // Picking the current item again still animates, but does not notify.
            if (index == selectedIndex) {
                return;
            }
            selectedIndex = index;
            // Notify register listener
            if (!suppressCallback) {
                if (menuListener != null) {
                    final int itemIndex = index;
                    // The 400 ms delay fires before the 500 ms slide ends.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            menuListener.onMenuItemSelected(itemIndex);
                        }
                    }, 400);
                }
            }
        }


        @Override
        public void computeScroll() {
            super.computeScroll();
            // computeScrollOffset is true while the animation runs; each step applies the position
            // and invalidates to request the next frame.
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), 0);
                invalidate();
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {

            int menuIndex = -1;
            // Touch x is local to this strip and is compared with the menu children's bounds, so
            // the lookup needs the strip and the container to share a left edge.
            int x = (int) event.getX();
            for (int i = 0; i < menuContainer.getChildCount(); i++) {
                View v = menuContainer.getChildAt(i);
                int l = v.getLeft();
                int r = v.getRight();
                // Strict bounds mean a touch exactly on a child's edge matches nothing, leaves -1,
                // and selects item 0.
                if (x > l && x < r) {
                    menuIndex = i;
                    break;
                }
            }
            // A touch always turns callbacks back on, undoing clearCb from scrollToItemDelayed.
            suppressCallback = false;
            showThumb();
            // Runs for whatever event arrives, without checking its action.
            scrollToItem(menuIndex);
            return super.onTouchEvent(event);
        }
    }

    public interface OnMenuItemSelectListener {
        /***
         * Listener for menu selected
         *
         * @param index - Index of selected menu item
         */
        void onMenuItemSelected(int index);
    }
}
