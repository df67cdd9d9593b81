/*
 * Lists pending and finished uploads of several kinds. Each row shows a title made from an owner
 * identifier plus a kind label, a formatted timestamp and an upload-status text. The row's type
 * decides whether the name and timestamp come from the attached UploadFileBean or from the
 * measurement result table. The upload state then picks the status text or hides it. Rows are
 * inflated from one layout with the inflater inherited from ClickableListAdapter.
 */
package com.draralor.activity.measure.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draralor.R;
import com.draralor.base.ClickableListAdapter;
import com.draralor.bean.file.UploadAllBean;
import com.draralor.bean.file.UploadFileBean;
import com.draralor.utils.CSDateFormatUtil;

import java.util.List;

public class UploadAdapter extends ClickableListAdapter<UploadAllBean, UploadAdapter.UploadViewHolder> {

    public UploadAdapter(Context context, List<UploadAllBean> data) {
        super(context, data);
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull UploadViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        UploadAllBean cached = this.data.get(position);
        if (cached != null) {

            // The type view is always hidden; the kind appears as the end of the title instead.
            holder.typeText.setVisibility(View.GONE);
            // These defaults mean that a type matching no branch below gets an empty title and a
            // zero timestamp.
            int type = 0;
            long sts = 0;
            String nameStr = "";
            String typeStr = "";
            type = cached.getType();

            // For file rows the name is the login name. A file type other than calibrate or
            // measure leaves the kind label empty.
            if (type == UploadAllBean.UPLOAD_TYPE_CALIBRATE_MEASURE_FILE) {
                nameStr = cached.getUploadFileBean().getLoginname();

                if (cached.getUploadFileBean().getFileType() == UploadFileBean.FILE_TYPE_CALIBRATE) {
                    typeStr = "标定文件";
                } else if (cached.getUploadFileBean().getFileType() == UploadFileBean.FILE_TYPE_MEASURE) {
                    typeStr = "测量文件";
                }


                // Each recognised type hides the icon. An unrecognised type keeps whatever icon
                // visibility the recycled row had.
                holder.iconView.setVisibility(View.GONE);
                sts = cached.getUploadFileBean().getSts();
            } else if (type == 2) {
                nameStr = cached.getMeasureResultTable().getPid() + "";
                typeStr = "测量结果";
                holder.iconView.setVisibility(View.GONE);
                sts = cached.getMeasureResultTable().getSts();
            }else if (type == UploadAllBean.UPLOAD_TYPE_PCO_MEASURE_TO_CALIBRATE) {
                nameStr = cached.getMeasureResultTable().getPid() + "";
                typeStr = "PCO测量做标定";
                holder.iconView.setVisibility(View.GONE);
                sts = cached.getMeasureResultTable().getSts();
            }
            // This is a separate if placed after the chain. For this type the name is the file
            // bean's pid rather than its login name.
            if (type == UploadAllBean.UPLOAD_TYPE_CALIBRATE_PCO_FILE) {
                nameStr = cached.getUploadFileBean().getPid() + "";
                holder.iconView.setVisibility(View.GONE);
                sts = cached.getUploadFileBean().getSts();
                typeStr = "PCO标定文件";
            }


            // Name and kind are joined with no separator; for example, pid 1024 gives "1024"
            // followed directly by the label.
            holder.titleText.setText(nameStr + typeStr);
            // Uses a full date with 24-hour time; a zero timestamp from an unmatched type is
            // formatted too.
            String time = CSDateFormatUtil.format(sts, "yyyy-MM-dd HH:mm:ss");
            holder.timeText.setText(time);
            //上传状态 0:未上传 1：失败 2：成功 3：上传中 4未同步完成不能上传
            int uploadState = cached.getUploadState();
            // Made visible first so a row recycled from the NONE state shows its status again.
            // NONE is the only state that hides it. An unlisted state keeps the previous text
            // while staying visible.
            holder.statusText.setVisibility(View.VISIBLE);
            if (uploadState == UploadAllBean.UPLOAD_STATE_ING) {
                holder.statusText.setText("上传中...");
            } else if (uploadState == UploadAllBean.UPLOAD_STATE_ERROR) {
                holder.statusText.setText("上传失败");
            } else if (uploadState == UploadAllBean.UPLOAD_STATE_NONE) {
                holder.statusText.setText("");
                holder.statusText.setVisibility(View.INVISIBLE);
            } else if (uploadState == UploadAllBean.UPLOAD_STATE_SUCCESS) {
                holder.statusText.setText("上传成功");
            }else if (uploadState == UploadAllBean.UPLOAD_STATE_NOT) {
                holder.statusText.setText("未同步完成不能上传");
            }

        }

    }

    @Override
    public UploadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses the inflater field inherited from ClickableListAdapter rather than the parent's
        // context.
        return new UploadAdapter.UploadViewHolder(inflater.inflate(R.layout.item_upload, parent, false));
    }

    @Override
    public int getItemCount() {
        // The count is read from the shared data list on each call, so changes to that list appear
        // after a notify.
        return this.data.size();
    }


    /**
     * Caches the row's views, found once per inflated row.
     */
    public class UploadViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        TextView timeText;
        ImageView iconView;
        TextView statusText;

        TextView typeText;

        public UploadViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_item_upload_username);
            statusText =  itemView.findViewById(R.id.tv_item_upload_status);
            typeText = itemView.findViewById(R.id.tv_item_upload_type);
            timeText = itemView.findViewById(R.id.tv_item_upload_time);
            iconView = itemView.findViewById(R.id.iv_item_upload_icon);
        }
    }
}
