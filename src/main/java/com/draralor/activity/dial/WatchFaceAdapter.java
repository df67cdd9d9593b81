/*
 * Shows custom watch faces from the UTE SDK as rounded thumbnails, with one RoundedImageView per
 * row. Each bind sets the bitmap returned by the SDK's Rgb zoomBitmap for the item's bitmap. It
 * then turns oval clipping on or off by the item's type.
 */
package com.draralor.activity.dial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.draralor.R;
import com.draralor.base.ClickableListAdapter;
import com.makeramen.roundedimageview.RoundedImageView;
import com.yc.utesdk.watchface.bean.WatchFaceCustomInfo;
import com.yc.utesdk.watchface.close.Rgb;

import java.util.List;

public class WatchFaceAdapter
    extends ClickableListAdapter<WatchFaceCustomInfo, WatchFaceAdapter.WatchFaceViewHolder> {

  public WatchFaceAdapter(Context context, List<WatchFaceCustomInfo> data) {
    super(context, data);
  }

  @Override public void onBindViewHolder(WatchFaceViewHolder holder, int position) {
    super.onBindViewHolder(holder, position);
    holder.ivPic.setImageBitmap(data.get(position).getBitmap());
    // This call replaces the image set on the line above, so the bitmap returned for scale factors
    // of 1.35f on both axes is the one that stays shown.
    holder.ivPic.setImageBitmap(Rgb.getInstance().zoomBitmap(data.get(position).getBitmap(), 1.35f, 1.35f));
    // Only type 2 gets oval clipping. The else branch resets it, so a recycled oval row does not
    // stay oval for an item of another type.
    if(data.get(position).getType() == 2) {
      holder.ivPic.setOval(true);
    } else {
      holder.ivPic.setOval(false);
    }
  }

  @Override public WatchFaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    return new WatchFaceViewHolder(
        inflater.inflate(R.layout.custom_rv_content_dial_style, parent, false));
  }

  class WatchFaceViewHolder extends RecyclerView.ViewHolder {
    RoundedImageView ivPic;

    public WatchFaceViewHolder(View itemView) {
      super(itemView);
      ivPic = itemView.findViewById(R.id.iv_pic);
    }
  }
}
