/*
 * Adapts a caller-supplied list to a RecyclerView and puts click, long-click and touch handling on
 * each row, while subclasses create and bind the holders and call this onBindViewHolder. The list,
 * inflater and listeners are public fields shared with subclasses. Each handler reads its listener
 * field when the event fires, not when the row is bound, so a listener set later still takes
 * effect.
 */
package com.draralor.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class ClickableListAdapter<O,T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {


    //设置没有子view
    public interface OnItemClickListener{
        void onItemClick(int position);
    }
    //当拥有子view时，设置该监听方法
    public interface OnItemChildClickListener{
        void onItemChildClick(int id,int position,Object data);
    }
    public interface OnItemLongClickListener{
        void onItemLongClick(int position);
    }

    public Context context;
    public List<O> data;
    public LayoutInflater inflater;
    public OnItemClickListener clickListener;
    public OnItemChildClickListener childClickListener;
    public OnItemLongClickListener longClickListener;
    public View.OnTouchListener touchListener;
    public ClickableListAdapter(Context context, List<O> data,OnItemClickListener listener){
        init(context,data);
        this.clickListener = listener;
    }

    public ClickableListAdapter(Context context, List<O> data){
        init(context,data);
    }

    public ClickableListAdapter(Context context, List<O> data,OnItemChildClickListener listener){
        init(context,data);
        this.childClickListener = listener;
    }

    /**
     * Stores the caller's list reference without copying it, so getItemCount needs a non-null list
     * and later edits to that list show up after a notify call.
     */
    void init(Context context,List<O> data){
        this.context = context;
        this.data = data;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the reference only. The caller must call a notify method before the RecyclerView
     * redraws.
     */
    public void setData(List<O> data){this.data = data;}

    public void setOnItemClickListener(OnItemClickListener listener){
        this.clickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener){
        this.childClickListener = listener;
    }




    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(final T holder,  @SuppressLint("RecyclerView") final  int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at click time instead of using the bound position, so inserts
                // and removals since binding still report the right index. NO_POSITION means the
                // row is leaving the list, and the click is dropped.
                int current = holder.getAdapterPosition();
                if(null != clickListener && current != RecyclerView.NO_POSITION) {
                    clickListener.onItemClick(current);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int current = holder.getAdapterPosition();
                if(null != longClickListener && current != RecyclerView.NO_POSITION){
                    longClickListener.onItemLongClick(current);
                }
                // Returning true marks the long press as consumed even with no listener, so the
                // plain click does not also fire when the finger lifts.
                return true;
            }
        });
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(null != touchListener){
                    return touchListener.onTouch(v,event);
                }
                // With no touchListener the event stays unconsumed, so the click and long-click
                // handling above still runs.
                return false;
            }
        });

    }

    public List<O> getData() {
        return data;
    }
}
