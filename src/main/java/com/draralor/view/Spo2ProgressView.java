/*
 * Shows an SpO2 reading on a horizontal scale. A bar is split at the 95 mark into a left and a
 * right drawable, the label "95" sits under the split, and setValue moves a marker bitmap above
 * the bar. The split lies at fillPercent (80) percent of the track. Readings up to 94 spread
 * linearly over the part left of the split, and 95 to 100 over the part right of it. The height
 * comes from the marker and the bar's intrinsic height, not from the parent.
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

public class Spo2ProgressView extends View {
    private static final String TAG = Spo2ProgressView.class.getSimpleName();
    private int viewWidth; // 当前控件实际宽度
    private int viewHeight; // 当前控件实际高度
    private Paint paint;
    private Bitmap bitmap;
    private Drawable leftDrawable;
    private Drawable rightDrawable;
    private int fillPercent = 80;//填充比例
    private int value = 0; //血氧值
    private int spo2Color = 0xb2000000;
    private float textSize = 20;
    private int bottomPadding = 10;

    /**
     * Converts dp to px using the default display's density and truncates the result, so 10 dp at
     * density 2.75 gives 27.
     */
    public static int dpToPx(Context context, int dp) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return (int) (dp * metrics.density);
    }
    public Spo2ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        // The marker bitmap's width sets how far the track is inset, and its height sets the bar's
        // top edge.
        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_spo2_progress_indicator);
        CSLOG.i(TAG,"Spo2ProgressView");

        // Attributes 0 and 1 are the bar's left and right drawables, each with a built-in
        // fallback. Attribute 2 is the text color, 3 the label size (default 10 dp) and 4 the
        // bottom gap (default 10 dp).
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.Spo2ProgressView);
        leftDrawable = typedArray.getDrawable(0);
        if (leftDrawable == null) {
            leftDrawable = context.getDrawable(R.mipmap.ic_progress_left);
        }
        rightDrawable = typedArray.getDrawable(1);
        if (rightDrawable == null) {
            rightDrawable = context.getDrawable(R.mipmap.ic_progress_right);
        }
        spo2Color = typedArray.getColor(2,0xb2000000);

        textSize = typedArray.getDimension(3,dpToPx(getContext(),10));

        bottomPadding = (int)typedArray.getDimension(4,dpToPx(getContext(),10));
    }

    /**
     * 计算文本高度
     *
     * @param paint
     * @return
     */
    private static int textHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Full line height from the font's top to its bottom, rounded up.
        return (int) Math.ceil(fm.bottom - fm.top);
    }

    /**
     * 绘制颜色进度
     *
     * @param canvas
     */
    private void drawProgress(Canvas canvas) {
        // The usable track is the view width minus one marker width, inset half a marker on each
        // side. It runs vertically from below the marker to bottomPadding above the bottom. The
        // split lies fillPercent of the way along it: a width of 500 and a 20 px marker give 480 *
        // 0.8 = 384.
        float canvasProgress = (float) (viewWidth - bitmap.getWidth()) * (fillPercent * 1.0f / 100);
        // 左边
        leftDrawable.setBounds(bitmap.getWidth() / 2, bitmap.getHeight(), (int) (bitmap.getWidth() / 2 + canvasProgress), viewHeight-bottomPadding);
        leftDrawable.draw(canvas);
        //右边
        rightDrawable.setBounds((int) (bitmap.getWidth() / 2 + canvasProgress),bitmap.getHeight(),viewWidth - bitmap.getWidth()/ 2, viewHeight-bottomPadding);
        rightDrawable.draw(canvas);

        paint.setColor(spo2Color);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);

        // The baseline sits a quarter of a line height above the bottom, inside the bottom gap.
        canvas.drawText("95", bitmap.getWidth() / 2+ canvasProgress, viewHeight - textHeight(paint)/4, paint);

        // A value of zero or less draws the scale without any marker.
        if (value <= 0) {
            return;
        }
        // The marker's left edge is placed at the track point, so its center lines up with the
        // inset track. With the numbers above, 90 gives 90 / 94 * 384 ≈ 367.7, and 98 gives 384 +
        // 3 / 5 * (480 - 384) = 441.6. Both 94 and 95 land on the split.
        if (value <= 94) {
            float valueProgress = (float) value * 1.0f / 94;
            canvas.drawBitmap(bitmap, valueProgress * canvasProgress, 0.0f, null);
        } else {
            float valueProgress = (float) (value-95) * 1.0f / 5;
            canvas.drawBitmap(bitmap, canvasProgress+valueProgress * (viewWidth - bitmap.getWidth() - canvasProgress), 0.0f, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawProgress(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        switch (modeWidth) {
            //EXACTLY:一般是设置了明确的值 或者是MATCH_PARENT
            case MeasureSpec.EXACTLY:
                viewWidth = MeasureSpec.getSize(widthMeasureSpec);
                break;
            case MeasureSpec.AT_MOST:
                viewWidth = MeasureSpec.getSize(widthMeasureSpec);
                break;
            case MeasureSpec.UNSPECIFIED:
                viewWidth = MeasureSpec.getSize(widthMeasureSpec);
                break;
        }

        switch (modeHeight) {
            //EXACTLY:一般是设置了明确的值 或者是MATCH_PARENT
            case MeasureSpec.EXACTLY:
                viewHeight = MeasureSpec.getSize(heightMeasureSpec);
                break;
            case MeasureSpec.AT_MOST:
                viewHeight = Math.min(getHeight(), MeasureSpec.getSize(heightMeasureSpec));
                break;
            case MeasureSpec.UNSPECIFIED:
                viewHeight = Math.min(getHeight(), MeasureSpec.getSize(heightMeasureSpec));
                break;
        }
        // Whatever the spec allowed, the final height is the marker height plus the bar's
        // intrinsic height plus bottomPadding.
        viewHeight = bitmap.getHeight() + leftDrawable.getIntrinsicHeight()+bottomPadding;
        CSLOG.i(TAG,"width:"+viewWidth+",height:"+viewHeight);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * 设置血氧值
     *
     * @param value
     */
    public void setValue(int value) {
        // postInvalidate lets this be called off the UI thread.
        this.value = value;
        postInvalidate();
    }
}
