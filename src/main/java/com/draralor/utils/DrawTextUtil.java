/*
 * Draws a string so that a given point becomes its center, one of its edges or corners, or its
 * baseline origin. drawText sets the caller's Paint to centered alignment and takes the horizontal
 * shift from the measured width and the baseline from the font metrics. It draws once, then puts
 * the previous alignment back.
 */
package com.draralor.utils;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 文本的绘制工具类
 */
public class DrawTextUtil {
    /**
     * Mode codes read by drawText; the values serve only as switch keys, and any code not listed
     * here is drawn as DRAW_ON_CENTER.
     */
    public static final int DRAW_ON_CENTER = 0;
    public static final int DRAW_ON_TOP = 1;
    public static final int DRAW_ON_LEFT = 2;
    public static final int DRAW_ON_RIGHT = 3;
    public static final int DRAW_ON_BOTTOM = 4;
    public static final int DRAW_ON_BOTTOM_LEFT = 7;
    public static final int DRAW_ON_BOTTOM_RIGHT = 8;
    public static final int DRAW_ON_TOP_LEFT = 5;
    public static final int DRAW_ON_TOP_RIGHT = 6;
    public static final int DRAW_ON_BASELINE = 9;

    /**
     * 根据需求在指定的位置画字符串
     *
     * @param canvas   画布
     * @param text     字符串
     * @param centerX  X坐标
     * @param centerY  Y坐标
     * @param paint    笔参数
     * @param drawMode 绘制模式，根据绘制模式处理X Y坐标
     */
    public static void drawText(Canvas canvas, String text, float centerX, float centerY,
            Paint paint, int drawMode) {

        Paint.Align oldAlign = paint.getTextAlign();
        paint.setTextAlign(Paint.Align.CENTER);

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();

        float textWidth = paint.measureText(text);

        switch (drawMode) {
            case DRAW_ON_TOP:
                // FontMetrics.top is negative, so the baseline rises by |top|; with top = -30 the
                // baseline sits at centerY - 30 and the text lies above the point.
                canvas.drawText(text, centerX, centerY + fontMetrics.top, paint);
                break;
            case DRAW_ON_BOTTOM:
                canvas.drawText(text, centerX, centerY - fontMetrics.top, paint);
                break;
            case DRAW_ON_LEFT:
                // With centered alignment x is the middle of the text, so moving left by half the
                // width puts its right edge on centerX.
                canvas.drawText(text, centerX - textWidth / 2, centerY - (fontMetrics.top
                        + fontMetrics.bottom) / 2, paint);
                break;
            case DRAW_ON_RIGHT:
                canvas.drawText(text, centerX + textWidth / 2, centerY - (fontMetrics.top
                        + fontMetrics.bottom) / 2, paint);
                break;
            case DRAW_ON_CENTER:
                // The baseline is centerY minus the midpoint of top and bottom: with top = -30 and
                // bottom = 8 the midpoint is -11, so the baseline lands at centerY + 11 and the
                // text box is vertically centered.
                canvas.drawText(text, centerX, centerY - (fontMetrics.top + fontMetrics.bottom) / 2,
                        paint);
                break;
            case DRAW_ON_TOP_LEFT:
                canvas.drawText(text, centerX - textWidth / 2, centerY + fontMetrics.top, paint);
                break;
            case DRAW_ON_TOP_RIGHT:
                canvas.drawText(text, centerX + textWidth / 2, centerY + fontMetrics.top, paint);
                break;
            case DRAW_ON_BOTTOM_LEFT:
                canvas.drawText(text, centerX - textWidth / 2, centerY - fontMetrics.top, paint);
                break;
            case DRAW_ON_BOTTOM_RIGHT:
                canvas.drawText(text, centerX + textWidth / 2, centerY - fontMetrics.top, paint);
                break;
            case DRAW_ON_BASELINE:
                canvas.drawText(text, centerX, centerY, paint);
                break;
            default:
                canvas.drawText(text, centerX, centerY - (fontMetrics.top + fontMetrics.bottom) / 2,
                        paint);
                break;
        }
        paint.setTextAlign(oldAlign);
    }
}
