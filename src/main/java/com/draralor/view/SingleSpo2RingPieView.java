/*
 * Draws an SpO2 summary card: a ring split into a normal share and an abnormal share, a two-entry
 * legend with counts on the left, and a title at the top left. The normal fraction is held in
 * ratio. It starts from the first styled attribute, clamped to 0..1, and setData replaces it.
 * onMeasure must run before any drawing, because it sizes the ring, text and dots from the view
 * size and builds the ring bounds and center. onDraw then computes the outward shift of the
 * abnormal slice and draws the ring, legend and title in that order.
 */
package com.draralor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.draralor.phone.R;
import com.draralor.utils.DrawTextUtil;

public class SingleSpo2RingPieView extends View {

    private int viewWidth;
    private int viewHeight;

    //背景颜色
    private int normalColor = Color.parseColor("#1dc10a");
    private int abnormalColor = Color.parseColor("#ffc600");
    //文本颜色
    private int textColor = Color.parseColor("#505153");
    private int valueColor = Color.parseColor("#5f6361");
    private int labelColor = Color.parseColor("#4c4d4e");
    private Paint ringPaint;
    private Paint textPaint;//画文本
    /**
     * Share of readings that are normal, kept within 0..1. The normal arc sweeps 360 * ratio
     * degrees and the abnormal arc sweeps the rest.
     */
    private float ratio;

    //饼环半径,大小
    private float ringRadius;
    private RectF ringBounds;
    //默认饼环起始角度
    private float startAngle = -90;
    /**
     * Direction in degrees of the middle of the abnormal arc, recomputed on every draw from ratio.
     */
    private float midAngle;
    /**
     * Distance the abnormal slice is pushed outward from the ring center, set to one hundredth of
     * the view width.
     */
    private float orbitRadius;
    /**
     * offsetX and offsetY are the components of that push along midAngle. drawRing and
     * createCenterMask both read them.
     */
    private float offsetX;
    private float offsetY;
    //饼环中心点坐标
    private Point center;
    //点的半径
    private float dotRadius;
    /**
     * Counts shown under the legend. setData stores them only when their sum is nonzero.
     */
    private int normalCount;
    private int totalCount;
    private float smallTextSize;
    private float largeTextSize;
    private float labelTextSize;
    public SingleSpo2RingPieView(Context context) {
        super(context);
        initPaints(context);
        readAttributes(context, null);
    }

    public SingleSpo2RingPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
        readAttributes(context, attrs);
    }

    /**
     * 初始化画笔
     *
     * @param context
     */
    private void initPaints(Context context) {
        // Draws this view through a software layer, which is the path the offscreen ring
        // compositing in drawRing runs on.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        //画饼图的画笔
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setFilterBitmap(true);
        ringPaint.setStrokeWidth(1);
        ringPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        //画文本的画笔
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    }

    /**
     * 读取属性
     *
     * @param context
     * @param attrs
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SingleSpo2RingPieView);
        // Reads attribute 0 as a fraction with base and parent base 1 and default 0, then clamps
        // it to 0..1 on the next line, so 120% becomes 1.
        ratio = Math.max(0, typedArray.getFraction(0, 1, 1, 0));
        ratio = Math.min(1, ratio);
        typedArray.recycle();
    }

    /**
     * 初始化饼环和中心点坐标
     */
    private void initBounds() {
        // The ring center sits at four fifths of the width and half the height. The bounds are a
        // square of side 2 * ringRadius at the origin, matching the bitmaps the create methods
        // build. This needs ringRadius, so it must follow its assignment in onMeasure.
        center = new Point(viewWidth * 4 / 5, viewHeight / 2);
        ringBounds = new RectF(0, 0, ringRadius * 2, ringRadius * 2);
    }

    /**
     * 创建血氧异常部分位图
     *
     * @param paint
     * @return
     */
    private Bitmap createAbnormalBitmap(Paint paint) {
        // The radius is truncated before doubling, so a radius of 57.1 gives a 114 px bitmap. The
        // arc starts at 12 o'clock (-90°) and sweeps clockwise through 360 * (1 - ratio), for
        // example 90° when ratio is 0.75.
        Bitmap bitmap = Bitmap.createBitmap((int) ringRadius * 2, (int) ringRadius * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        paint.setColor(abnormalColor);
        canvas.drawArc(ringBounds, startAngle, 360 * (1 - ratio), true, paint);
        return bitmap;
    }

    /**
     * 创建血氧正常部分位图
     *
     * @param paint
     * @return
     */
    private Bitmap createNormalBitmap(Paint paint) {
        Bitmap bitmap = Bitmap.createBitmap((int) ringRadius * 2, (int) ringRadius * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        paint.setColor(normalColor);
        // The negative sweep runs counterclockwise from 12 o'clock, so the normal arc fills
        // exactly the side the abnormal arc leaves free.
        canvas.drawArc(ringBounds, startAngle, -360 * ratio, true, paint);
        return bitmap;
    }

    /**
     * 创建中心位图
     *
     * @param paint
     * @return
     */
    private Bitmap createCenterMask(Paint paint) {
        Bitmap bitmap = Bitmap.createBitmap((int) ringRadius * 2, (int) ringRadius * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // The mask is drawn after the canvas has already been shifted by the offset. Subtracting
        // the offset here puts the hole back on the unshifted ring center. Below one half, the
        // hole follows the shifted origin instead. The hole radius is 55% of the ring radius.
        if (ratio >= 0.5) {
            // 如果正常百分比大于一半 因为有偏移 所以圆心要偏移
            canvas.drawCircle(ringRadius - offsetX, ringRadius - offsetY, ringRadius * 0.55f, paint);
        } else {
            // 否则圆心不偏移
            canvas.drawCircle(ringRadius, ringRadius, ringRadius * 0.55f, paint);
        }

        return bitmap;
    }

    /**
     * When both counts are zero the call is ignored, which keeps the earlier data and avoids
     * dividing by zero. For example, 30 normal and 10 abnormal give a ratio of 0.75.
     * postInvalidate lets this be called off the UI thread.
     */
    public void setData(int normalCount, int abnormalCount) {
        int totalCount = normalCount + abnormalCount;
        if (totalCount == 0) {
            return;
        }
        this.normalCount = normalCount;
        this.totalCount = totalCount;
        this.ratio = normalCount / (float)totalCount;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For a ratio of 0.75 the abnormal arc spans -90° to 0°, so midAngle is -45°. The offsets
        // are then about (0.71, -0.71) × orbitRadius, which moves the slice up and to the right.
        midAngle = startAngle + 360 * (1 - ratio) / 2;
        offsetX = (float) (orbitRadius * Math.cos(midAngle / 180 * Math.PI));
        offsetY = (float) (orbitRadius * Math.sin(midAngle / 180 * Math.PI));
        drawRing(canvas);
        drawLegend(canvas);
        drawSaturationLabel(canvas);
    }

    private void drawSaturationLabel(Canvas canvas) {
        // Left and top margins of 6 dp and 7 dp, converted to pixels.
        float left = getResources().getDisplayMetrics().density *6+0.5f;
        float top = getResources().getDisplayMetrics().density *7+0.5f;
        textPaint.setTextSize(labelTextSize);
        textPaint.setColor(labelColor);
        textPaint.setTextAlign(Paint.Align.LEFT);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // fm.top is negative, so subtracting it places the top of the glyphs, not the baseline, at
        // top.
        float baseLineY = top -fontMetrics.top;
        canvas.drawText("血氧饱和度",left,baseLineY,textPaint);
    }

    /**
     * 画图例
     * @param canvas
     */
    private void drawLegend(Canvas canvas) {
        textPaint.setColor(textColor);
        textPaint.setTextSize(smallTextSize);

        // ringPaint is shared with drawRing, so the style and stroke width set here carry into
        // later frames.
        ringPaint.setStrokeWidth(1);
        ringPaint.setStyle(Paint.Style.FILL);
        //画正常图例文本
        ringPaint.setColor(normalColor);
        // This is integer division, so a 300 px wide view puts the first dot at x = 20.
        float text1X = viewWidth / 15;
        canvas.drawCircle(text1X, viewHeight / 2, dotRadius, ringPaint);
        String text1 = "正常血氧";
        DrawTextUtil.drawText(canvas, text1, text1X + dotRadius * 2, viewHeight / 2, textPaint, DrawTextUtil.DRAW_ON_RIGHT);
        //画异常血氧图例
        float text2X = text1X + textPaint.measureText(text1) + dotRadius * 6;
        // The second entry starts after the first label's measured width plus three dot diameters.
        ringPaint.setColor(abnormalColor);
        canvas.drawCircle(text2X, viewHeight / 2, dotRadius, ringPaint);
        String text2 = "可疑异常";
        DrawTextUtil.drawText(canvas, text2, text2X + dotRadius * 2, viewHeight / 2, textPaint, DrawTextUtil.DRAW_ON_RIGHT);
        //画正常次数
        textPaint.setColor(valueColor);
        textPaint.setTextSize(largeTextSize);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Counts sit one full line height at the large size (bottom - top) below the vertical
        // center, under the legend row.
        float normalTextY = viewHeight / 2 + (fm.bottom - fm.top);
        // The count starts 6 dot radii right of the first dot. The unit character follows it at
        // the small size, with x advanced by the count's measured width.
        float normalTextX = viewWidth / 15 + dotRadius * 6;
        DrawTextUtil.drawText(canvas, normalCount + "", normalTextX, normalTextY, textPaint, DrawTextUtil.DRAW_ON_BASELINE);

        normalTextX += textPaint.measureText(normalCount + "");
        textPaint.setTextSize(smallTextSize);
        DrawTextUtil.drawText(canvas, "次", normalTextX, normalTextY, textPaint, DrawTextUtil.DRAW_ON_BASELINE);
        //异常次数
        normalTextX = text2X + dotRadius * 6;
        textPaint.setTextSize(largeTextSize);
        // The abnormal count is derived as total minus normal, not stored separately.
        DrawTextUtil.drawText(canvas, (totalCount -normalCount) + "", normalTextX, normalTextY, textPaint, DrawTextUtil.DRAW_ON_BASELINE);
        normalTextX += textPaint.measureText((totalCount -normalCount) + "");
        textPaint.setTextSize(smallTextSize);
        DrawTextUtil.drawText(canvas, "次", normalTextX, normalTextY, textPaint, DrawTextUtil.DRAW_ON_BASELINE);
    }

    /**
     * 画饼环
     *
     * @param canvas
     */
    private void drawRing(Canvas canvas) {
        //画饼环
        canvas.save();
        // Drawing into an offscreen layer keeps the DST_OUT hole within the ring's own pixels, so
        // it does not clear what the canvas already holds beneath this view.
        int savedCount = canvas.saveLayer(0, 0, viewWidth, viewHeight, ringPaint, Canvas.ALL_SAVE_FLAG);
        // Moves the origin to the ring center. Bitmaps are drawn at -ringRadius so that their
        // centers land on it.
        canvas.translate(center.x, center.y);
        //画正常部分
        Bitmap bitmap = createNormalBitmap(ringPaint);
        canvas.drawBitmap(bitmap, -ringRadius, -ringRadius, ringPaint);
        // Only what is drawn after this line, the abnormal slice and the mask, is shifted outward
        // along midAngle.
        canvas.translate(offsetX, offsetY);
        //画黄色异常部分
        bitmap = createAbnormalBitmap(ringPaint);
        canvas.drawBitmap(bitmap, -ringRadius, -ringRadius, ringPaint);
        //画饼环中间部分
        bitmap = createCenterMask(ringPaint);
        // DST_OUT keeps destination pixels only where the mask is transparent, which cuts the
        // center circle out of both slices. The mode is reset to null afterwards because
        // drawLegend reuses this paint.
        ringPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawBitmap(bitmap, -ringRadius, -ringRadius, ringPaint);
        ringPaint.setXfermode(null);
        // restoreToCount composites the layer back, and the outer save/restore pair wraps it.
        canvas.restoreToCount(savedCount);
        //恢复画布
        canvas.restore();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        // All three modes take the spec size, so under wrap_content the view fills the whole space
        // it is offered.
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
                viewHeight = MeasureSpec.getSize(heightMeasureSpec);
                break;
            case MeasureSpec.UNSPECIFIED:
                viewHeight = MeasureSpec.getSize(heightMeasureSpec);
                break;
        }

        // For a 600 × 350 view: ringRadius 100, orbitRadius 6, dotRadius 10, and text sizes 24, 50
        // and 40. The integer divisions truncate before the float assignment.
        ringRadius = viewHeight / 3.5f;
        orbitRadius = viewWidth / 100;
        dotRadius = viewWidth / 60;
        smallTextSize = viewWidth / 25;
        largeTextSize = viewWidth / 12;
        labelTextSize = viewWidth / 15;
        initBounds();
        setMeasuredDimension(viewWidth, viewHeight);
    }
}
