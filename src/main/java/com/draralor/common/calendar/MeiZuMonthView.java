package com.draralor.common.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.MonthView;

/**
 * Month cell renderer for the haibin CalendarView. It draws a scheme badge, a selection rectangle
 * and the day number.
 */
public class MeiZuMonthView extends MonthView {
    private Paint selectPaint = new Paint();
    private Paint labelPaint = new Paint();
    private float circleRadius;
    private int circlePadding;
    private float textBaseline;
    public MeiZuMonthView(Context context) {
        super(context);
        labelPaint.setTextSize(dpToPx(context, 8));
        labelPaint.setColor(0xffffffff);
        labelPaint.setAntiAlias(true);
        labelPaint.setFakeBoldText(true);

        selectPaint.setAntiAlias(true);
        selectPaint.setStyle(Paint.Style.FILL);
        selectPaint.setTextAlign(Paint.Align.CENTER);
        selectPaint.setFakeBoldText(true);

        circleRadius=dpToPx(getContext(),7);
        circlePadding=dpToPx(getContext(),4);
        Paint.FontMetrics metrics = selectPaint.getFontMetrics();
        // Measured with selectPaint, whose text size is never set here. The value is an offset
        // below y + circlePadding.
        textBaseline =circleRadius-metrics.descent+(metrics.bottom-metrics.top)/2+dpToPx(getContext(),1);
    }

    private static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 7 dp at density 2.75 gives 19.25 + 0.5, which truncates to
        // 19.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private float measureLabel(String label) {
        return labelPaint.measureText(label);
    }

    // Draws a small filled circle with its label near the top-right corner of the cell.
    @Override
    protected void u(Canvas canvas, com.haibin.calendarview.b_2 calendar, int x, int y) {
        selectPaint.setColor(calendar.l());
        // The circle centre sits circlePadding plus half a radius in from the cell's right side,
        // and one radius below the top padding.
        canvas.drawCircle(x+q-circlePadding-(circleRadius/2),y+circlePadding+circleRadius,circleRadius,selectPaint);
        // The label is centred on the circle by subtracting half its measured width.
        canvas.drawText(calendar.k(),x+q-circlePadding-(circleRadius/2)-(measureLabel(calendar.k())/2),y+circlePadding+textBaseline,labelPaint);
    }

    @Override
    protected boolean v(Canvas canvas, com.haibin.calendarview.b_2 calendar, int x, int y, boolean hasScheme) {
        i.setStyle(Paint.Style.FILL);
        // The rectangle is inset by circlePadding on all four sides.
        canvas.drawRect(x + circlePadding, y+ circlePadding,
                x + q - circlePadding, y + p - circlePadding, i);
        return true;
    }

    @Override
    protected void w(Canvas canvas, com.haibin.calendarview.b_2 calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        int cx = x + q / 2;
        boolean isInRange = d(calendar);
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.f()), cx,
                    r + y, k);
        } else if (hasScheme) {
            canvas.drawText(String.valueOf(calendar.f()), cx,
                    r + y,
                    calendar.t() && isInRange ? j :
                            c);

        } else {
            canvas.drawText(String.valueOf(calendar.f()), cx,
                    r + y,
                    calendar.s() ?
                            l :
                            calendar.t() && isInRange ? b : c);
        }
    }
}
