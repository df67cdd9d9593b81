/*
 * An edit field that shows a delete icon at its right edge while it has focus and holds text, and
 * empties itself when that icon is tapped. The constructor chain ends in the three-argument
 * constructor, which reads an optional drawablePadding reference from the XML attributes before
 * init sets up the icon and registers the view as its own focus listener and text watcher. The
 * focused flag, set by onFocusChange, gates onTextChanged. setClearIconVisible swaps only the
 * right compound drawable. onTouchEvent treats an ACTION_UP inside that drawable's horizontal band
 * as a clear request.
 */
package com.bravitec.frame.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatEditText;

import com.draralor.R;

/**
 * 带有清除文字内容按钮的输入框
 */
public class ClearEditTextView extends AppCompatEditText implements
        View.OnFocusChangeListener, TextWatcher {
    /**
     * 删除按钮的引用
     */
    private Drawable deleteIcon;
    /**
     * Padding between text and icon in pixels; -1 means no usable attribute was found, so init
     * picks a value from the screen width.
     */
    private int drawablePadding = -1;

    /**
     * 控件是否已有焦点
     */
    private boolean focused;

    public ClearEditTextView(Context context) {
        this(context, null);
    }

    private void init(Context context) {
        // Index 2 of getCompoundDrawables is the right-hand drawable, so an icon set in XML is
        // reused.
        deleteIcon = getCompoundDrawables()[2];
        if (deleteIcon == null) {
            deleteIcon = getResources().getDrawable(
                    R.drawable.view_clearedittextview_delete_icon);
        }

        // setCompoundDrawables draws with the drawable's existing bounds, so the bounds must be
        // set here or the icon has no size.
        deleteIcon.setBounds(0, 0, deleteIcon.getIntrinsicWidth(),
                deleteIcon.getIntrinsicHeight());

        WindowManager mWindowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        // Example: a 1080 px wide screen gives 40 px and an 800 px screen gives 30 px. Below 720
        // px the padding is left unchanged.
        if (-1 == drawablePadding) {
            if (screenWidth >= 1080) {
                this.setCompoundDrawablePadding(40);
            } else if (screenWidth >= 720) {
                this.setCompoundDrawablePadding(30);
            }
        } else {
            this.setCompoundDrawablePadding(drawablePadding);
        }

        setClearIconVisible(false);
        // A View holds a single focus listener, so a later setOnFocusChangeListener call would
        // stop this icon logic.
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.focused = hasFocus;

        if (hasFocus) {
            this.setSelected(true);
            setClearIconVisible(getText().length() > 0);
        } else {
            this.setSelected(false);
            setClearIconVisible(false);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Text changed while the field is unfocused, such as a programmatic setText, does not show
        // the icon.
        if (focused) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        /**
         * 当我们按下的位置在 EditText的宽度 - 图标到控件右边的间距 - 图标的宽度 和 EditText的宽度 - 图标到控件右边的间距之间我们才算点中删除图标
         */
        if (event.getAction() == MotionEvent.ACTION_UP
                && getCompoundDrawables()[2] != null) {
            // getTotalPaddingRight includes the right drawable and the drawable padding. Example:
            // width 600, padding 20, icon 48 and drawable padding 30 give a tap band of 502 < x <
            // 580.
            boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
                    && (event.getX() < ((getWidth() - getPaddingRight())));

            if (touchable) {
                // Clearing the text fires onTextChanged with length 0, which hides the icon again.
                this.setText("");
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * 设置删除图标的显示与隐藏
     *
     * @param visible
     */
    protected void setClearIconVisible(boolean visible) {
        // Only the right slot changes; the left, top and bottom drawables are passed back
        // unchanged.
        Drawable right = visible ? deleteIcon : null;
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    public ClearEditTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("drawablePadding".equals(attrs.getAttributeName(i))) {
                try {
                    String attributeValue = attrs.getAttributeValue(i);
                    // Only a resource reference is handled: the part after "@" must parse as an
                    // int resource id. Any failure is printed and leaves the padding at -1.
                    if (attributeValue.startsWith("@")) {
                        drawablePadding = (int) context.getResources().getDimension(
                                Integer.parseInt(attributeValue.substring(1)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // init must run after the attribute loop, because it reads drawablePadding.
        init(context);
    }


}
