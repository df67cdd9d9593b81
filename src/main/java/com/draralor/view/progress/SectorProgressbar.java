/*
 * Draws a round progress gauge sized to the smaller side of the view: a filled disc, then a pie
 * slice from 12 o'clock clockwise for the progress share, then an outline ring, then centred text.
 * All appearance lives in fields that setProgress and updateContent change before asking for a
 * redraw. onDraw reads those fields on every frame and works its geometry out from the current
 * width and height.
 */
package com.draralor.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 扇形进度：底色圆上画一块从 12 点顺时针、占 progress% 的扇形，外加边框，中间写说明文字，
 * 需要时在文字上方写出数值。
 */
public class SectorProgressbar extends View {

    /** 0..100 */
    private int progress = 0;
    private int backgroundColor = Color.argb(50, 255, 255, 255);
    private int sectorColor = Color.argb(100, 255, 255, 255);
    private int textColor = Color.WHITE;
    private int borderColor = Color.argb(100, 255, 255, 255);
    private String content;
    private boolean showValue = false;

    /**
     * One paint serves both the fill and the outline, so onDraw must reset its style and colour
     * before each shape; the order of those calls there matters.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public SectorProgressbar(Context context) {
        this(context, null);
    }

    public SectorProgressbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SectorProgressbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Centre alignment makes the x given to drawText the middle of the text, so passing cx
        // centres every line horizontally.
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Converts scaled pixels to pixels with the display metrics, so the minimum text sizes follow
     * the user's font scale.
     */
    private float sp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, getResources().getDisplayMetrics());
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Clamps into 0..100, e.g. 150 becomes 100 and -3 becomes 0, so the sweep angle never
        // passes a full circle.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    /**
     * @param progress        0..100
     * @param backgroundColor 圆的底色
     * @param sectorColor     扇形颜色
     * @param textColor       文字颜色
     * @param borderColor     边框颜色
     * @param content         中间的说明文字
     * @param showValue       是否在文字上方显示数值
     */
    public void updateContent(int progress, int backgroundColor, int sectorColor, int textColor,
                              int borderColor, String content, boolean showValue) {
        this.backgroundColor = backgroundColor;
        this.sectorColor = sectorColor;
        this.textColor = textColor;
        this.borderColor = borderColor;
        this.content = content;
        this.showValue = showValue;
        // The fields are set first and setProgress invalidates last, so a single redraw shows all
        // the new values together.
        setProgress(progress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The outline is a sixtieth of the smaller side but at least 2 px; e.g. a 300x300 view
        // gives border 5, size 290 and an oval from (5,5) to (295,295). The stroke straddles the
        // oval edge, so a margin of one border width keeps it inside the view.
        float border = Math.max(2f, Math.min(getWidth(), getHeight()) / 60f);
        float size = Math.min(getWidth(), getHeight()) - border * 2;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        oval.set(left, top, left + size, top + size);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        canvas.drawOval(oval, paint);
        paint.setColor(sectorColor);
        // Angle -90 is 12 o'clock and positive sweeps run clockwise, so progress 25 sweeps 90
        // degrees. useCenter true closes the arc to the centre as a pie slice.
        canvas.drawArc(oval, -90, 360f * progress / 100f, true, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(border);
        paint.setColor(borderColor);
        canvas.drawOval(oval, paint);

        textPaint.setColor(textColor);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        if (showValue) {
            textPaint.setTextSize(Math.max(sp(12), size / 4f));
            // The number's baseline sits on the centre line, so the number stands above the
            // middle.
            canvas.drawText(String.valueOf(progress), cx, cy, textPaint);
            if (!TextUtils.isEmpty(content)) {
                textPaint.setTextSize(Math.max(sp(9), size / 9f));
                // ascent is negative, so this baseline lies one caption height plus a twentieth of
                // the size below the centre, which puts the caption under the number.
                canvas.drawText(content, cx, cy - textPaint.ascent() + size / 20f, textPaint);
            }
        } else if (!TextUtils.isEmpty(content)) {
            textPaint.setTextSize(Math.max(sp(12), size / 7f));
            // Shifting the baseline by half of descent plus ascent centres the caption's glyph box
            // vertically on cy.
            canvas.drawText(content, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
        }
    }
}
