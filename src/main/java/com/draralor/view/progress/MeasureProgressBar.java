/*
 * Draws a time-driven ring with the percentage in its centre, advanced by a Handler on the main
 * looper. startProgress resets to 0, records the uptime and posts tick. Each tick sets progress
 * from elapsed time and reposts itself every TICK_MS until mMaxValue has passed; it then sets 100,
 * stops and calls onFinish once. stopProgress and detaching both remove the pending tick, so after
 * them onFinish is not called.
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
import android.util.TypedValue;
import android.view.View;

/**
 * 测量进度条：按时间走的圆环。startProgress 后在 mMaxValue 毫秒内从 0 走到 100，
 * 走满时回调 OnFinishListener.onFinish（测量超时）；stopProgress 停下且不回调。
 */
public class MeasureProgressBar extends View {

    /** 测量走满（超时） */
    public interface OnFinishListener {
        void onFinish();
    }

    public interface OnProgressListener {
        void onProgress(int progress);
    }

    public interface ProgressListener {
        void toggleIndex(int i);
    }

    private static final long TICK_MS = 100;

    /** 总时长 ms */
    private long mMaxValue = 60 * 1000;
    /** 0..100 */
    private int progress = 0;
    /**
     * Uptime in ms at startProgress; tick subtracts it to get elapsed time.
     */
    private long startTime;
    private boolean running = false;
    private OnFinishListener onFinishListener;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            long elapsed = SystemClock.uptimeMillis() - startTime;
            // Once the time is up, progress is forced to 100 rather than computed, so the ring
            // closes fully even when the last tick comes late.
            if (elapsed >= mMaxValue) {
                progress = 100;
                running = false;
                invalidate();
                if (onFinishListener != null) {
                    onFinishListener.onFinish();
                }
                return;
            }
            // Example with mMaxValue 60000: 30050 ms elapsed gives 3005000/60000 = 50, drawn as
            // "50%".
            progress = (int) (elapsed * 100 / mMaxValue);
            invalidate();
            handler.postDelayed(this, TICK_MS);
        }
    };

    public MeasureProgressBar(Context context) {
        this(context, null);
    }

    public MeasureProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MeasureProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float stroke = dp(6);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.argb(60, 255, 255, 255));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(dp(24));
    }

    private float dp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    /** 总时长（ms），走满即回调 onFinish */
    public void setmMaxValue(long maxValue) {
        // Values below 1 become 1, which keeps the division in tick away from zero.
        this.mMaxValue = maxValue > 0 ? maxValue : 1;
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.onFinishListener = listener;
    }

    /** 从 0 开始计时 */
    public void startProgress() {
        // Removing any pending tick first keeps a restart from running two tick chains at once.
        handler.removeCallbacks(tick);
        progress = 0;
        startTime = SystemClock.uptimeMillis();
        running = true;
        invalidate();
        handler.postDelayed(tick, TICK_MS);
    }

    public void start() {
        startProgress();
    }

    /** 停止计时并回到 0，不回调 onFinish */
    public void stopProgress() {
        running = false;
        handler.removeCallbacks(tick);
        // Unlike detaching, stopping also resets the ring to 0.
        progress = 0;
        invalidate();
    }

    public void stop() {
        stopProgress();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching stops the ticks but keeps the current progress.
        running = false;
        handler.removeCallbacks(tick);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = ringPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight()) - stroke;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        oval.set(left, top, left + size, top + size);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        canvas.drawArc(oval, -90, 360f * progress / 100f, false, progressPaint);
        // Centres the text vertically. ascent is negative, so with ascent -22 and descent 6 the
        // baseline lies 8px below the view's centre.
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(progress + "%", getWidth() / 2f, baseline, textPaint);
    }
}
