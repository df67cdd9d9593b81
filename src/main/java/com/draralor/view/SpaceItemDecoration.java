package com.draralor.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public SpaceItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item gets left, right and bottom spacing. Only the item for which getChildLayoutPosition returns 0
        // also gets top spacing, so the gap between neighbours is one spacing, not two.
        outRect.left = spacing;
        outRect.right = spacing;
        outRect.bottom = spacing;
        int position = parent.getChildLayoutPosition(view);
        if (position == 0) {
            outRect.top = spacing;
        }
    }

}
