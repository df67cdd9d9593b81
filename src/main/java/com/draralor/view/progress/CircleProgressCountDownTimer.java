/*
 * Draws a circular countdown driven by a Handler on the main looper. start records the uptime and
 * posts tick. Each tick recomputes progress from elapsed time, redraws, reports to the listener
 * and reposts itself every TICK_MS until timeMillis has passed. Because progress comes from
 * elapsed time rather than a tick count, late ticks do not slow the countdown. stop, or detaching
 * the view, removes the pending tick, and progressType chooses counting up from 0 or down from
 * 100.
 */
package com.draralor.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形倒计时进度：start 后在 timeMillis 内进度从 0 走到 100，画成外圈上的弧，
 * 每一步通过 ProgressListener 报告。
 */
public class CircleProgressCountDownTimer extends View {

    public interface ProgressListener {
        /**
         * @param all      总进度（100）
         * @param progress 当前进度
         */
        void onProgress(int all, int progress);
    }

    private static final int MAX = 100;
    private static final long TICK_MS = 100;

    private int progress = 0;
    /**
     * The default is 60 s. setTimeMillis replaces values below 1 with 1, so the division in tick
     * never divides by zero.
     */
    private long timeMillis = 60 * 1000;
    private int progressLineWidth = 10;
    private int outLineWidth = 10;
    private int outLineColor = Color.argb(50, 255, 255, 255);
    private int inCircleColor = Color.TRANSPARENT;
    private int progressColor = Color.WHITE;

    /** 0：进度从 0 增长到 100；其它：从 100 减到 0 */
    private int progressType = 0;
    /**
     * With a null listener, ticks only redraw.
     */
    private ProgressListener progressListener;

    private long startTime;
    /**
     * tick checks this first, so a tick that runs after stop does nothing.
     */
    private boolean running = false;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            long elapsed = SystemClock.uptimeMillis() - startTime;
            // Example with timeMillis 60000: after 15000 ms, done is 15000*100/60000 = 25, giving
            // progress 25 counting up or 75 counting down. The min caps done at 100 when a tick
            // comes late.
            int done = (int) Math.min(MAX, elapsed * MAX / timeMillis);
            progress = progressType == 0 ? done : MAX - done;
            invalidate();
            if (progressListener != null) {
                progressListener.onProgress(MAX, progress);
            }
            // The final tick still reports 100, or 0 when counting down, before the loop ends; no
            // further tick is posted.
            if (elapsed >= timeMillis) {
                running = false;
                return;
            }
            handler.postDelayed(this, TICK_MS);
        }
    };

    public CircleProgressCountDownTimer(Context context) {
        this(context, null);
    }

    public CircleProgressCountDownTimer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressCountDownTimer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setProgress(int progress) {
        // The value is clamped to 0..100, and a running countdown overwrites it at its next tick.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgressLineWidth(int width) {
        this.progressLineWidth = width;
        invalidate();
    }

    public void setOutLineWidth(int width) {
        this.outLineWidth = width;
        invalidate();
    }

    /** 倒计时总时长 ms */
    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis > 0 ? timeMillis : 1;
    }

    public void setOutLineColor(int color) {
        this.outLineColor = color;
        invalidate();
    }

    public void setInCircleColor(int color) {
        this.inCircleColor = color;
        invalidate();
    }

    public void setProgressColor(int color) {
        this.progressColor = color;
        invalidate();
    }

    public void setProgressListener(int progressType, ProgressListener listener) {
        // start reads progressType to pick the initial value, so set it before start.
        this.progressType = progressType;
        this.progressListener = listener;
    }

    public void start() {
        // Removing any pending tick first keeps a second start from running two tick chains at
        // once.
        handler.removeCallbacks(tick);
        startTime = SystemClock.uptimeMillis();
        progress = progressType == 0 ? 0 : MAX;
        running = true;
        invalidate();
        // The first tick comes TICK_MS after start; until then the initial 0 or 100 is drawn.
        handler.postDelayed(tick, TICK_MS);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by the wider stroke, so neither circle nor arc is clipped at the
        // edges. Example: a 200x200 view with 10px strokes gives size 190 and an oval from 5 to
        // 195.
        float stroke = Math.max(outLineWidth, progressLineWidth);
        float size = Math.min(getWidth(), getHeight()) - stroke;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        oval.set(left, top, left + size, top + size);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(inCircleColor);
        // The fill is drawn first so the outline and arc lie on top of it.
        canvas.drawOval(oval, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(outLineWidth);
        paint.setColor(outLineColor);
        canvas.drawOval(oval, paint);

        paint.setStrokeWidth(progressLineWidth);
        paint.setColor(progressColor);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The arc starts at -90 degrees, the top, and sweeps clockwise 3.6 degrees per progress
        // point, so 25 gives 90 degrees. The cap is reset afterwards because the same Paint draws
        // the outline on the next frame.
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);
        paint.setStrokeCap(Paint.Cap.BUTT);
    }
}
