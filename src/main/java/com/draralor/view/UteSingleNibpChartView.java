/*
 * Draws a chart with its origin at the bottom-left: two axes, numbered y labels, up to two dashed
 * limit lines, optional axis titles and x scale labels, and three series of vertical min-to-max
 * bars capped by dots. Attributes are read once when the view is built. onMeasure turns the
 * measured size into axis, plot and unit sizes and fills in default text sizes. onDraw flips the
 * canvas so y grows upward and then calls drawAxes, drawGridAndLabels and drawPoints in that
 * order, all of which rely on the sizes from onMeasure. The point lists and xScaleLabels start
 * empty and are drawn as they stand.
 */
package com.draralor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import com.draralor.phone.R;
import com.draralor.utils.DrawTextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 血压趋势柱状图
 */

public class UteSingleNibpChartView extends View {
    /**
     * Extra insets inside the view padding: indices 1 and 2 are taken off the width and 0 and 3
     * off the height, and onDraw uses 1 as the left offset and 3 as the bottom offset.
     */
    private float[] paddings;
    private float labelOffset;
    private Paint linePaint;

    private int axisColor;
    private int textColor;
    private float textSize;
    /**
     * Count of x units spread over plotWidth; the default of 600000 gives xUnitWidth = plotWidth /
     * 600000.
     */
    private int timeSpan;
    /**
     * Value at the top of the plot area; yUnitHeight = plotHeight / maxValue, and limit lines
     * above it are not drawn.
     */
    private int maxValue;
    private float contentWidth;
    private float contentHeight;

    private int measuredWidth;
    private int measuredHeight;
    private float yUnitHeight;
    private int yLabelCount;
    private float bottomOffset;
    private float axisWidth;
    private float axisHeight;
    private float plotHeight;
    private float plotWidth;
    private PathEffect dashPathEffect;
    private Paint textPaint;
    private float dayXUnit;
    private float xUnitWidth;
    private int headerColor;
    private int footerColor;
    private float dotDiameter;
    private float dotRadius;
    /**
     * Pixels kept free at each end of the axis width; points and x scale labels are shifted right
     * by this amount.
     */
    private float horizontalMargin = 20;
    private int dataColor1;
    private int dataColor2;
    private int dataColor3;
    private int limitColor1;
    private int limitColor2;
    private int labelColor;
    private float labelTextSize;
    private String xAxisLabel;
    private String yAxisLabel;
    private List<Pair<Float, String>> xScaleLabels = new ArrayList<>();

    private List<ChartBean> primaryPoints = new ArrayList<>();
    private List<ChartBean> secondaryPoints = new ArrayList<>();
    private List<ChartBean> tertiaryPoints = new ArrayList<>();
    /**
     * Y value of a dashed limit line; -1, the default, hides it.
     */
    private int limitIndex1;
    private int limitIndex2;
    private String titleText;

    public UteSingleNibpChartView(Context context) {
        super(context);
        initPaints();
        loadAttributes(context, null);
    }

    public UteSingleNibpChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.m1);
        paddings = new float[]{
                ta.getDimension(8, 0),
                ta.getDimension(6, 0),
                ta.getDimension(7, 0),
                ta.getDimension(5, 0),
        };
        labelOffset = ta.getDimension(26, 12);
        axisColor = ta.getColor(4, Color.DKGRAY);
        textColor = ta.getColor(24, Color.GRAY);
        // textSize and labelTextSize default to their current field value, which is 0 when the
        // view is first built; onMeasure then replaces 0 with a size derived from the axes.
        textSize = ta.getDimension(25, textSize);
        timeSpan = ta.getInt(9, 600000);
        maxValue = ta.getInt(10, 240);
        yLabelCount = ta.getInt(16, 4);
        bottomOffset = ta.getDimension(21, 0);
        titleText = ta.getString(27);

        headerColor = ta.getColor(28, Color.parseColor("#4d4e4f"));
        footerColor = ta.getColor(20, Color.parseColor("#525353"));
        dataColor1 = ta.getColor(23, Color.parseColor("#1dc10a"));
        dataColor2 = ta.getColor(18, Color.parseColor("#43addd"));
        dataColor3 = ta.getColor(19, Color.parseColor("#e9623d"));
        limitColor1 = ta.getColor(0, Color.GRAY);
        limitColor2 = ta.getColor(1, Color.GRAY);
        limitIndex1 = ta.getInt(2, -1);
        limitIndex2 = ta.getInt(3, -1);
        labelColor = ta.getColor(11, Color.GRAY);
        labelTextSize = ta.getDimension(12, labelTextSize);
        xAxisLabel = ta.getString(15);
        yAxisLabel = ta.getString(17);
        ta.recycle();
    }

    private void initPaints() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        linePaint = new Paint();
        linePaint.setAntiAlias(true);


        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // Dashes of 8 pixels on and 8 off, used only for the limit lines and cleared right after
        // them so the axes and bars stay solid.
        dashPathEffect = new DashPathEffect(new float[]{8, 8, 8, 8}, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        switch (widthMode) {
            case MeasureSpec.UNSPECIFIED:
                // Takes the smaller of the current width and the spec size, so before the first
                // layout, while getWidth() is 0, the result is 0.
                measuredWidth = Math.min(getWidth(), MeasureSpec.getSize(widthMeasureSpec));
                break;
            case MeasureSpec.AT_MOST:
                measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
                break;
            case MeasureSpec.EXACTLY:
                measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
                break;
        }
        switch (heightMode) {
            case MeasureSpec.UNSPECIFIED:
                // Takes the size the parent offers, as a scrolling parent gives its own height.
                measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
                break;
            case MeasureSpec.AT_MOST:
                measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
                break;
            case MeasureSpec.EXACTLY:
                measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
                break;
        }
        // Example: 800x400 with no view padding and paddings {20, 60, 20, 40} gives axisWidth 720,
        // axisHeight 340 and plotWidth 680; with bottomOffset 0 and maxValue 240, plotHeight 340
        // gives a yUnitHeight of about 1.42.
        contentWidth = measuredWidth - getPaddingLeft() - getPaddingRight();
        contentHeight = measuredHeight - getPaddingTop() - getPaddingBottom();
        axisWidth = contentWidth - paddings[1] - paddings[2];
        axisHeight = contentHeight - paddings[0] - paddings[3];
        plotWidth = axisWidth - horizontalMargin * 2;
        plotHeight = axisHeight - bottomOffset;
        dayXUnit = plotWidth / 30;
        xUnitWidth = plotWidth / (float) this.timeSpan;
        yUnitHeight = plotHeight / (float) maxValue;

        // A size is derived only while it is 0, so once set it stays through later measures; axes
        // of 720 + 340 give about 30.3 for ticks and 23.6 for labels.
        this.textSize = this.textSize == 0 ? (axisWidth + axisHeight) / 35 : this.textSize;
        this.labelTextSize = this.labelTextSize == 0 ? (axisWidth + axisHeight) / 45 : this.labelTextSize;

        // At density 2 the dot is 8.5 px wide with radius 4.25, and the radius is also used as the
        // stroke width for bars and limit lines.
        dotDiameter = getResources().getDisplayMetrics().density * 4 + 0.5f;
        dotRadius = dotDiameter / 2f;
        setMeasuredDimension(measuredWidth, measuredHeight);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        // The translate and the scale of -1 put the origin at the bottom-left with y pointing up;
        // the next translate moves the origin to the axis corner, and Math.max keeps that shift
        // from going negative. Text is flipped back locally wherever it is drawn.
        canvas.translate(0, measuredHeight);
        canvas.scale(1, -1);
        canvas.translate(Math.max(getPaddingLeft() + paddings[1], 0), Math.max(getPaddingBottom() + paddings[3], 0));

        // Axes first, then labels and limit lines, then points, so the data is painted over the
        // grid.
        drawAxes(canvas);
        drawGridAndLabels(canvas);
        drawPoints(canvas);
    }


    private void drawGridAndLabels(Canvas canvas) {
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        for (int i = 0; i < yLabelCount; i++) {
            canvas.save();
            // Label i sits at (i + 1) / yLabelCount of plotHeight with value (i + 1) * (maxValue /
            // yLabelCount), using integer division: 240 and 4 give 60, 120, 180 and 240, with no
            // label at 0. The local scale of -1 turns the text upright, and the negative
            // labelOffset puts it left of the y axis.
            canvas.translate(0, (i + 1) * plotHeight / yLabelCount);
            canvas.scale(1, -1);
            DrawTextUtil.drawText(canvas, (i + 1) * (maxValue / yLabelCount) + "", -labelOffset, 0, textPaint, DrawTextUtil.DRAW_ON_LEFT);
            canvas.restore();
        }

        linePaint.setStrokeWidth(dotRadius);
        linePaint.setPathEffect(dashPathEffect);
        // With yUnitHeight 2, a limit of 140 is drawn at y 280 across the full axisWidth, margins
        // included.
        if (limitIndex1 != -1 && limitIndex1 <= maxValue) {
            linePaint.setColor(limitColor1);
            canvas.drawLine(0, limitIndex1 * yUnitHeight, axisWidth, limitIndex1 * yUnitHeight, linePaint);
        }
        if (limitIndex2 != -1 && limitIndex2 <= maxValue) {
            linePaint.setColor(limitColor2);
            canvas.drawLine(0, limitIndex2 * yUnitHeight, axisWidth, limitIndex2 * yUnitHeight, linePaint);
        }
        linePaint.setPathEffect(null);
    }

    private void drawAxes(Canvas canvas) {
        //X轴 Y轴
        linePaint.setStrokeWidth(3);
        linePaint.setColor(axisColor);
        // Axes are 3 px lines from the origin along axisWidth and axisHeight.
        canvas.drawLine(0, 0, axisWidth, 0, linePaint);
        canvas.drawLine(0, 0, 0, axisHeight, linePaint);
        textPaint.setColor(labelColor);
        textPaint.setTextSize(labelTextSize);

        if (!TextUtils.isEmpty(xAxisLabel)) {
            canvas.save();
            // The x title is drawn at the right end of the x axis and the y title at the top of
            // the y axis, each flipped upright locally.
            canvas.translate(axisWidth, 0);
            canvas.scale(1, -1);
            DrawTextUtil.drawText(canvas, xAxisLabel, labelOffset * 2, labelOffset, textPaint, DrawTextUtil.DRAW_ON_BOTTOM_RIGHT);
            canvas.restore();
        }

        if (!TextUtils.isEmpty(yAxisLabel)) {
            canvas.save();
            canvas.translate(0, axisHeight);
            canvas.scale(1, -1);
            DrawTextUtil.drawText(canvas, yAxisLabel, 0, 0, textPaint, DrawTextUtil.DRAW_ON_TOP);
            canvas.restore();
        }

        for (Pair<Float, String> pair : xScaleLabels) {
            canvas.save();
            canvas.translate(0, 0);
            canvas.scale(1, -1);
            // Each pair's first value is an x offset from the plot start; horizontalMargin is
            // added so labels line up with the shifted points.
            DrawTextUtil.drawText(canvas, pair.second, horizontalMargin + pair.first, 0, textPaint, DrawTextUtil.DRAW_ON_BOTTOM);
            canvas.restore();
        }
    }

    private void drawPoints(Canvas canvas) {
        //画 主点
        canvas.save();
        // Shifts the origin so each bean's x is measured from the plot start, the same base the x
        // scale labels use.
        canvas.translate(horizontalMargin, 0);
        linePaint.setStrokeWidth(dotRadius);
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setColor(dataColor1);
        for (ChartBean bean : primaryPoints) {
            canvas.drawCircle(bean.getX(), bean.getMinY(), dotRadius, linePaint);
            canvas.drawCircle(bean.getX(), bean.getMaxY(), dotRadius, linePaint);
            // The bar starts half a radius above the min dot's center and ends at the max dot's
            // center.
            canvas.drawLine(bean.getX(), bean.getMinY() + dotRadius / 2, bean.getX(), bean.getMaxY(), linePaint);
        }

        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setColor(dataColor2);
        for (ChartBean bean : secondaryPoints) {
            canvas.drawCircle(bean.getX(), bean.getMinY(), dotRadius, linePaint);
            canvas.drawCircle(bean.getX(), bean.getMaxY(), dotRadius, linePaint);
            canvas.drawLine(bean.getX(), bean.getMinY() + dotRadius / 2, bean.getX(), bean.getMaxY(), linePaint);
        }
        linePaint.setColor(dataColor3);
        for (ChartBean bean : tertiaryPoints) {
            // For this series the min dot is drawn as an outline and the max dot filled, so the
            // style is switched for each bean.
            linePaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(bean.getX(), bean.getMinY(), dotRadius, linePaint);
            linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawCircle(bean.getX(), bean.getMaxY(), dotRadius, linePaint);
            canvas.drawLine(bean.getX(), bean.getMinY() + dotRadius / 2, bean.getX(), bean.getMaxY(), linePaint);
        }
        canvas.restore();
    }


    /**
     * Its values go straight to drawCircle after the margin shift, so they are plot pixels in y-up
     * coordinates, not data values.
     */
    public static class ChartBean {
        private float maxy;
        private float miny;
        private float x;

        private float getMaxY() {
            return maxy;
        }

        private float getMinY() {
            return miny;
        }

        public float getX() {
            return x;
        }

        @Override
        public String toString() {
            return "ChartBean{" +
                    "maxy=" + maxy +
                    ", miny=" + miny +
                    ", x=" + x +
                    "}";
        }
    }


    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //... 时间轴相关
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private List<Pair<Float, String>> getDayPeriodXScaleArray() {
        // Each tick is placed at dayXUnit plus its hour times xUnitWidth; with plotWidth 680 and
        // timeSpan 600000, dayXUnit is about 22.67 and xUnitWidth about 0.00113, so the 8:00 tick
        // sits at about 22.68.
        List<Pair<Float, String>> result = new ArrayList<>();
        result.add(new Pair<Float, String>(dayXUnit, "0:00"));
        result.add(new Pair<Float, String>(dayXUnit + 8 * xUnitWidth, "8:00"));
        result.add(new Pair<Float, String>(dayXUnit + 16 * xUnitWidth, "16:00"));
        result.add(new Pair<Float, String>(dayXUnit + 24 * xUnitWidth, "24:00"));
        return result;
    }


}
