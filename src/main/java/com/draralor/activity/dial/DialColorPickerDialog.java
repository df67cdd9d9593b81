/*
 * Shows a bottom-style color picker dialog whose swatches come from an int color array given to
 * its Builder. The Builder wraps each color in a BaseBean and flags the first as selected.
 * buildDialog then inflates the layout and lays the swatches out in a five-column grid. Tapping a
 * swatch moves the selected flag to it and reports its position to the item listener. Tapping the
 * color image reports BUTTON_NEGATIVE to the cancel listener. The listeners must be set on the
 * Builder before buildDialog, and setSelectedIndex may only follow buildDialog, which creates the
 * adapter it refreshes.
 */
package com.draralor.activity.dial;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draralor.R;
import com.draralor.bean.BaseBean;
import com.draralor.base.ClickableListAdapter;
import com.draralor.view.SpaceItemDecoration;

import java.util.ArrayList;

public class DialColorPickerDialog extends Dialog implements View.OnClickListener {

    public DialColorPickerDialog(Context context, int theme) {
        super(context, theme);
    }

    public DialColorPickerDialog(Context context) {
        super(context);
    }

    @Override
    public void onClick(View v) {
    }

    public static class Builder {
        private Context context;

        /**
         * Position of the single item whose flag is true; the click handler and setSelectedIndex
         * both clear this item's flag before moving it.
         */
        private int selectedIndex = 0;
        public int[] colors = null;

        private DialogInterface.OnClickListener itemClickListener;
        private DialogInterface.OnClickListener cancelListener;

        DialColorPickerDialog dialog;

        public ArrayList<BaseBean> colorItems = new ArrayList<>();

        private ImageView colorImage;
        private RecyclerView colorRecyclerView;
        private DialColorAdapter colorAdapter;


        /**
         * An empty array makes get(0) throw, and a null array throws on length. Both are caught
         * and printed, leaving no item selected.
         */
        public Builder(Context context, int[] colorArray) {
            this.context = context;
            this.colors = colorArray;
            try {
                for (int i = 0; i < colors.length; i++) {
                    colorItems.add(new BaseBean(colors[i], Integer.valueOf(colors[i]), false));
                }
                colorItems.get(0).setFlag(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public DialColorPickerDialog buildDialog() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog = new DialColorPickerDialog(context, R.style.Trans_long_view_dialog);

            View layout = inflater.inflate(R.layout.dialog_dial_color_picker, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Zero padding, full-width layout and a transparent decor background let the layout
            // span the screen edge to edge, and dimAmount 0 keeps the screen behind undimmed.
            Window window = dialog.getWindow();
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = 0f;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // 让window的宽全屏显示
            window.setAttributes(params);
            window.getDecorView().setBackgroundColor(0);

            colorImage = (ImageView) layout.findViewById(R.id.iv_color);

            colorRecyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view);

            // Without a cancel listener, taps on the color image do nothing.
            if (cancelListener != null) {
                colorImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }

            colorAdapter = new DialColorAdapter(context, colorItems);
            colorRecyclerView.setLayoutManager(new GridLayoutManager(context, 5));

            colorRecyclerView.addItemDecoration(new SpaceItemDecoration(2));
            colorRecyclerView.setAdapter(colorAdapter);

            colorAdapter.setOnItemClickListener(new ClickableListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Only positions inside colorItems move the selection. The item listener is
                    // called without a null check, so setItemClickListener must be used before any
                    // swatch is tapped.
                    if (position < colorItems.size()) {
                        //关闭选项
                        colorItems.get(selectedIndex).setFlag(false);
                        //保存选项的位置
                        selectedIndex = position;
                        //打开选中的选项
                        colorItems.get(selectedIndex).setFlag(true);
                        itemClickListener.onClick(dialog, position);
                        //列表刷新
                        colorAdapter.notifyDataSetChanged();
                    }
                }
            });

            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.setContentView(layout);
            return dialog;
        }

        public Builder setCancelListener(DialogInterface.OnClickListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        public Builder setItemClickListener(DialogInterface.OnClickListener listenerOK) {
            this.itemClickListener = listenerOK;
            return this;
        }

        /**
         * The index is not range-checked, so it must be a valid position in colorItems, and
         * buildDialog must have run first to create colorAdapter.
         */
        public void setSelectedIndex(int index) {
            colorItems.get(selectedIndex).setFlag(false);
            selectedIndex = index;
            colorItems.get(selectedIndex).setFlag(true);
            colorAdapter.notifyDataSetChanged();
        }
    }

}
