/*
 * Turns a list of NewsBean items into list rows with title, author, date and thumbnail. The
 * adapter holds the caller's list reference, so its count and items follow that list. getView
 * reuses row views through a ViewHolder kept in the view tag.
 */
package com.draralor.activity.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralor.R;
import com.draralor.bean.news.NewsBean;
import com.draralor.utils.CSDateFormatUtil;
import com.draralor.utils.photo.GlideUtil;

import java.util.List;

public class CSWxNewsAdapter extends BaseAdapter {
    private Context context;
    private List<NewsBean> listDatas;

    public CSWxNewsAdapter(Context context, List<NewsBean> listDatas) {
        this.context = context;
        this.listDatas = listDatas;
    }

    @Override
    public int getCount() {
        return listDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return listDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Child views are looked up once per new row and cached in the holder. A recycled row
        // takes its holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_wx_news, null);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tvAuthor = (TextView) convertView.findViewById(R.id.tv_author);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.ivImg = (ImageView) convertView.findViewById(R.id.riv_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        NewsBean wxNewsBaen = listDatas.get(position);

        holder.tvTitle.setText(wxNewsBaen.getTitle());
        holder.tvAuthor.setText(wxNewsBaen.getAuthor());
        // getUpdates is multiplied by 1000L to give milliseconds for the formatter. The long
        // literal keeps large values from overflowing int, so 1 becomes 1000 ms.
        holder.tvTime.setText(CSDateFormatUtil.format(wxNewsBaen.getUpdates() * 1000L, "yyyy/MM/dd"));
        GlideUtil.displayHttpImage(context, wxNewsBaen.getThumbUrl(), holder.ivImg);

        return convertView;
    }

    class ViewHolder {
        TextView tvTitle;
        TextView tvAuthor;
        TextView tvTime;
        ImageView ivImg;
    }

}
