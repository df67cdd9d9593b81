/*
 * Draws a static paper-style grid behind a waveform: a faint 1 mm dashed grid, a solid 5 mm grid
 * over it, and optionally a rectangular calibration pulse whose height follows the scale factor.
 * onMeasure stores the width and height that the grid loops run to, and onDraw paints the layers
 * in that order on each pass. Millimetre spacing comes from DisplayUtils.getDotsPerMm, so the grid
 * keeps its physical size on any screen density. setScale and setScalingLineColor post a redraw,
 * so they can be called from any thread.
 */
package com.draralor.view.measure;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.draralor.utils.CSLOG;
import com.draralor.zxing.view.DisplayUtils;

public class AbWaveBgView extends View {

    public static final String TAG = AbWaveBgView.class.getSimpleName();

    private int maxData = 0x1000;
    private int minData = 0;


    private int height;
    private int width;
    private Paint gridPaint;
    private Paint dashPaint;


    /**
     * Volatile so that a value written by setScale on another thread is seen by the drawing pass.
     */
    private volatile float scale = 1.0f;
    private boolean scalingEnabled;
    private int scalingLineColor = Color.BLACK;
    private Context context;

    /**
     * Constructor
     */
    public AbWaveBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    /**
     * Multiplies a vertical offset by scale, so scale 2 doubles the pulse height.
     */
    private float scaled(float v) {
        return v * scale;
    }

    /**
     * Returns v unchanged, so the pulse top stays at verticalTop while the scaled baseline moves.
     */
    private float unscaled(float v) {
        return v;
    }


    /**
     * One dashed line per millimetre; the bound width / xStep is a float compare, so with 1080 px
     * and 10 dots per mm it draws lines at x = 0 up to 1070.
     */
    private void drawDashGrid(Canvas canvas) {
        float xStep = DisplayUtils.getDotsPerMm(context) * 1.0f;
        for (int i = 0; i < width / xStep; i++) {
            drawDashLine(canvas, i * xStep, 0, i * xStep, height);
        }
        for (int j = 0; j < height / xStep; j++) {
            drawDashLine(canvas, 0, j * xStep, width, j * xStep);
        }
    }

    // draws the step-shaped calibration pulse in the top left corner
    private void drawScalingLines(Canvas canvas, int color) {
        Paint mpaint = new Paint();
        mpaint.setAntiAlias(true);
        mpaint.setStrokeWidth(4.0f);
        mpaint.setColor(color);

        // With 10 dots per mm: verticalGap is 50 (one 5 mm square), the horizontal step is 16, the
        // left offset 10 and the pulse height 100, so at scale 1 the trace runs along y 150 from x
        // 10 to 26, rises to y 50, crosses to 42, falls back to 150 and ends at 58.
        float verticalGap = 5 * DisplayUtils.getDotsPerMm(context);
        int horizontalItervel = (int) (verticalGap / 3);
        int leftOffset = (int) (verticalGap / 5);
        float pulseHeight = verticalGap * 2;
        float verticalTop = (int) verticalGap;
        int firstX = leftOffset + horizontalItervel;
        int secondX = leftOffset + 2 * horizontalItervel;
        int thirdX = leftOffset + 3 * horizontalItervel;

        // Y grows downwards, so verticalTop + scaled(pulseHeight) is the baseline and verticalTop
        // alone is the pulse top.
        canvas.drawLine(leftOffset, scaled(pulseHeight) + verticalTop,
                firstX, scaled(pulseHeight) + verticalTop, mpaint);
        canvas.drawLine(firstX, unscaled(0) + verticalTop,
                firstX, scaled(pulseHeight) + verticalTop, mpaint);
        canvas.drawLine(firstX, unscaled(0) + verticalTop,
                secondX, unscaled(0) + verticalTop, mpaint);
        canvas.drawLine(secondX, unscaled(0) + verticalTop,
                secondX, scaled(pulseHeight) + verticalTop, mpaint);
        canvas.drawLine(secondX, scaled(pulseHeight) + verticalTop,
                thirdX, scaled(pulseHeight) + verticalTop, mpaint);
    }

    private void drawGrid(Canvas canvas) {
        // Solid lines every 5 mm, drawn after the dashed grid so they sit on top of it.
        float step = 5 * DisplayUtils.getDotsPerMm(context);
        for (int i = 0; i < width / step; i++) {
            canvas.drawLine(i * step, 0, i * step, height, gridPaint);
        }

        for (int j = 0; j < height / step; j++) {
            canvas.drawLine(0, j * step, width, j * step, gridPaint);
        }
    }


    private void drawDashLine(Canvas canvas, float startX, float startY, float stopX,
                              float stopY) {
        Path path = new Path();
        path.moveTo(startX, startY);
        path.lineTo(stopX, stopY);
        // Dash pattern of 2 px on and 2 px off with phase 1; a new Path and effect are built for
        // every line.
        DashPathEffect effects = new DashPathEffect(new float[]{2f, 2.f}, 1);
        dashPaint.setPathEffect(effects);
        canvas.drawPath(path, dashPaint);
    }

    /**
     * 初始化画笔
     */
    private void initPaints() {
        dashPaint = new Paint();
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setColor(0x304D4F50);
        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(0x304D4F50);
        this.scalingEnabled = true;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawDashGrid(canvas);
        drawGrid(canvas);
        if (scalingEnabled) {
            drawScalingLines(canvas, scalingLineColor);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes whatever the mode, so the view fills what the parent offers, and
        // stores them as the bounds for the grid loops.
        this.width = MeasureSpec.getSize(widthMeasureSpec);
        this.height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }


    /**
     * 设置最大值
     *
     * @param maxData
     */
    public void setMaxData(int maxData) {
        this.maxData = maxData;
    }

    /**
     * 设置最小值
     *
     * @param minData
     */
    public void setMinData(int minData) {
        this.minData = minData;
    }


    /**
     * 设置绘制比例
     *
     * @param scale
     */
    public void setScale(float scale) {
        this.scale = scale;
        CSLOG.i(TAG, "setScale scale = " + scale);
        // postInvalidate schedules onDraw on the UI thread, so the pulse is redrawn with the new
        // height.
        postInvalidate();
    }

    public void setScalingLineColor(int color) {
        this.scalingLineColor = color;
        postInvalidate();
    }
}
