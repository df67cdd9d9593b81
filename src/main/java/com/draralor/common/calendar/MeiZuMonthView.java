/*
 * Draws month cells for the haibin CalendarView. A marked cell gets a filled colour circle with
 * its scheme label near the top-right corner. A selected day gets a filled inset rectangle. The
 * day number is drawn in a paint chosen by selection, scheme, today, month and range state. Sizes
 * are converted from dp once in the constructor, so drawing only adds the cell offsets.
 */
package com.draralor.common.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.MonthView;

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

        // Sizes are in whole pixels; at density 2.0 the radius is 14 and the padding is 8.
        circleRadius=dpToPx(getContext(),7);
        circlePadding=dpToPx(getContext(),4);
        Paint.FontMetrics metrics = selectPaint.getFontMetrics();
        // Offset from the cell's padded top to the label baseline. It is based on selectPaint's
        // metrics, whose text size stays at the Paint default.
        textBaseline =circleRadius-metrics.descent+(metrics.bottom-metrics.top)/2+dpToPx(getContext(),1);
    }

    private static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds to nearest: 7 dp at density 2.625 is 18.375, plus 0.5
        // is 18.875, cast to 18.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private float measureLabel(String label) {
        return labelPaint.measureText(label);
    }

    // Draws a small filled circle with its label near the top-right corner of the cell.
    @Override
    protected void onDrawScheme(Canvas canvas, com.haibin.calendarview.Calendar calendar, int x, int y) {
        selectPaint.setColor(calendar.getSchemeColor());
        // The centre sits circlePadding plus half a radius in from the right edge. With radius 14,
        // padding 8 and a cell width of 100, it lands at x + 85, y + 22.
        canvas.drawCircle(x+mItemWidth-circlePadding-(circleRadius/2),y+circlePadding+circleRadius,circleRadius,selectPaint);
        // Subtracting half the measured label width centres the text on the circle.
        canvas.drawText(calendar.getScheme(),x+mItemWidth-circlePadding-(circleRadius/2)-(measureLabel(calendar.getScheme())/2),y+circlePadding+textBaseline,labelPaint);
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, com.haibin.calendarview.Calendar calendar, int x, int y, boolean hasScheme) {
        mSelectedPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(x + circlePadding, y+ circlePadding,
                x + mItemWidth - circlePadding, y + mItemHeight - circlePadding, mSelectedPaint);
        // Returning true still lets the scheme circle be drawn over this rectangle.
        return true;
    }

    @Override
    protected void onDrawText(Canvas canvas, com.haibin.calendarview.Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        int cx = x + mItemWidth / 2;
        boolean isInRange = isInRange(calendar);
        // Selection wins over a scheme, and a scheme wins over the today paint. Days outside the
        // shown month or the allowed range use the other-month paint.
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx,
                    mTextBaseLine + y, mSelectTextPaint);
        } else if (hasScheme) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx,
                    mTextBaseLine + y,
                    calendar.isCurrentMonth() && isInRange ? mSchemeTextPaint :
                            mOtherMonthTextPaint);

        } else {
            canvas.drawText(String.valueOf(calendar.getDay()), cx,
                    mTextBaseLine + y,
                    calendar.isCurrentDay() ?
                            mCurDayTextPaint :
                            calendar.isCurrentMonth() && isInRange ? mCurMonthTextPaint : mOtherMonthTextPaint);
        }
    }
}
