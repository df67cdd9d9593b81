/*
 * Draws a range chart of blood pressure or heart rate readings: each reading is a vertical bar
 * between its minimum and maximum, with a dot at each end, over a time axis whose slots and labels
 * depend on the scale type. onMeasure turns the view size and padding attributes into axis lengths
 * and pixel scales. loadData then uses those scales to turn each data bean into ChartPoints.
 * onDraw paints the axes, the Y labels and limit lines, the points, and finally the legend. The
 * public setters post loadData to the UI thread, and every position it computes is zero-scaled
 * unless onMeasure has already run.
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

import com.draralor.bean.measure.SingleNibpChartDataBean;
import com.draralor.phone.R;
import com.draralor.utils.CSDateFormatUtil;
import com.draralor.utils.DrawTextUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 单项血压检测展示折线图
 */
public class SingleNibpChartView extends View {
    /**
     * Both paints are shared by every draw method, and each setting carries into the next step
     * unless that step sets it again. Each method therefore sets the colour, size, style or path
     * effect it depends on.
     */
    private Paint textPaint;
    private Paint linePaint;
    /**
     * Taken straight from the measure spec in onMeasure; onDraw uses measuredHeight to move the
     * origin to the bottom edge.
     */
    private int measuredWidth;
    private int measuredHeight;
    ////////////////////////////////////////////////////////////////////////////////
    //basic attrs
    private float[] padding;
    /**
     * View size minus the view padding; the legend is right-aligned against contentWidth.
     */
    private float contentWidth;
    private float contentHeight;
    /**
     * Content size minus the padding array; the two axes are drawn with these lengths.
     */
    private float plotWidth;
    private float plotHeight;
    private float labelPadding;
    /**
     * Pixel shift added to every point and X label, and taken twice off plotWidth to get
     * xAxisLength.
     */
    private float xPadding = 20;
    /**
     * dotSize is set to 4 dp in onMeasure; dotRadius, half of it, is both the point radius and the
     * stroke width of bars and limit lines.
     */
    private float dotRadius;
    private float dotSize;
    //color attrs
    private int axisColor;
    private int scaleTextColor;
    ////////////////////////////////////////////////////////////////////////////////
    private int yLabelCount; //Y轴上的刻度数量
    /**
     * Set to xAxisLength / 30 in onMeasure, so on a 600 px axis the first and last slots sit 20 px
     * inside each end.
     */
    private float xUnitWidth; //X轴最左边和最右边预留的空格宽度
    /**
     * Subtracted from plotHeight to get yAxisLength; half of it also lifts the legend dots above
     * the legend text baseline.
     */
    private float legendOffset; //顶部预留的空格大小
    /**
     * Zero unless set by attribute; onMeasure then derives it from the plot size.
     */
    private float scaleTextSize;
    private float yAxisLength;
    private float xAxisLength;
    /**
     * Pixel distance between adjacent X slots. loadData recomputes it per scale type so that the
     * first slot falls at xUnitWidth and the last at xAxisLength - xUnitWidth.
     */
    private float xStep;
    /**
     * Pixels per data unit, yAxisLength / valueRange; data values and limit indexes are both
     * multiplied by it.
     */
    private float yScale;
    private PathEffect dashEffect;
    private float axisTextSize;
    private String xUnitLabel;
    private String yUnitLabel;
    private int axisTextColor;
    /**
     * loadData reads it to choose which lists get points, and drawLegend reads it to choose the
     * legend texts.
     */
    private int chartMode; //绘制数据的模式，0:收缩压/舒张压 1:心率
    private String title;
    /**
     * Pairs of X position (before the xPadding shift) and label text, rebuilt by loadData and
     * drawn by drawAxes.
     */
    private List<Pair<Float,String>> xScaleLabels = new ArrayList<>();
    /**
     * controlled attrs
     */
    private int pointCount; //X轴坐标点个数
    /**
     * Also the bound a limit index must not exceed for its line to be drawn.
     */
    private int valueRange; //Y轴数据范围，如Y轴坐标为130/130/130, 该值为130

    private int systolicColor;
    private int diastolicColor;
    private int heartRateColor;
    private int titleColor;
    private int labelColor;

    public SingleNibpChartView(Context context) {
        super(context);
        initPaints();
        readAttributes(context, null);
    }

    public SingleNibpChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
        readAttributes(context, attrs);
    }

    /**
     * Runs in the flipped canvas from onDraw, where y grows upward from the X axis. Label i sits
     * at (i + 1) of yLabelCount equal parts of yAxisLength and shows valueRange / yLabelCount * (i
     * + 1) in integer division. So 240 and 4 give 60, 120, 180, 240, while 250 and 4 give 62, 124,
     * 186, 248. Each label is drawn under a local flip so the text is not mirrored.
     */
    private void drawYScale(Canvas canvas) {
        textPaint.setColor(scaleTextColor);
        textPaint.setTextSize(scaleTextSize);
        for (int i = 0; i < yLabelCount; ++i) {
            canvas.save();
            canvas.translate(0, (i + 1) * yAxisLength / yLabelCount);
            canvas.scale(1, -1);
            DrawTextUtil.drawText(canvas, "" + (valueRange/yLabelCount * (i + 1)), -labelPadding, 0, textPaint, DrawTextUtil.DRAW_ON_LEFT);
            canvas.restore();
        }

        linePaint.setStrokeWidth(dotRadius);
        linePaint.setPathEffect(dashEffect);
        // An index of -1, the attribute default, draws no line, and an index above valueRange is
        // skipped too. The index is in data units, so it is scaled by yScale just like the points.
        if (lowerLimitIndex != -1 && lowerLimitIndex <= valueRange) {
            linePaint.setColor(lowerLimitColor);
            canvas.drawLine(0, lowerLimitIndex * yScale, plotWidth, lowerLimitIndex * yScale, linePaint);
        }
        if (upperLimitIndex != -1 && upperLimitIndex <= valueRange) {
            linePaint.setColor(upperLimitColor);
            canvas.drawLine(0, upperLimitIndex * yScale, plotWidth, upperLimitIndex * yScale, linePaint);
        }
        // Clears the dash so that lines drawn later with this paint, including the axes on the
        // next frame, stay solid.
        linePaint.setPathEffect(null);
    }

    /**
     * Draws both axes from the shifted origin, then a unit label at the far end of each axis and
     * the X tick labels along the baseline. Each text is drawn under a local Y flip so it reads
     * upright.
     */
    private void drawAxes(Canvas canvas) {
        //draw axes
        linePaint.setStrokeWidth(3);
        linePaint.setColor(axisColor);
        canvas.drawLine(0, 0, plotWidth, 0, linePaint);
        canvas.drawLine(0, 0, 0, plotHeight, linePaint);

        //draw label
        textPaint.setColor(axisTextColor);
        textPaint.setTextSize(axisTextSize);

        // The Y unit label is anchored at the right end of the horizontal axis, offset by twice
        // labelPadding.
        if (!TextUtils.isEmpty(yUnitLabel)) {
            canvas.save();
            canvas.translate(plotWidth, 0);
            canvas.scale(1, -1);
            DrawTextUtil.drawText(canvas, yUnitLabel, labelPadding * 2, labelPadding, textPaint, DrawTextUtil.DRAW_ON_BOTTOM_RIGHT);
            canvas.restore();
        }


        // The X unit label is anchored at the top of the vertical axis.
        if (!TextUtils.isEmpty(xUnitLabel)) {
            canvas.save();
            canvas.translate(0, plotHeight);
            canvas.scale(1, -1);
            DrawTextUtil.drawText(canvas, xUnitLabel, 0, 0, textPaint, DrawTextUtil.DRAW_ON_TOP);
            canvas.restore();
        }

        // Each label gets the same xPadding shift that drawPoints applies, so a label lines up
        // with the points in its slot.
        for (Pair<Float,String> xScale : xScaleLabels) {
            canvas.save();
            canvas.translate(0, 0);
            canvas.scale(1, -1);
            DrawTextUtil.drawText(canvas, xScale.second, xPadding + xScale.first, 0, textPaint, DrawTextUtil.DRAW_ON_BOTTOM);
            canvas.restore();
        }


    }

    /**
     * Labels slots 0, 8, 16 and 24 of the 25 hourly slots. It reads xStep, so loadData must set
     * xStep for 25 points before calling it.
     */
    private List<Pair<Float,String>> getDayPeriodXScaleArray(){
        List<Pair<Float,String>> keyArray = new ArrayList<>();
        keyArray.add(new Pair(xUnitWidth,"0:00"));
        keyArray.add(new Pair(xUnitWidth + xStep * 8,"8:00"));
        keyArray.add(new Pair(xUnitWidth + xStep * 16,"16:00"));
        keyArray.add(new Pair(xUnitWidth + xStep * 24,"24:00"));
        return keyArray;
    }

    /**
     * Begins by restoring the save made in onDraw, so it must stay the last draw step. The title
     * and legend are laid out in the view's normal top-left, y-down coordinates, and any draw
     * placed after this would lose the axis transform.
     */
    private void drawLegend(Canvas canvas) {
        canvas.restore();
        // The title uses twice the scale text size. Because the font top is negative, adding its
        // negation puts the top of the glyphs at topPadding rather than the baseline.
        if (!TextUtils.isEmpty(title)) {
            float labelPadding = 6 * getResources().getDisplayMetrics().density + 0.5f;
            float topPadding = 7 * getResources().getDisplayMetrics().density + 0.5f;
            textPaint.setTextSize(scaleTextSize * 2);
            float baselineOffset = -textPaint.getFontMetrics().top;
            textPaint.setColor(titleColor);
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(title, labelPadding, topPadding + baselineOffset, textPaint);
        }

        textPaint.setTextSize(scaleTextSize);
        float baselineOffset = -textPaint.getFontMetrics().top;
        float horizontalPadding = 6 * getResources().getDisplayMetrics().density + 0.5f;
        float topPadding = 8 * getResources().getDisplayMetrics().density + 0.5f;
        // Entries are laid out right to left from contentWidth. The first text is right-aligned at
        // the edge, with its dot 2 dotSize to its left. The second text ends 7 dotSize left of the
        // first text, and its dot sits 2 dotSize left of the second text. Each dot is raised half
        // of legendOffset above the baseline.
        if (chartMode == 0) {
            String leavings = "舒张压";
            String diaslotic = "收缩压";

            float leavingsWidth = textPaint.measureText(leavings);
            float diastolicWidth = textPaint.measureText(diaslotic);

            linePaint.setStrokeWidth(dotSize / 2);
            linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            textPaint.setColor(scaleTextColor);
            // The unit line sits 5 dotSize below the legend row, right-aligned to the same edge.
            canvas.drawText("单位：mmHg", contentWidth - horizontalPadding, topPadding + baselineOffset + dotSize * 5, textPaint);

            textPaint.setColor(labelColor);
            linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            linePaint.setColor(diastolicColor);
            canvas.drawText(leavings, contentWidth - horizontalPadding, topPadding + baselineOffset, textPaint);
            canvas.drawCircle(contentWidth - horizontalPadding - leavingsWidth - 2 * dotSize, topPadding + baselineOffset - legendOffset/2, dotSize, linePaint);

            linePaint.setColor(systolicColor);
            canvas.drawText(diaslotic, contentWidth - horizontalPadding - leavingsWidth - 7 * dotSize, topPadding + baselineOffset, textPaint);
            canvas.drawCircle(contentWidth - horizontalPadding - leavingsWidth - diastolicWidth - 9 * dotSize, topPadding + baselineOffset - legendOffset/2, dotSize, linePaint);

            // Puts back the CENTER alignment that initPaints set, for the label drawing on the
            // next frame.
            textPaint.setTextAlign(Paint.Align.CENTER);

        } else {
            String heartMinRate = "心率最小值";
            String heartMaxRate = "心率最大值";

            float heartMinWidth = textPaint.measureText(heartMinRate);
            float heartMaxWidth = textPaint.measureText(heartMaxRate);
            textPaint.setTextAlign(Paint.Align.RIGHT);

            textPaint.setColor(scaleTextColor);
            canvas.drawText("单位：bpm", contentWidth - horizontalPadding, topPadding + baselineOffset + dotSize * 5, textPaint);

            textPaint.setColor(labelColor);
            linePaint.setStrokeWidth(dotSize / 2);
            // The minimum entry gets a hollow dot and the maximum entry a filled one, matching the
            // two ends drawPoints paints for heart rate.
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(heartRateColor);
            canvas.drawText(heartMinRate, contentWidth - horizontalPadding, topPadding + baselineOffset, textPaint); //drawText draws baseline
            canvas.drawCircle(contentWidth - horizontalPadding - heartMinWidth - 2 * dotSize, topPadding + baselineOffset - legendOffset/2, dotSize, linePaint);
            linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawText(heartMaxRate, contentWidth - horizontalPadding - heartMinWidth - 7 * dotSize, topPadding + baselineOffset, textPaint);
            canvas.drawCircle(contentWidth - horizontalPadding - heartMinWidth - heartMaxWidth - 9 * dotSize, topPadding + baselineOffset - legendOffset/2, dotSize, linePaint);

            textPaint.setTextAlign(Paint.Align.CENTER);
        }

    }

    /**
     * Shifts by xPadding so point x values, measured from the start of the slots, line up with the
     * tick labels. For each ChartPoint it draws dots at minY and maxY and joins them with a
     * vertical line of dotRadius stroke, which starts half a radius above minY. Each of the three
     * lists is drawn whenever it holds points.
     */
    private void drawPoints(Canvas canvas) {
        canvas.save();
        canvas.translate(xPadding, 0);

        linePaint.setStrokeWidth(dotRadius);
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setColor(systolicColor);
        for (SingleNibpChartView.ChartPoint bean : systolicPoints) {
            canvas.drawCircle(bean.getX(), bean.getMinY(), dotRadius, linePaint);
            canvas.drawCircle(bean.getX(), bean.getMaxY(), dotRadius, linePaint);
            canvas.drawLine(bean.getX(), bean.getMinY() + dotRadius/2, bean.getX(), bean.getMaxY(), linePaint);
        }

        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setColor(diastolicColor);
        for (SingleNibpChartView.ChartPoint bean : diastolicPoints) {
            canvas.drawCircle(bean.getX(), bean.getMinY(), dotRadius, linePaint);
            canvas.drawCircle(bean.getX(), bean.getMaxY(), dotRadius, linePaint);
            canvas.drawLine(bean.getX(), bean.getMinY() + dotRadius/2, bean.getX(), bean.getMaxY(), linePaint);
        }

        linePaint.setColor(heartRateColor);
        for (SingleNibpChartView.ChartPoint bean : heartRatePoints) {
            // The style is switched per point because the minimum dot is hollow and the maximum
            // dot filled.
            linePaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(bean.getX(), bean.getMinY(), dotRadius, linePaint);
            linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawCircle(bean.getX(), bean.getMaxY(), dotRadius, linePaint);
            canvas.drawLine(bean.getX(), bean.getMinY() + dotRadius/2, bean.getX(), bean.getMaxY(), linePaint);
        }
        canvas.restore();
    }

    /**
     * Adds labels at slots 0, 10 and 20, advancing the calendar 10 days from min each time. It
     * then adds a label for max at xAxisLength - xUnitWidth, which equals xUnitWidth + xStep *
     * (pointCount - 1), the last day slot. A 31-day month starting at min thus gets labels for
     * days 1, 11, 21 and 31.
     */
    private List<Pair<Float,String>> buildDayOfMonthScale(long min, long max){
        List<Pair<Float,String>> keyArray = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(min);
        for (int index = 0 ; index < 30 ; index += 10) {
            keyArray.add(new Pair(xUnitWidth + xStep * (index),CSDateFormatUtil.format(calendar.getTimeInMillis(),"MM/dd")));
            calendar.add(Calendar.DAY_OF_MONTH, 10);
        }

        keyArray.add(new Pair(xAxisLength - xUnitWidth,CSDateFormatUtil.format(max,"MM/dd")));
        return keyArray;
    }

    /**
     * Labels slots 0, 2, 4 and 6 with dates two days apart from min; slot 6 is the last of the
     * seven, so no separate end label is added.
     */
    private List<Pair<Float,String>> buildWeekScale(long min){
        List<Pair<Float,String>> keyArray = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(min);
        for (int index = 0 ; index <= 6 ; index += 2) {
            keyArray.add(new Pair(xUnitWidth + xStep * (index),CSDateFormatUtil.format(calendar.getTimeInMillis(),"MM/dd")));
            calendar.add(Calendar.DAY_OF_MONTH, 2);
        }
        return keyArray;
    }

    /**
     * Labels slots 0, 4 and 8 with months four apart from min, then max at the end position, which
     * is slot 11 of twelve.
     */
    private List<Pair<Float,String>> buildYearScale(long min, long max){
        List<Pair<Float,String>> keyArray = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(min);
        for (int index = 0 ; index < 12 ; index += 4) {
            keyArray.add(new Pair(xUnitWidth + xStep * (index),CSDateFormatUtil.format(calendar.getTimeInMillis(),"yyyy-MM")));
            calendar.add(Calendar.MONTH, 4);
        }
        keyArray.add(new Pair(xAxisLength - xUnitWidth,CSDateFormatUtil.format(max,"yyyy-MM")));
        return keyArray;
    }

    /**
     * Sets a software layer, creates both anti-aliased paints, and builds the dash for the limit
     * lines: 8 px drawn, 8 px gap.
     */
    private void initPaints() {
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        dashEffect = new DashPathEffect(new float[]{8, 8, 8, 8}, 0);
    }

    /**
     * Reads attributes by their position in the styleable array. scaleTextSize and axisTextSize
     * default to their own field values, so they stay 0 when unset, and onMeasure takes 0 as the
     * signal to derive them from the plot size. Every read must come before the recycle call at
     * the end.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SingleNibpChartView);
        // top, left, right, bottom
        padding = new float[]{
                a.getDimension(8, 0),
                a.getDimension(6, 0),
                a.getDimension(7, 0),
                a.getDimension(5, 0),
        };

        labelPadding = a.getDimension(26, 12);

        axisColor = a.getColor(4, 0xff444444);
        scaleTextColor = a.getColor(24, 0xff888888);
        scaleTextSize = a.getDimension(25, scaleTextSize);
        // loadData overwrites this for each scale type; until then it only feeds the first xStep
        // computed in onMeasure.
        pointCount = a.getInt(9, 600000);
        valueRange = a.getInt(10, 240);
        yLabelCount = a.getInt(16, 4);
        legendOffset = a.getDimension(21, 0);

        title = a.getString(27);
        titleColor = a.getColor(28,Color.parseColor("#4d4e4f"));

        labelColor = a.getColor(20,Color.parseColor("#525353"));
        systolicColor = a.getColor(23,Color.parseColor("#1dc10a"));
        diastolicColor = a.getColor(18,Color.parseColor("#43addd"));
        heartRateColor = a.getColor(19,Color.parseColor("#e9623d"));

        lowerLimitColor =  a.getColor(0,0xff888888);
        upperLimitColor =  a.getColor(1,0xff888888);

        // -1 means no limit line; drawYScale checks for it before drawing.
        lowerLimitIndex =  a.getInt(2,-1);
        upperLimitIndex =  a.getInt(3,-1);

        axisTextColor = a.getColor(11, 0xff888888);
        axisTextSize = a.getDimension(12, axisTextSize);

        yUnitLabel = a.getString(15);
        xUnitLabel = a.getString(17);

        a.recycle();
    }

    /**
     * Pixel positions produced by loadData: the two blood pressure lists are filled in mode 0, the
     * heart rate list in mode 1.
     */
    private List<ChartPoint> systolicPoints = new ArrayList<>();
    private List<ChartPoint> diastolicPoints = new ArrayList<>();
    private List<ChartPoint> heartRatePoints = new ArrayList<>();
    private int lowerLimitIndex;
    private int upperLimitIndex;
    private int lowerLimitColor;
    private int upperLimitColor;

    /**
     * One reading in pixel units: x along the axis slots, plus its minimum and maximum already
     * multiplied by yScale. The private constructor and Y getters keep creation and reading inside
     * this view.
     */
    public static class ChartPoint {
        private float maxY; //高压
        private float minY; //低压
        private float xPos;

        private ChartPoint(float max, float min, float xPos){
            this.maxY = max;
            minY = min;
            this.xPos = xPos;
        }

        private float getMaxY(){
            return maxY;
        }

        private float getMinY(){
            return minY;
        }

        public float getX(){
            return xPos;
        }

        @Override
        public String toString() {
            return "ChartBean{" +
                    "maxy=" + maxY +
                    ", miny=" + minY +
                    ", x=" + xPos +
                    '}';
        }
    }

    /**
     * Runs the work on the UI thread after 100 ms. It clears only the two blood pressure lists and
     * sets mode 0 before loadData, so the readings land in those lists, then redraws. The heart
     * rate list is left as it was.
     */
    public void setBloodPressureData(final List<SingleNibpChartDataBean> dataList, final int scaleType, final long min, final long max){
        postDelayed(new Runnable() {
            @Override
            public void run() {
                systolicPoints.clear();
                diastolicPoints.clear();
                chartMode = 0;
                loadData(dataList,scaleType,min,max);
                postInvalidate();
            }
        },100);
    }

    /**
     * Same flow for heart rate: it clears only the heart rate list and sets mode 1 before loadData
     * so the readings go there.
     */
    public void setHeartRateData(final List<SingleNibpChartDataBean> dataList, final int scaleType, final long min, final long max){
        postDelayed(new Runnable() {
            @Override
            public void run() {
                heartRatePoints.clear();
                chartMode = 1;
                loadData(dataList,scaleType,min,max);
                postInvalidate();
            }
        },100);
    }

    /**
     * Turns each bean into ChartPoints using the scales from onMeasure; min is the start of the
     * shown period in milliseconds. A null or empty list returns before anything changes, so the
     * labels from the previous load remain.
     */
    public void loadData(List<SingleNibpChartDataBean> dataList,int scaleType, long min, long max){
        //空数据或清空数据时直接返回
        if (dataList==null||dataList.size()==0){
            return;
        }
        xScaleLabels.clear();

        String dateFormat = null;
        long hourSpan = 0; // 小时跨度
        // scaleType picks the slot count, tick labels and time unit: 0 is 25 hourly slots, 1 is 7
        // daily slots, 2 is one slot per day of min's month, 3 is 12 monthly slots. With
        // xAxisLength 600, xUnitWidth is 20 and a week gives xStep (600 - 40) / 6 ≈ 93.3 px.
        switch (scaleType){
            case 0:
                pointCount = 25;
                xStep = (xAxisLength - (xUnitWidth * 2)) / (pointCount - 1);
                xScaleLabels.addAll(getDayPeriodXScaleArray());
                hourSpan = 1; // 精确到小时
                dateFormat = "yyyyMMddHH";
                break;
            case 1:
                pointCount = 7;
                xStep = (xAxisLength - (xUnitWidth * 2)) / (pointCount - 1);
                xScaleLabels.addAll(buildWeekScale(min));
                hourSpan = 24; // 精确到天
                dateFormat = "yyyyMMdd";
                break;
            case 2:
                Calendar mCalendar = Calendar.getInstance();
                mCalendar.setTimeInMillis(min);
                // getActualMaximum gives the day count of min's month, for example 30 for a 30-day
                // month, so the last slot is that month's last day.
                pointCount = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                xStep = (xAxisLength - (xUnitWidth * 2)) / (pointCount - 1);
                xScaleLabels.addAll(buildDayOfMonthScale(min,max));
                hourSpan = 24; // 精确到天
                dateFormat = "yyyyMMdd";
                break;
            case 3:
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(min);
                pointCount = 12;
                xStep = (xAxisLength - (xUnitWidth * 2)) / (pointCount - 1);
                xScaleLabels.addAll(buildYearScale(min,max));
                // hourSpan stays 0 here; the year branch below takes the slot from the period text
                // instead of dividing by it.
                dateFormat = "yyyyMM";
                break;
        }
        // Any other scaleType leaves dateFormat null and returns with the labels already cleared
        // and no points added.
        if (TextUtils.isEmpty(dateFormat)){
            return;
        }
        for (SingleNibpChartDataBean bean : dataList) {
            long chartTime = 0;
            // For the year scale the slot is the month in characters 4 onward of the period, minus
            // one, so month 07 gives slot 6.
            if (scaleType==3) {
                // month index taken from the "yyyyMM" period
                chartTime = Long.parseLong(bean.getPeriod().substring(4)) - 1;
            } else {
                // The slot is the time elapsed since min in whole hourSpan units, truncated. In
                // day mode, a period parsed 5 hours after min gives 5 and lands at xUnitWidth + 5
                // * xStep. The period text must match dateFormat.
                chartTime = (CSDateFormatUtil.getLong(bean.getPeriod(), dateFormat) - min)/(1000*60*60*hourSpan);
            }

            if (chartMode==0){
                // Y positions are data values times yScale: with yAxisLength 480 and valueRange
                // 240, a reading of 120 lands 240 px above the X axis.
                systolicPoints.add(new ChartPoint(bean.getMaxsys() * yScale, bean.getMinsys() * yScale, xUnitWidth + (xStep * chartTime)));
                diastolicPoints.add(new ChartPoint(bean.getMaxdia() * yScale, bean.getMindia() * yScale, xUnitWidth + (xStep * chartTime)));
            }else {
                heartRatePoints.add(new ChartPoint(bean.getMaxhr() * yScale, bean.getMinhr() * yScale, xUnitWidth + (xStep * chartTime)));
            }
        }
    }

    /**
     * Saves once, moves the origin to the bottom edge and flips Y so heights can be drawn as
     * positive distances upward. drawLegend restores this save, so it must remain the last call.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // canvas 坐标系原点在左上角, Y 轴向下为正方向
        // canvas.translate 平移操作
        // canvas.scale 缩放返回, 1,-1 沿着 Y 轴翻转 180度 (X轴镜像)
        canvas.translate(0, measuredHeight);
        canvas.scale(1, -1);
        // 移动原点, floor为实际轴线 (y轴变化为正数时向上 x轴变化为正数时向右), 计算内边距
        canvas.translate(Math.max(getPaddingLeft() + padding[1], 0), Math.max(getPaddingBottom() + padding[3], 0));
        drawAxes(canvas);
        drawYScale(canvas);
        drawPoints(canvas);
        drawLegend(canvas);
    }

    /**
     * Every measure mode takes the size the parent offers. The derived lengths then chain: content
     * size, plot size, axis lengths, then the per-slot and per-unit scales. For example, a 700x400
     * view with no padding gives xAxisLength 660 and xUnitWidth 22, and with valueRange 240 and
     * legendOffset 0, yScale is 400 / 240 ≈ 1.67.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        switch (widthMode) {
            /**
             * MeasureSpec.UNSPECIFIED
             * 父容器不对view 有任何限制，要多大给多大。 这种情况一般用于系统内部， 表示一个测量的状态。
             * 大多用于自定义view或者viewgroup的时候，在ontmeasure方法里面，如果测量模式是 UNSPECIFIED，一般要设置一个默认的宽高
             */
            case MeasureSpec.UNSPECIFIED:
                /**
                 * MeasureSpec.AT_MOST
                 * 子容器可以是声明大小内的任意大小 ，这种情况一般对应 布局参数中的 wrap_content。 应用到view上面的时候 表示 不能超过父容器的 大小
                 */
            case MeasureSpec.AT_MOST:
                // These modes take the size the parent offers.
                measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
                break;
            case MeasureSpec.EXACTLY:
            /**
             * MeasureSpec.EXACTLY
             * 精确尺寸  当 view 的大小指定为具体数值时，或者是 match_parent 占满父view的时候，
             * 该View 的测量模式为 EXACTLY 精准模式
             */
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
                // Same rule as the width: the size the parent offers.
                measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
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

        contentWidth = measuredWidth - getPaddingLeft() - getPaddingRight(); //View行宽度
        contentHeight = measuredHeight - getPaddingTop() - getPaddingBottom(); //刻度标签行和刻度值所占行高
        plotWidth = contentWidth - padding[1] - padding[2]; //刻度值宽度
        plotHeight = contentHeight - padding[0] - padding[3]; //受刻度线偏移量影响后的实际刻度值所占行高
        xAxisLength = plotWidth - xPadding*2; //刻度值宽度减去刻度线左右两侧预留大小为实际刻度线长度
        yAxisLength = plotHeight - legendOffset; //纵向刻度线的长度减去顶部预留的空间大小所得最高为刻度线绝对长度
        xUnitWidth = xAxisLength / 30; //位于刻度线两端的间距为刻度线的三十分之一
        xStep = xAxisLength / pointCount; //数据点位刻度线刻度数量，在计算X轴刻度的基础上面刨除两边的预留空间所得
        yScale = yAxisLength / valueRange; //刻度点的绝对高度（Y值大小）
        // Only a size that is still 0 is derived, so an attribute value wins and the derived value
        // sticks after the first measure: plotWidth 700 plus plotHeight 350 gives 30.
        scaleTextSize = scaleTextSize == 0 ? (plotWidth+plotHeight)/35 : scaleTextSize;
        axisTextSize = axisTextSize == 0 ? (plotWidth+plotHeight)/45 : axisTextSize;
        // 4 dp plus 0.5 px; at density 3 this is 12.5 px, giving a dotRadius of 6.25.
        dotSize =  4 * getResources().getDisplayMetrics().density + 0.5f;
        dotRadius = dotSize/2;

        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
