/*
 * Binds each online watch-face entry to a cell holding one rounded image, reading entries from the
 * base class's data list. The base ClickableListAdapter binds first, and this class only inflates
 * the cell and fills its image. The fragments clear and refill the list they passed in and then
 * call notifyDataSetChanged.
 */
package com.draralor.activity.dial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.draralor.R;
import com.draralor.base.ClickableListAdapter;
import com.makeramen.roundedimageview.RoundedImageView;
import com.yc.utesdk.watchface.bean.WatchFaceOnlineOneInfo;

import java.util.List;

/**
 * Faces of the online list (watch centre, my watch): the preview is loaded from its address, and
 * shape 2 is drawn round, as WatchFaceAdapter does for custom faces.
 */
public class OnlineWatchFaceAdapter extends ClickableListAdapter<WatchFaceOnlineOneInfo, OnlineWatchFaceAdapter.OnlineViewHolder> {

    public OnlineWatchFaceAdapter(Context context, List<WatchFaceOnlineOneInfo> data) {
        super(context, data);
    }

    @Override
    public void onBindViewHolder(OnlineViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        WatchFaceOnlineOneInfo info = data.get(position);
        // Glide loads the preview asynchronously into the image view; a new request on a recycled
        // cell's view replaces that view's earlier load.
        Glide.with(holder.ivPic.getContext()).load(info.getPreview()).into(holder.ivPic);
        // setOval runs on every bind, not only for shape 2, so a recycled cell that showed a round
        // face turns square again.
        holder.ivPic.setOval(info.getShape() == 2);
    }

    @Override
    public OnlineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated with attachToRoot false because RecyclerView attaches the cell itself.
        return new OnlineViewHolder(inflater.inflate(R.layout.custom_rv_content_dial_style, parent, false));
    }

    class OnlineViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView ivPic;

        public OnlineViewHolder(View itemView) {
            super(itemView);
            ivPic = itemView.findViewById(R.id.iv_pic);
        }
    }
}
