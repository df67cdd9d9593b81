/*
 * Builds app dialogs from inflated layouts, with close views and buttons wired to the listeners
 * and dismiss flags in AlertDialogConfigBuilder. The create methods return the dialog unshown, so
 * the caller must call show(); only showExitConfirmDialog shows its own. Click handlers read the
 * builder's fields at click time, so changing the builder after creating a dialog changes how that
 * dialog behaves. updateDialogWidthHeight resizes a dialog that is already showing.
 */
package com.draralor.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;

public class AlertUtils {

    static final String TAG = "AlertUtils";


    //<editor-fold desc="============创建一般性对话框--有2个按钮（左对话框关闭类型，右按钮关闭需要再监听器中写）=======================================">
    public static class AlertDialogConfigBuilder {
        /**
         * The fields are public and read directly by the create methods; the setters only offer
         * chaining. An empty string or a zero id means "keep what the layout already has".
         */
        public String title;
        public String content;
        public boolean isCancel;
        public int layoutResId;
        public boolean closeVisible;
        public String leftString;
        public String rightString;
        public View.OnClickListener leftListener;
        public View.OnClickListener rightListener;
        /**
         * -1 means no emphasis; emphasis applies only when start >= 0 and end > start, and only in
         * createChoiceDialogNoIcon.
         */
        public int contentSpanStartIndex = -1;
        public int contentSpanEndIndex = -1;
        /**
         * 0 keeps the layout's size; a positive value goes to TextView.setTextSize, which reads it
         * in sp.
         */
        public int contentTextSize;
        public View contentView;
        public int contentViewLayoutId;
        /**
         * The defaults differ: the left or close action dismisses unless turned off, while the
         * right button keeps the dialog open unless rightClickDismiss is set.
         */
        public boolean leftClickDismiss = true;
        /**
         * Color resource ids, applied only when greater than 0, and read only by
         * createChoiceDialogNoIcon.
         */
        int leftColorId;
        int rightColorId;
        public boolean rightClickDismiss;

        public int contentGravity = Gravity.CENTER;


        public AlertDialogConfigBuilder setRightTextColor(int rightColorId) {
            this.rightColorId = rightColorId;
            return this;
        }

        public AlertDialogConfigBuilder setLeftTextColor(int leftColorId) {
            this.leftColorId = leftColorId;
            return this;
        }

        public AlertDialogConfigBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public AlertDialogConfigBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        public AlertDialogConfigBuilder setCanCancelOutSide(boolean cancelOutSide) {
            this.isCancel = cancelOutSide;
            return this;
        }

        public AlertDialogConfigBuilder setLayoutRedId(int layoutResId) {
            this.layoutResId = layoutResId;
            return this;
        }

        public AlertDialogConfigBuilder setCloseVisible(boolean closeVisible) {
            this.closeVisible = closeVisible;
            return this;
        }

        public AlertDialogConfigBuilder setLeftBtnStr(String leftString) {
            this.leftString = leftString;
            return this;
        }

        public AlertDialogConfigBuilder setRightBtnStr(String rightString) {
            this.rightString = rightString;
            return this;
        }


        public AlertDialogConfigBuilder setContentSpanStartIndex(int startIndex) {
            this.contentSpanStartIndex = startIndex;
            return this;
        }

        public AlertDialogConfigBuilder setContentSpanEndIndex(int endIndex) {
            this.contentSpanEndIndex = endIndex;
            return this;
        }

        public AlertDialogConfigBuilder setContentTextSize(int size) {
            this.contentTextSize = size;
            return this;
        }

        public AlertDialogConfigBuilder setLeftListener(View.OnClickListener leftListener) {
            this.leftListener = leftListener;
            return this;
        }

        public AlertDialogConfigBuilder setRightListener(View.OnClickListener rightListener) {
            this.rightListener = rightListener;
            return this;
        }

        public AlertDialogConfigBuilder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        public AlertDialogConfigBuilder setContentView(int layoutId) {
            this.contentViewLayoutId = layoutId;
            return this;
        }

        public AlertDialogConfigBuilder setLeftClickDismiss(boolean dismiss) {
            this.leftClickDismiss = dismiss;
            return this;
        }

        public AlertDialogConfigBuilder setRightClickDismiss(boolean dismiss) {
            this.rightClickDismiss = dismiss;
            return this;
        }
        public AlertDialogConfigBuilder setContentGravity(int gravity) {
            this.contentGravity = gravity;
            return this;
        }

        /**
         * Returns this same instance, not a copy, so it only ends the chain.
         */
        public AlertDialogConfigBuilder builder() {
            return this;
        }
    }

    /**
     * 无图标，可设置
     */


    public static AlertDialog createChoiceDialogNoIcon(final Context context, final AlertDialogConfigBuilder builder) {
        // Two-button dialog without an icon, using the DialogStyle theme; every setting comes from
        // the builder.
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_choice_layout_no_icon, null);

        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.DialogStyle)
                .setView(layout)
                .create();
        // With a null builder, the dialog shows the layout's own texts and no listeners are
        // attached.
        if (builder == null) {
            return dialog;
        }

        if (!TextUtils.isEmpty(builder.title)) {
            ((TextView) layout.findViewById(R.id.tv_title)).setText(builder.title);
        }

        if (!TextUtils.isEmpty(builder.content)) {
            ((TextView) layout.findViewById(R.id.tv_content)).setText(builder.content);
        }
        if (builder.contentTextSize > 0) {
            ((TextView) layout.findViewById(R.id.tv_content)).setTextSize(builder.contentTextSize);
        }


        // Any exception in span setup, such as an end index past the content length, is swallowed,
        // and the plain content already set stays.
        try {
            // Example: content "Pay 100 now" with start 4 and end 7 shows "100" at 1.5x size, bold
            // and green; the end index is exclusive.
            if (builder.contentSpanStartIndex >= 0 && (builder.contentSpanEndIndex > builder.contentSpanStartIndex)) {
                SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
                spannableBuilder.append(builder.content);
                RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.5f);
                spannableBuilder.setSpan(sizeSpan, builder.contentSpanStartIndex, builder.contentSpanEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
                spannableBuilder.setSpan(styleSpan, builder.contentSpanStartIndex, builder.contentSpanEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.GREEN);
                spannableBuilder.setSpan(colorSpan, builder.contentSpanStartIndex, builder.contentSpanEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((TextView) layout.findViewById(R.id.tv_content)).setMovementMethod(LinkMovementMethod.getInstance());
                ((TextView) layout.findViewById(R.id.tv_content)).setText(spannableBuilder, TextView.BufferType.SPANNABLE);
                ((TextView) layout.findViewById(R.id.tv_content)).setHighlightColor(ContextCompat.getColor(context, R.color.transparent));
            }
        } catch (Exception e) {

        }
        ((TextView) layout.findViewById(R.id.tv_content)).setGravity(builder.contentGravity);
        //btn text
        if (!TextUtils.isEmpty(builder.leftString)) {
            ((Button) layout.findViewById(R.id.btn_left)).setText(builder.leftString);
        }
        // Button labels follow the same rule as title and content: an empty string keeps the
        // layout label.
        if (!TextUtils.isEmpty(builder.rightString)) {
            ((Button) layout.findViewById(R.id.btn_right)).setText(builder.rightString);
        }

        //btn TextColor

        if (builder.leftColorId > 0) {
            ((Button) layout.findViewById(R.id.btn_left)).setTextColor(ContextCompat.getColor(context, builder.leftColorId));
        }


        // The id goes through ContextCompat.getColor, so it must be a color resource.
        if (builder.rightColorId > 0) {
            ((Button) layout.findViewById(R.id.btn_right)).setTextColor(ContextCompat.getColor(context, builder.rightColorId));
        }


        //window cancel
        View vClose = layout.findViewById(R.id.v_window_close);
        vClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        // Controls only touches outside the dialog window.
        dialog.setCanceledOnTouchOutside(builder.isCancel);

        vClose.setVisibility(builder.closeVisible ? View.VISIBLE : View.GONE);
        // This is the listener the close view keeps. It always cancels, whatever leftClickDismiss
        // says, and then runs leftListener, so the close view acts like the left button.
        vClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                if (builder.leftListener != null) {
                    builder.leftListener.onClick(v);
                }
            }
        });

        // The cancel happens before the listener, so rightListener runs with the dialog already
        // cancelled when rightClickDismiss is true.
        layout.findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.rightClickDismiss) {
                    dialog.cancel();
                }
                if (builder.rightListener != null) {
                    builder.rightListener.onClick(v);
                }
            }
        });

        // leftClickDismiss defaults to true, so the left button closes the dialog unless a caller
        // turns that off.
        layout.findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.leftClickDismiss) {
                    dialog.cancel();
                }
                if (builder.leftListener != null) {
                    builder.leftListener.onClick(v);
                }
            }
        });

        // Returned unshown; updateDialogWidthHeight only takes effect after show().
        return dialog;
    }
    //</editor-fold>


    //<editor-fold desc="=======Dialog（可视化设置对话框宽高比）">


    public static void updateDialogWidthHeight(AlertDialog dialog, int heightRatio, int widthRatio) {
        // Does nothing unless the dialog is showing, so call it after show().
        if (null == dialog || !dialog.isShowing()) {
            return;
        }

        Window dialogWindow = dialog.getWindow();
        int width = dialogWindow.getWindowManager().getDefaultDisplay().getWidth();
        int height = dialogWindow.getWindowManager().getDefaultDisplay().getHeight();
        // Ratios are in tenths of the display: width 1080 with widthRatio 8 gives 1080 * 8 / 10 =
        // 864 px. Integer division truncates, and 10 fills the whole display.
        dialogWindow.setLayout(width * widthRatio / 10, height * heightRatio / 10);
    }


    //</editor-fold>

    //<editor-fold desc="============创建一般性单选对话框--有1个按钮（右按钮关闭需要再监听器中写）=======================================">

    public static AlertDialog createSingleChoiceDialog(final Context context, final AlertDialogConfigBuilder builder) {
        // One-button variant. Title, content, text size and gravity work as in the two-button
        // dialog, but span emphasis and button colors are not applied.
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_single_choice_layout, null);

        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.DialogStyle)
                .setView(layout)
                .create();
        if (builder == null) {
            return dialog;
        }

        if (!TextUtils.isEmpty(builder.title)) {
            ((TextView) layout.findViewById(R.id.tv_title)).setText(builder.title);
        }

        if (!TextUtils.isEmpty(builder.content)) {
            ((TextView) layout.findViewById(R.id.tv_content)).setText(builder.content);
        }
        if (builder.contentTextSize > 0) {
            ((TextView) layout.findViewById(R.id.tv_content)).setTextSize(builder.contentTextSize);
        }

        ((TextView) layout.findViewById(R.id.tv_content)).setGravity(builder.contentGravity);

        View vClose = layout.findViewById(R.id.v_window_close);
        // The close view is the only left-side action here; it is hidden unless closeVisible is
        // set.
        vClose.setVisibility(builder.closeVisible ? View.VISIBLE : View.GONE);
        //btn text
        if (!TextUtils.isEmpty(builder.rightString)) {
            ((Button) layout.findViewById(R.id.btn_right)).setText(builder.rightString);
        }
        //window cancel

        dialog.setCanceledOnTouchOutside(builder.isCancel);

        // Unlike the two-button dialog, the close view honors leftClickDismiss before it calls
        // leftListener.
        vClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.leftClickDismiss) {
                    dialog.cancel();

                }
                if (builder.leftListener != null) {
                    builder.leftListener.onClick(v);
                }
            }
        });

        // The right button stays open by default; set rightClickDismiss or cancel in
        // rightListener.
        layout.findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.rightClickDismiss) {
                    dialog.cancel();
                }
                if (builder.rightListener != null) {
                    builder.rightListener.onClick(v);
                }
            }
        });


        // Returned unshown; the caller decides when to show it.
        return dialog;
    }


    //</editor-fold>


    //<editor-fold desc="============创建一般性单选对话框--有1个按钮（右按钮关闭需要再监听器中写）=======================================">

    public static AlertDialog createSingleChoiceCustomContentDialog(final Context context, final AlertDialogConfigBuilder builder) {
        // One-button dialog whose body is a FrameLayout filled with caller-supplied content
        // instead of a text view.
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_single_choice_custom_layout, null);

        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.DialogStyle)
                .setView(layout)
                .create();
        if (builder == null) {
            return dialog;
        }

        if (!TextUtils.isEmpty(builder.title)) {
            ((TextView) layout.findViewById(R.id.tv_title)).setText(builder.title);
        }

        // The supplied view must not already have a parent, or FrameLayout.addView throws an
        // IllegalStateException.
        if (builder.contentView != null) {
            ((FrameLayout) layout.findViewById(R.id.content)).addView(builder.contentView);

        }
        // If both a view and a layout id are set, both are added to the same FrameLayout; the
        // inflated one is added second, so it draws on top.
        if (builder.contentViewLayoutId != 0) {
            View contentView = LayoutInflater.from(context).inflate(builder.contentViewLayoutId, null);
            ((FrameLayout) layout.findViewById(R.id.content)).addView(contentView);
        }


        // Same visibility rule as the other dialogs, written out as an if/else.
        if (builder.closeVisible) {
            layout.findViewById(R.id.v_window_close).setVisibility(View.VISIBLE);
        } else {
            layout.findViewById(R.id.v_window_close).setVisibility(View.GONE);
        }
        //btn text
        if (!TextUtils.isEmpty(builder.rightString)) {
            ((Button) layout.findViewById(R.id.btn_right)).setText(builder.rightString);
        }
        //window cancel

        dialog.setCanceledOnTouchOutside(builder.isCancel);

        // Cancels only when leftClickDismiss is true, then always calls leftListener when one is
        // set.
        layout.findViewById(R.id.v_window_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.leftClickDismiss) {
                    dialog.cancel();

                }
                if (builder.leftListener != null) {
                    builder.leftListener.onClick(v);
                }
            }
        });

        // Right button: same order as the other dialogs, cancel first when rightClickDismiss is
        // set, then the listener.
        layout.findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.rightClickDismiss) {
                    dialog.cancel();
                }
                if (builder.rightListener != null) {
                    builder.rightListener.onClick(v);
                }
            }
        });


        // Returned unshown, like the other create methods.
        return dialog;
    }


    //</editor-fold>

    public static AlertDialog createEnsureInputUserInfoDialog(final Context context) {
        // Fixed-content dialog using the CustomDialog style; the only wiring is the close view,
        // and the caller shows it and handles any other buttons.
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_layout_ensure_user_info_layout, null);
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.CustomDialog)
                .setView(layout)
                .create();
        // window close
        View vClose = layout.findViewById(R.id.v_window_close);
        vClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        return dialog;
    }


    /**
     * Builds and shows at once, returning nothing, so the caller cannot dismiss this dialog
     * itself.
     */
    public static void showExitConfirmDialog(final Context context) {
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_layout_ensure_exit, null);
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.CustomDialog)
                .setView(layout)
                .create();
        // window close
        View vClose = layout.findViewById(R.id.v_window_close);
        vClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });


        // The btn_cancel view only cancels the dialog; its label is replaced from a string
        // resource.
        Button btnOk = (Button) layout.findViewById(R.id.btn_cancel);

        btnOk.setText(R.string.label_close_cancel);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // ok
        Button btnCancel = (Button) layout.findViewById(R.id.btn_ensure);
        // The btn_ensure view does not cancel the dialog; it hands off to the application's
        // exitApp().
        btnCancel.setText(R.string.label_return_buy_ok);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VitaPhoneApplication.getInstance().exitApp();
            }
        });


        // Shown here, unlike the create methods, which leave showing to the caller.
        dialog.show();


    }
}
