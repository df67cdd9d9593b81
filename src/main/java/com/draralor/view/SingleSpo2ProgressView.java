/*
 * Draws a horizontal scale: a bar drawable, a fixed "95" mark placed at the progress fraction of
 * the track, and an indicator bitmap above the bar, positioned from the value passed to setValue.
 * onMeasure sets the height from the bitmap, the drawable and the bottom padding. drawProgress
 * maps values 1 to 94 onto the part of the track left of the mark, and values from 95 onto the
 * part right of it.
 */
package com.draralor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.draralor.phone.R;
import com.draralor.utils.CSLOG;

public class SingleSpo2ProgressView extends View {
    private final static String TAG = SingleSpo2ProgressView.class.getSimpleName();
    /**
     * Percent (0 to 100) of the track width at which the 95 mark is placed.
     */
    private int progress = 80;//0-100 / 100
    /**
     * Zero or below draws no indicator.
     */
    private int value = 0;
    private Bitmap indicatorBitmap;
    private int textColor = 0xb2000000;
    private float textSize = 20;
    private int bottomPadding = 10;

    private int measuredWidth;
    private int measuredHeight;
    private Paint paint = new Paint();

    private Drawable progressDrawable;

    /**
     * Loads the indicator bitmap first, because onMeasure and drawProgress size and place
     * everything from it. Uses a bundled drawable when the attribute gives none. Text size and
     * bottom padding default to 10 dp.
     */
    public SingleSpo2ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        indicatorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_sport_result_spo2_progress);
        CSLOG.i(TAG, "Spo2ProgressView");
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SingleSpo2ProgressView);
        progressDrawable = a.getDrawable(0);
        if (progressDrawable == null) {
            progressDrawable = context.getDrawable(R.drawable.progress_spo2_bg);
        }
        textColor = a.getColor(2, 0xb2000000);
        textSize = a.getDimension(3, dp2px(getContext(), 10));
        bottomPadding = (int) a.getDimension(4, dp2px(getContext(), 10));
    }

    private void drawProgress(Canvas canvas) {
        // The track is the view width less one bitmap width, so the indicator's left edge can
        // travel from 0 to measuredWidth minus the bitmap width. Width 500, bitmap 40 and progress
        // 80 give 460 * 0.8 = 368.
        float currentProgress = (measuredWidth - indicatorBitmap.getWidth()) * ((progress * 1.0f) / 100);
        // The bar is inset by half a bitmap on each side, so its ends line up with the indicator's
        // centre at either extreme, and it starts below the bitmap row.
        progressDrawable.setBounds(indicatorBitmap.getWidth()/2, indicatorBitmap.getHeight(), measuredWidth-indicatorBitmap.getWidth()/2, measuredHeight - bottomPadding);
        progressDrawable.draw(canvas);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        // The mark is centred half a bitmap right of the 95 position, the same spot as the
        // indicator's centre at value 94 or 95.
        canvas.drawText("95", currentProgress + indicatorBitmap.getWidth() / 2, measuredHeight - getTextHeight(paint) / 4, paint);
        if (value <= 0) {
            // no value yet: no indicator
        } else if (value <= 94) {
            // Values 1 to 94 scale linearly up to the mark: with the numbers above, 47 gives 184.
            canvas.drawBitmap(indicatorBitmap, (value * 1.0f / 94) * currentProgress, 0, null);
        } else {
            // Values from 95 spread the rest of the track over five units. 97 gives 0.4, placing
            // the bitmap at 368 + 0.4 * 92 = 404.8, and 100 reaches the right end.
            float temp = (value - 95) * 1.0f / 5;
            canvas.drawBitmap(indicatorBitmap, currentProgress + temp * (measuredWidth - indicatorBitmap.getWidth() - currentProgress), 0, null);
        }
    }

    /**
     * Multiplies by the display density and truncates, so 10 dp at density 2.75 gives 27.
     */
    public static int dp2px(Context context, int dp) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(metrics);
        float val = dp * metrics.density;
        return (int) val;
    }

    //获取文字高度
    private static int getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Full line height from font top to bottom, rounded up.
        return (int) Math.ceil(fm.bottom - fm.top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawProgress(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        switch (widthMode) {
            /**
             * MeasureSpec.UNSPECIFIED
             * 父容器不对view 有任何限制，要多大给多大。 这种情况一般用于系统内部， 表示一个测量的状态。
             * 大多用于自定义view或者viewgroup的时候，在ontimeasure方法里面，如果测量模式是 UNSPECIFIED，一般要设置一个默认的宽高
             */
            case MeasureSpec.UNSPECIFIED:
                /**
                 * MeasureSpec.AT_MOST
                 * 子容器可以是声明大小内的任意大小 ，这种情况一般对应 布局参数中的 wrap_content。 应用到view上面的时候 表示 不能超过父容器的 大小
                 */
            case MeasureSpec.AT_MOST:
                measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
                break;
            /**
             * MeasureSpec.EXACTLY
             * 精确尺寸  当 view 的大小指定为具体数值时，或者是 match_parent 占满父view的时候，
             * 该View 的测量模式为 EXACTLY 精准模式
             */
            case MeasureSpec.EXACTLY:

                measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
                break;
        }
        switch (heightMode) {
            /**
             * MeasureSpec.UNSPECIFIED
             * 父容器不对view 有任何限制，要多大给多大。 这种情况一般用于系统内部， 表示一个测量的状态。
             * 大多用于自定义view或者viewgroup的时候，在ontimeasure方法里面，如果测量模式是 UNSPECIFIED，一般要设置一个默认的宽高
             */
            case MeasureSpec.UNSPECIFIED:
                /**
                 * MeasureSpec.AT_MOST
                 * 子容器可以是声明大小内的任意大小 ，这种情况一般对应 布局参数中的 wrap_content。 应用到view上面的时候 表示 不能超过父容器的 大小
                 */
            case MeasureSpec.AT_MOST:
                measuredHeight = Math.min(getHeight(), MeasureSpec.getSize(heightMeasureSpec));
                break;
            /**
             * MeasureSpec.EXACTLY
             * 精确尺寸  当 view 的大小指定为具体数值时，或者是 match_parent 占满父view的时候，
             * 该View 的测量模式为 EXACTLY 精准模式
             */
            case MeasureSpec.EXACTLY:
                measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
                break;
        }
        // Replaces the height picked by the switch: the height becomes bitmap height plus the
        // drawable's intrinsic height plus bottomPadding, whatever the parent offers.
        measuredHeight = indicatorBitmap.getHeight() + progressDrawable.getIntrinsicHeight() + bottomPadding;
        CSLOG.i(TAG, "width:" + measuredWidth + ",height:" + measuredHeight);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * postInvalidate lets this be called from any thread; the new value appears on the next draw.
     */
    public void setValue(int value) {
        this.value = value;
        postInvalidate();
    }
}
