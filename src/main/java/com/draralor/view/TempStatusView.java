/*
 * Draws a temperature scale. A bar is divided into segmentCount equal segments, with a text label
 * centered in each and the threshold temperatures printed under the segment boundaries. An
 * indicator slides from the left edge to the current temperature. Everything is configured from
 * styled attributes at construction, and the thresholds come from a comma-separated attribute in
 * tenths of a degree. setTempValue restarts a Handler-driven animation that raises
 * progressFraction frame by frame, and each frame redraws through onDraw, drawContent and
 * drawIndicator. The animation pauses while the view is off screen and carries across detach and
 * reattach through animPending.
 */
package com.draralor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.draralor.phone.R;

import java.util.ArrayList;
import java.util.List;

public class TempStatusView extends View {

    private Paint paint;

    private float tempValue = 0.0f;
    private long animDuration = 1000;
    private int animFrameCount = 60;
    private float progressFraction = 0.0f;
    private int frameIndex = 0;
    private boolean animPending = false;
    /**
     * Bound to the looper of the thread that constructs the view. Message 1000 drives one
     * animation frame.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1000) {
                // While hidden, the handler re-posts itself every 500 ms without advancing, so the
                // animation resumes where it stopped.
                if (isHidden()) {
                    handler.removeMessages(1000);
                    handler.sendEmptyMessageDelayed(1000, 500);
                    return;
                } else {
                    // With the 1000 ms duration the fraction is frameIndex / 60. The next frame
                    // comes 16 ms later (1000 / 60 in integer math) while frameIndex is at most
                    // 60. The run ends after frame 61 with a fraction of about 1.017, and
                    // drawIndicator's clamp keeps that from overshooting.
                    frameIndex++;
                    progressFraction = (1.0f) / ((animDuration / 1000) * 60) * frameIndex;
                    invalidate();
                    if (frameIndex <= (animDuration / 1000) * 60) {
                        // Removing queued copies before posting collapses the extra message that
                        // repeated setTempValue calls enqueue, so only one frame chain runs.
                        handler.removeMessages(1000);
                        handler.sendEmptyMessageDelayed(1000, 1000 / animFrameCount);
                    }
                }
            }
            super.handleMessage(msg);
        }

    };
    private float maxTemp = 45.0f;
    private float minTemp = 0.0f;
    private int labelColor = Color.WHITE;
    private float labelTextSize = 20;

    private int tickColor = 0xb2000000;
    private float tickTextSize = 20;
    private int segmentCount = 5;
    private String unitText = "°C";
    private float labelOffset = 40;
    private Bitmap indicatorBitmap;
    private Drawable background;
    private CharSequence[] labels;
    private float paddingTop = 10;
    private String rangeString;
    /**
     * Threshold temperatures times ten, in the ascending order the segment search expects. The
     * list is null when the range attribute is absent or empty, which hides both the ticks and the
     * indicator.
     */
    private List<Integer> thresholds;
    /**
     * Taken from the indicator bitmap, or 4 × 45 px for the plain fallback bar.
     */
    private int indicatorHeight;
    private int indicatorWidth;

    private int backgroundHeight;
    private int backgroundWidth;

    public static int dpToPx(Context context, int dp) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return (int) (dp * metrics.density);
    }

    public TempStatusView(Context context) {
        super(context);
        initFromAttributes(null);
    }


    private void drawContent(Canvas canvas) {
        // The translate shifts right by half the indicator width so the indicator can center on
        // the bar's start. It shifts down by half paddingTop, which leaves room for the indicator
        // drawn from -paddingTop / 2.
        canvas.save();

        //设置偏移的值
        canvas.translate(indicatorWidth / 2.0f, paddingTop / 2.0f);

        //背景-绿色区域
        if (background != null) {
            background.setBounds(0, 0, backgroundWidth, backgroundHeight);
            background.draw(canvas);
        } else {
            paint.setColor(Color.GREEN);
            canvas.drawRect(0, 0, backgroundWidth, backgroundHeight, paint);
        }

        //标签
        paint.setColor(labelColor);
        paint.setTextSize(labelTextSize);
        // Width of one segment: a 500 px bar with 5 segments gives 100.
        float itemStepX = backgroundWidth / (segmentCount * 1.0f);

        if (labels != null && labels.length != 0) {
            int size = labels.length;
            // Draws at most segmentCount labels, and fewer if the array is shorter.
            for (int i = 0; i < segmentCount; i++) {
                if (i >= size) {
                    break;
                }
                String label = labels[i].toString();
                // Center of segment i, at (2i + 1) half-steps, moved 5 px left: 45, 145, 245 and
                // so on for a 100 px step.
                float textItemX = itemStepX / 2 * ((i << 1) + 1) - 5;
                float textItemY = backgroundHeight / 2.0f;

                drawCenteredText(label, textItemX, textItemY, canvas, paint);
            }
        }

        paint.setColor(tickColor);
        paint.setTextSize(tickTextSize);

        int thresholdSize = 0;
        if (thresholds != null && thresholds.size() != 0) {
            thresholdSize = thresholds.size();
            // A label offset of zero or less suppresses the tick values, but the indicator is
            // still drawn below.
            if (labelOffset <= 0) {

            } else {
                // Only the segmentCount - 1 inner boundaries get a value, and extra thresholds are
                // skipped here.
                for (int i = 0; i < segmentCount - 1; i++) {
                    if (i >= thresholdSize) {
                        break;
                    }
                    // Integer division drops the tenths, so 373 prints as 37 followed by the unit.
                    String value = thresholds.get(i) / 10 + unitText;
                    float textItemY = backgroundHeight + labelOffset / 2;
                    float textItemX = (i + 1) * itemStepX;
                    drawCenteredText(value, textItemX, textItemY, canvas, paint);
                }
            }
        }

        // Without thresholds there is nothing to place the indicator against, so only the restore
        // runs.
        if (thresholdSize == 0) {
            canvas.restore();
        } else {
            drawIndicator(canvas);
            canvas.restore();
        }
    }

    private static void drawCenteredText(String text, float textItemX, float textItemY, Canvas canvas, Paint paint) {
        paint.setTextAlign(Paint.Align.CENTER);
        // The baseline sits a quarter of the line height below y, which roughly centers the text
        // on y. textHeight returns an int, so the quarter is truncated.
        canvas.drawText(text, textItemX, textItemY + TempStatusView.textHeight(paint) / 4, paint);
    }

    private void drawIndicator(Canvas canvas) {
        float itemStepX = backgroundWidth / (segmentCount * 1.0f);

        int size = thresholds.size();
        //温度X10
        int finalTempValue = (int) (tempValue * 10);
        // -1 means the indicator is not drawn. The loop leaves it there only for temperatures
        // outside minTemp..maxTemp.
        float indicatorX = -1f;

        // Running past the thresholds or the inner boundaries without a match parks the indicator
        // at the bar's start, x = 0.
        for (int i = 0; ; i++) {
            // 遍历完仍未命中时指示位置取 0
            if (i >= size || i >= segmentCount - 1) {
                indicatorX = 0f;
                break;
            }
            if (i == 0) {
                // The first segment spans minTemp * 10 up to thresholds[0] inclusive, mapped
                // linearly across one step.
                if (finalTempValue <= thresholds.get(0) && finalTempValue >= minTemp * 10) {
                    indicatorX = itemStepX / ((thresholds.get(0) - minTemp * 10) * 1.0f) * (finalTempValue - minTemp * 10);
                    break;
                } else if (i == size - 1) {
                    // With a single threshold, a value above it and up to maxTemp lands in the
                    // next segment, offset by itemStepX * size.
                    if (finalTempValue > thresholds.get(size - 1) && finalTempValue <= maxTemp * 10) {
                        indicatorX = itemStepX / ((maxTemp * 10 - thresholds.get(size - 1)) * 1.0f) * (finalTempValue - thresholds.get(size - 1)) + itemStepX * size;
                        break;
                    } else if (finalTempValue > maxTemp * 10 || finalTempValue < minTemp * 10) {
                        break;
                    }
                }
            } else if (i < size) {
                // Segment i covers (thresholds[i-1], thresholds[i]]. With thresholds 350, 373,
                // 380, 390, a step of 100 and a value of 375, i = 2 gives 100 / 7 * 2 + 200 ≈
                // 228.6.
                if (finalTempValue <= thresholds.get(i) && finalTempValue > thresholds.get(i - 1)) {
                    indicatorX = itemStepX / ((thresholds.get(i) - thresholds.get(i - 1)) * 1.0f) * (finalTempValue - thresholds.get(i - 1)) + itemStepX * i;
                    break;
                } else if (i == size - 1) {
                    // Past the last threshold but within maxTemp, the stretch from that threshold
                    // to maxTemp fills the segment after it.
                    if (finalTempValue > thresholds.get(size - 1) && finalTempValue <= maxTemp * 10) {
                        indicatorX = itemStepX / ((maxTemp * 10 - thresholds.get(size - 1)) * 1.0f) * (finalTempValue - thresholds.get(size - 1)) + itemStepX * size;
                        break;
                    } else if (finalTempValue > maxTemp * 10 || finalTempValue < minTemp * 10) {
                        break;
                    }
                }
            }
        }
        if (indicatorX >= 0) {
            float indicatorVisibleX;
            // Final left edge. The animated left edge is clamped between 0 and this value, so the
            // fraction above 1 on the last frame cannot push past it.
            float maxVisibleX = indicatorX - indicatorWidth / 2f;
            // Animated target position: the current fraction of the way from 0 to indicatorX.
            float showIndicatorX = indicatorX * progressFraction;
            float rl = showIndicatorX - indicatorWidth / 2f;
            if (rl <= 0) {
                indicatorVisibleX = 0;
            } else if (rl > maxVisibleX) {
                indicatorVisibleX = maxVisibleX;
            } else {
                indicatorVisibleX = rl;
            }
            if (indicatorBitmap != null) {
                canvas.drawBitmap(indicatorBitmap, indicatorVisibleX, -paddingTop / 2.0f, paint);
            } else {
                paint.setColor(Color.WHITE);
                // The fallback is a white bar from the clamped left edge to half a width past the
                // animated position, indicatorHeight tall.
                canvas.drawRect(indicatorVisibleX, -paddingTop / 2.0f, showIndicatorX + indicatorWidth / 2f, -paddingTop / 2.0f + indicatorHeight, paint);
            }
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {

        // createBitmap rejects sizes that are not positive, so the drawable needs a positive
        // intrinsic width and height. Opaque drawables use the smaller RGB_565 format.
        int width = drawable.getIntrinsicWidth();   // 取 drawable 的长宽
        int height = drawable.getIntrinsicHeight();

        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);     // 建立对应 bitmap

        Canvas canvas = new Canvas(bitmap);         // 建立对应 bitmap 的画布
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);      // 把 drawable 内容画到画布中

        return bitmap;
    }

    /**
     * 计算文本高度
     *
     * @param paint
     * @return
     */
    private static int textHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.bottom - fm.top);
    }

    private void initFromAttributes(AttributeSet attrs) {

        paint = new Paint();
        paint.setAntiAlias(true);
        // Attribute indices: 0 background, 1 label color, 2 label size, 3 threshold list, 4 unit,
        // 5 tick color, 6 tick size, 7 labels, 8 maximum and 9 minimum temperature, 10 segment
        // count, 11 label offset, 12 top padding, 13 indicator.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TempStatusView);
        background = typedArray.getDrawable(0);
        // The bar size comes from the background's intrinsic size, or 500 × 50 px without one, and
        // not from the view's measured size.
        if (background != null) {
            backgroundHeight = background.getIntrinsicHeight();
            backgroundWidth = background.getIntrinsicWidth();
        } else {
            backgroundHeight = 50;
            backgroundWidth = 500;
        }
        Drawable indicator = typedArray.getDrawable(13);
        if (indicator != null) {
            indicatorBitmap = drawableToBitmap(indicator);
            indicatorHeight = indicatorBitmap.getHeight();
            indicatorWidth = indicatorBitmap.getWidth();
        } else {
            indicatorHeight = 45;
            indicatorWidth = 4;
        }

        maxTemp = typedArray.getFloat(8, 45f);
        minTemp = typedArray.getFloat(9, 0.0f);

        labelColor = typedArray.getColor(1, Color.WHITE);
        tickColor = typedArray.getColor(5, 0xb2000000);

        labelTextSize = typedArray.getDimension(2, dpToPx(getContext(), 10));

        tickTextSize = typedArray.getDimension(6, dpToPx(getContext(), 10));

        segmentCount = typedArray.getInt(10, 5);

        unitText = typedArray.getString(4) != null ? typedArray.getString(4) : unitText;

        labelOffset = typedArray.getDimension(11, dpToPx(getContext(), 10));
        paddingTop = typedArray.getDimension(12, dpToPx(getContext(), 5));

        labels = typedArray.getTextArray(7);

        rangeString = typedArray.getString(3);
        if (rangeString != null && !"".equals(rangeString)) {
            thresholds = new ArrayList<>();
            // split never yields null. A string made only of commas yields an empty array, which
            // falls back to 10, 20 and so on, one value per inner boundary. A non-numeric entry
            // makes Integer.valueOf throw NumberFormatException.
            String[] rs = rangeString.split(",");
            if (rs != null && rs.length != 0) {
                for (int i = 0; i < rs.length; i++) {
                    thresholds.add(Integer.valueOf(rs[i]));
                }
            } else {
                for (int i = 0; i < segmentCount - 1; i++) {
                    thresholds.add((i + 1) * 10);
                }
            }
        }
        typedArray.recycle();
    }

    /**
     * Returns true when no part of the view is visible on screen, or when the visible rectangle
     * has neither width nor height. Otherwise it returns false.
     */
    protected boolean isHidden() {
        Rect rect = new Rect();
        boolean visible = this.getGlobalVisibleRect(rect);
        if (!visible || (rect.width() <= 0 && rect.height() <= 0)) {
            return true;
        }
        return !visible;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawContent(canvas);
        super.onDraw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes an animation that detaching interrupted, starting from the frame where it
        // stopped.
        if (animPending) {
            animPending = false;
            handler.sendEmptyMessage(1000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Records whether a frame was still queued, then drops it so no frames run while the view
        // is detached.
        animPending = handler.hasMessages(1000);
        handler.removeMessages(1000);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public TempStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(attrs);
    }

    /**
     * Each new value restarts the animation from frame 0, so the indicator slides from the left
     * edge again.
     */
    public void setTempValue(float value) {
        this.tempValue = value;
        progressFraction = 0.0f;
        frameIndex = 0;
        handler.sendEmptyMessage(1000);
    }
}
