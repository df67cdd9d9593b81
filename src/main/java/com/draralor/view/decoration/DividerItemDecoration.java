/*
 * Draws a divider after each attached RecyclerView child except the last attached one, taking the
 * thickness from a Drawable. The Drawable is either the list_divider resource or a
 * GradientDrawable of a given square size. getItemOffsets reserves that thickness to the right of
 * each item in a horizontal list, or below it in a vertical one, and onDraw paints into that gap.
 * Both constructors check the orientation, so any value other than HORIZONTAL or VERTICAL fails at
 * construction.
 */
package com.draralor.view.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.draralor.phone.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Its intrinsic width or height sets the divider thickness.
     */
    private Drawable divider;

    // 横向或者纵向
    private int orientation;

    public DividerItemDecoration(Context context, int orientation) {
        if (orientation != RecyclerView.HORIZONTAL && orientation != RecyclerView.VERTICAL) {
            throw new IllegalArgumentException("orientation must be one of RecyclerView.HORIZONTAL and RecyclerView.VERTICAL");
        }
        this.orientation = orientation;
        initDivider(context);
    }

    /**
     * size becomes both the intrinsic width and the intrinsic height; a color of -1 means no fill
     * color is set.
     */
    public DividerItemDecoration(Context context, int orientation, int size) {
        if (orientation != RecyclerView.HORIZONTAL && orientation != RecyclerView.VERTICAL) {
            throw new IllegalArgumentException("orientation must be one of RecyclerView.HORIZONTAL and RecyclerView.VERTICAL");
        }
        this.orientation = orientation;
        createDrawable(size, -1);
    }

    /**
     * Used for HORIZONTAL lists: each divider is a vertical strip that starts at the child's right
     * margin edge, is as wide as the divider's intrinsic width, and spans from the child's top
     * margin edge to its bottom margin edge.
     */
    private void drawVertical(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (null == parent) {
            return;
        }
        int top;
        int bottom;
        int left;
        int right;
        final int childCount = parent.getChildCount();
        // Stops before the last attached child, so no divider follows it; with zero or one child,
        // nothing is drawn.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            left = child.getRight() + params.rightMargin;
            top = child.getTop() - params.topMargin;
            right = left + divider.getIntrinsicWidth();
            bottom = child.getBottom() + params.bottomMargin;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * Used for VERTICAL lists: a horizontal strip under the child's bottom margin edge. A child
     * bottom of 200, a bottomMargin of 8 and a 2-pixel divider give a top of 208 and a bottom of
     * 210.
     */
    private void drawHorizontal(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (null == parent) {
            return;
        }
        int top;
        int bottom;
        int left;
        int right;
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            left = child.getLeft() - params.leftMargin;
            top = child.getBottom() + params.bottomMargin;
            right = child.getRight() + params.rightMargin;
            bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    // 根据尺寸和颜色创建分割线
    private void createDrawable(int size, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setSize(size, size);
        // Skipped for -1, which the size constructor always passes, so that drawable gets no fill
        // color.
        if (-1 != color) {
            drawable.setColor(color);
        }
        divider = drawable;
    }

    // 根据 drawable 设置分割线
    private void initDivider(Context context) {
        divider = ContextCompat.getDrawable(context, R.drawable.list_divider);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every item, including the last, gets the offset; its size matches the strip that onDraw
        // paints.
        if (orientation == RecyclerView.HORIZONTAL) {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        } else if (orientation == RecyclerView.VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (orientation == RecyclerView.HORIZONTAL) {
            drawVertical(c, parent, state);
        } else if (orientation == RecyclerView.VERTICAL) {
            drawHorizontal(c, parent, state);
        }
    }
}
