/*
 * Builds a non-focusable popup that shows the adapter's items in a vertical RecyclerView, or a
 * text view in their place when the adapter is empty at construction. The constructor inflates the
 * layout, attaches the caller's adapter, item-click listener and scroll listener, then sets size,
 * animation and background. The three-argument showAsDropDown adds window-based placement on API
 * level 24 before the usual drop-down call.
 */
package com.draralor.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draralor.base.ClickableListAdapter;
import com.draralor.phone.R;

public class RecyclerPopupWindow extends PopupWindow {

    private View contentView;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private Context context;


    /**
     * The adapter must not be null, since its item count is read unconditionally; listener and
     * scrollListener may be null and are then skipped. width and height go to setWidth and
     * setHeight unchanged.
     */
    public RecyclerPopupWindow(Context context, int width, int height, ClickableListAdapter adapter, ClickableListAdapter.OnItemClickListener listener, RecyclerView.OnScrollListener scrollListener) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.layout_assist_switch_pop, null);
        this.emptyView = (TextView) contentView.findViewById(R.id.tv_find_no_doctor);
        this.recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_device);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        if (listener != null) {
            adapter.setOnItemClickListener(listener);
        }
        if (scrollListener != null) {
            recyclerView.addOnScrollListener(scrollListener);
        }
        // The empty view is chosen once, here, from adapter.getItemCount(). Later changes to the adapter do
        // not toggle it.
        if (adapter.getItemCount() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        setContentView(contentView);

        float dd = context.getResources().getDisplayMetrics().density;
        setHeight(height);
        setWidth(width);
        setFocusable(false);
        setAnimationStyle(R.style.take_photo_anim);
        setBackgroundDrawable(new BitmapDrawable());


    }

    @Override
    public void showAsDropDown(View anchor, int x, int y) {
        // On API level 24 only, the popup is first shown at window x = x and window y = anchor top
        // + anchor height + y, so an anchor at y 200 with height 48 and y offset 10 gives 258. The
        // super call below then runs on every API level, 24 included.
        if (Build.VERSION.SDK_INT == 24) {
            int[] position = new int[2];
            anchor.getLocationInWindow(position);

            showAtLocation(anchor, Gravity.NO_GRAVITY, x, position[1] + anchor.getHeight() + y);
        }

        super.showAsDropDown(anchor, x, y);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        // This variant gets no API 24 handling and passes straight to PopupWindow.
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }
}
