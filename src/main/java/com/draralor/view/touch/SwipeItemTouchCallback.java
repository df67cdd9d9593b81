/*
 * An ItemTouchHelper callback that forwards drag moves and swipes to an ItemTouchListener by
 * adapter position, and lets that listener supply the view and distance for swipe drawing.
 * Dragging starts on a long press. isItemViewSwipeEnabled returns false, so the helper does not
 * start swipes on its own. The allowed directions depend on the layout manager checked in
 * getMovementFlags.
 */
package com.draralor.view.touch;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Simple recyclerview swipeAndDrag 侧滑和拖动 callback
 */

public class SwipeItemTouchCallback extends ItemTouchHelper.Callback {

    private ItemTouchListener listener;

    public SwipeItemTouchCallback(ItemTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int pos) {
        listener.onItemSwiped(viewHolder.getAdapterPosition(), pos);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // 是否允许长按, 默认都是开启
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // 侧滑删除未开启
        return false;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // 当没有选择项时, 重置视图状态
        super.clearView(recyclerView, viewHolder);
    }

    /**
     * GridLayoutManager is tested first because it extends LinearLayoutManager. Grids may drag in
     * all four directions with no swipe; linear lists drag along their axis and swipe across it;
     * any other manager gets no movement.
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // 拖曳和侧滑的方向
        if (recyclerView.getLayoutManager() instanceof androidx.recyclerview.widget.GridLayoutManager) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        } else if (recyclerView.getLayoutManager() instanceof androidx.recyclerview.widget.LinearLayoutManager) {
            final int dragFlags;
            final int swipeFlags;
            final int orientation = ((androidx.recyclerview.widget.LinearLayoutManager) recyclerView.getLayoutManager()).getOrientation();
            if (orientation == RecyclerView.HORIZONTAL) {
                dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                swipeFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            } else {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            }
            return makeMovementFlags(dragFlags, swipeFlags);
        } else {
            return makeMovementFlags(0, 0);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        listener.onMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper the move was accepted, which leads it to call
        // onMoved.
        return true;
    }

    @Override
    public void onMoved(RecyclerView recyclerView,
                  RecyclerView.ViewHolder viewHolder, int fromPos,
                  RecyclerView.ViewHolder target, int toPos,
                  int x, int y) {
        // Reads the adapter positions from the holders instead of using fromPos and toPos.
        listener.onItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView,
                  RecyclerView.ViewHolder viewHolder,
                  float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // 1 equals ItemTouchHelper.ACTION_STATE_SWIPE; drag drawing is left to the default
        // translation in super.
        if (actionState == 1) { //侧滑时
            //侧滑距离
            int translateX = listener.getItemWidth(viewHolder);
            //侧滑移动的视图
            View actionView = listener.getItemView(viewHolder);
            if (actionView == null) {
                return;
            }
            System.out.println("onChildDraw  dX=" + dX + "  translateX=" + translateX);
            // Snaps open past half the width: with a width of 200, a dX of -120 pins the view at
            // -200, while -80 leaves it at -80. Only the view returned by the listener moves here,
            // not the whole item.
            if (dX < -translateX / 2) {
                actionView.setTranslationX(-translateX);
            } else {
                actionView.setTranslationX(dX);
            }

        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

}
