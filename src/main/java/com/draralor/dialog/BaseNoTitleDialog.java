/*
 * Shows a dimmed two-button alert with no title. Caller content goes into a FrameLayout in the
 * middle, and the positive and cancel buttons each call an optional listener and then close the
 * dialog. The constructor inflates the frame with super.setContentView, and later setContentView
 * calls only replace the container's children.
 */
package com.draralor.dialog;

import com.draralor.R;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 无标题, 两个按钮的alert弹窗
 */
public class BaseNoTitleDialog extends BaseDialog implements View.OnClickListener {

    private PositiveListener positiveListener;
    private NegativeListener negativeListener;
    private FrameLayout container;
    private Button positiveButton;
    private Button negativeButton;

    private Context context;

    public BaseNoTitleDialog(Context context) {
        super(context);
        super.setContentView(R.layout.dialog_no_title_alert_view);
        Window window = getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        windowParams.dimAmount = 0.6f;
        int width = window.getWindowManager().getDefaultDisplay().getWidth();
        window.getWindowManager().getDefaultDisplay().getHeight();
        // Width is 95% of the screen, for example 1026 of 1080 pixels, and height follows the
        // content.
        window.setLayout((int) (width * 0.95), ViewGroup.LayoutParams.WRAP_CONTENT);

        container = (FrameLayout) findViewById(R.id.dialog_container);
        positiveButton = (Button) findViewById(R.id.dialog_positive_button);
        negativeButton = (Button) findViewById(R.id.dialog_cancel_button);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        // Stored for the text setters, which resolve string resource ids through it.
        this.context = context;
    }

    /**
     * Takes a string resource id, not literal text.
     */
    public void setPositiveText(int posText) {
        positiveButton.setText(context.getString(posText));
    }

    public void setPositiveListener(PositiveListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    public void setNegativeListener(NegativeListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    public void setNegativeText(int posText) {
        negativeButton.setText(context.getString(posText));
    }

    /**
     * Button clicks arrive here by view id. The listener runs before dismiss, so it sees the
     * dialog still showing, and the dialog closes whether or not a listener was set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_close:
                dismiss();
                break;
            case R.id.dialog_positive_button:
                if (null != positiveListener) {
                    positiveListener.onPositive();
                }
                dismiss();
                break;
            case R.id.dialog_cancel_button:
                if (null != negativeListener) {
                    negativeListener.onNegative();
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void setContentView(View view) {
        container.removeAllViews();
        // These params give the added view full width, wrapped height and weight 1.
        container.addView(view, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        container.removeAllViews();
        container.addView(view, params);
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(View.inflate(getContext(), layoutResID, null));
    }


    /**
     * Callback for the positive button, fired just before the dialog closes.
     */
    public interface PositiveListener {
        public void onPositive();
    }

    /**
     * Callback for the cancel button, also fired just before the dialog closes.
     */
    public interface NegativeListener {
        public void onNegative();
    }
}
