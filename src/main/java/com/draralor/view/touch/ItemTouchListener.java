/*
 * Callbacks through which a drag-and-swipe touch helper reports moves and swipes by adapter
 * position, and asks for the view to slide and its swipe width.
 */
package com.draralor.view.touch;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemTouchListener {

    public void onMove(int fromPosition, int toPosition) ;

    public void onItemSwiped(int pos, int direction);

    public void onItemMoved(int dragPosition, int swipedPosition) ;

    public View getItemView(RecyclerView.ViewHolder viewHolder);

    public int getItemWidth(RecyclerView.ViewHolder viewHolder);
}
