/*
 * Draws a scrolling waveform on a transparent SurfaceView from integer samples held in a blocking
 * queue, using an erase cursor in place of scrolling: each frame clears a band just ahead of the
 * cursor and draws the next pointsPerFrame samples into it, wrapping to the left edge at the right
 * edge. surfaceCreated measures the surface, derives the pixel step per sample and starts a
 * DrawThread; surfaceDestroyed stops and joins it. The draw thread and the drawing code share
 * eraseX, lastY, xStep and the queue, while the setters run on the caller's thread. Sample values
 * map to screen y through sampleToY, around centerLevel and the scale factor.
 */
package com.draralor.view.measure;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.draralor.utils.CSLOG;
import com.draralor.zxing.view.DisplayUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class AbWaveByEraseView extends SurfaceView implements
        SurfaceHolder.Callback {

    private static final String TAG = AbWaveByEraseView.class.getSimpleName();

    private SurfaceHolder holder;

    private Rect surfaceRect;
    private Paint wavePaint;

    protected int maxData = 0x1000;
    protected int minData = 0;

    /**
     * Data value that stays fixed under scaling; applyScale stretches samples about it.
     */
    private float centerLevel = 0;
    private float scale = 1f;
    /**
     * the erase cursor width
     */
    protected int eraseGap = 40;
    /**
     * the samples drawn per update, default 10, when data rate is higher, can be increased
     */
    protected int pointsPerFrame = 10;

    // ==================================================================
    private DrawThread drawThread;//绘制线程

    private int eraseX = 0; //擦除游标的x坐标
    private float lastY;    //波形绘制的影子点

    /**
     * Recomputed by computeXStep whenever the surface or the sample rate changes, so 1.2 only
     * holds until then.
     */
    private float xStep = 1.2f;    //每个采样点在x方向的步长

    /**
     * Volatile because stopDrawing clears it on another thread while DrawThread polls it.
     */
    private volatile boolean running = false; //线程运行标识符

    private int surfaceWidth;   //surfaceView的宽度
    private int surfaceHeight;  //surfaceView的高度

    private int sampleRate = 125;
    /**
     * Unbounded queue that the draw thread consumes, blocking in take when it is empty.
     */
    private BlockingQueue<Integer> sampleQueue;

    /**
     * While true, drawNextSegment returns before taking any samples, so they stay queued.
     */
    private boolean paused = false;
    /**
     * Below this sample rate the thread discards samples in place of drawing them; 64 by default.
     */
    private int minViewSample;
    private Context context;

    /**
     * Constructor
     */
    public AbWaveByEraseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }


    private void initView() {
        holder = getHolder();
        holder.addCallback(this);
        wavePaint = new Paint();
        wavePaint.setColor(Color.BLACK);
        wavePaint.setAntiAlias(true);
        wavePaint.setStrokeWidth(2);
        // Puts the surface above the window, and the translucent format lets cleared pixels show
        // what lies beneath.
        this.setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSLUCENT);
        // Integer division, for the default range: (0x1000 - 0) / 2 = 2048.
        // setMaxData and setMinData recompute it.
        centerLevel = (maxData - minData) / 2;
        lastY = centerLevel;
        sampleQueue = new LinkedBlockingQueue<>();
        minViewSample = 64;
    }

    private float applyScale(float v) {
        // Stretches the distance from centerLevel by scale: with centerLevel 2048 and scale 2, a
        // sample of 2148 becomes 2248.
        return (v - centerLevel) * scale + centerLevel + 0;
    }


    // 从队列中读取数据
    private int getFromQueue() {
        try {
            // take blocks until a sample arrives; an interrupt, as sent by stopDrawing, makes this
            // return 0 in its place.
            int value = sampleQueue.take().intValue();
            return value;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return 0;
    }

    private int getQueueSize() {

        return sampleQueue.size();
    }

    // used to draw real waveline when update data.
    private void drawNextSegment() {
        try {
            if (paused) {
                return;
            }

            // The cleared band is this frame's width plus eraseGap, so old trace vanishes ahead of
            // the new one. Example: width 1000, eraseX 960, 10 points at step 2 gives clearRight
            // 1020, which wraps, so columns 960 to 1000 and 0 to 20 are cleared with two separate
            // locks.
            int clearRight = eraseX + (int) (pointsPerFrame * xStep) + eraseGap;
            if (clearRight > surfaceWidth - 1) {
                Rect eraseRect1 = new Rect(eraseX, 0, surfaceWidth, surfaceHeight);
                Canvas canvas1 = holder.lockCanvas(eraseRect1);
                if (canvas1 != null) {
                    canvas1.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    holder.unlockCanvasAndPost(canvas1);
                }
                Rect eraseRect2 = new Rect(0, 0, clearRight - surfaceWidth, surfaceHeight);
                Canvas canvas2 = holder.lockCanvas(eraseRect2);
                if (canvas2 != null) {
                    canvas2.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    holder.unlockCanvasAndPost(canvas2);
                }

            } else {
                Rect eraseRect = new Rect(eraseX, 0, clearRight, surfaceHeight);
                Canvas canvas = holder.lockCanvas(eraseRect);
                if (canvas != null) {
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    holder.unlockCanvasAndPost(canvas);
                }
            }

            // Locks only this frame's strip; each sample draws a segment from the previous y, and
            // vx wraps to 0 once it passes the last column.
            int drawRight = eraseX + (int) (pointsPerFrame * xStep);
            Rect drawRect = new Rect(eraseX, 0, drawRight, surfaceHeight);
            Canvas canvas = holder.lockCanvas(drawRect);
            float vx = eraseX;
            for (int i = 0; i < pointsPerFrame; i++) {
                int sample = getFromQueue();

                float newY = sampleToY(sample);

                if (canvas != null) {
                    canvas.drawLine(vx, lastY, vx + xStep, newY, wavePaint);
                }
                vx += xStep;
                lastY = newY;
                if (vx > surfaceWidth - 1) {
                    vx = 0;
                }
            }
            // Cursor for the next frame, kept as an integer pixel column.
            eraseX = (int) DisplayUtils.roundDouble(vx, 0);

            if (canvas != null) {
                holder.unlockCanvasAndPost(canvas);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Pixels per sample for a sweep of 25 mm per second. Example: width 1000 px at 10 dots per mm
     * is 100 mm, or 4 s, or 500 samples at 125 Hz, so the step is 2.0. With width 0 the sample
     * count is 0 and the default 1.0 is kept.
     */
    private float computeXStep(Context context, float width) {
        float xStep = 1.0f;
        try {
            float dotsPerMm = DisplayUtils.getDotsPerMm(context);
            float mmGap = (float) surfaceWidth / dotsPerMm;
            float timeS = mmGap / (float) 25;
            float sPoints = timeS * sampleRate;
            if (sPoints != 0) {
                xStep = width / sPoints;
            }

        } catch (NumberFormatException e) {

        }
        return xStep;
    }

    // transform sampleValue to Y
    private float sampleToY(int sampleValue) {
        // Each data unit takes dotsPerMm/40 pixels whatever the range, and the range midpoint
        // lands at surfaceHeight/2. Example: range 0 to 4096, 10 dots per mm, height 800 and scale
        // 1: ypm is 1024, so 2048 maps to 400, 0 to 912 and 4096 to -112.
        float gapValue = (maxData - minData) * 1f / 400f * 10f; // 每10mm的刻度值
        float ypm = DisplayUtils.getDotsPerMm(context) * gapValue;
        float y = ypm - ypm * 1.0f / (maxData - minData)
                * (applyScale(sampleValue) - minData) - (ypm - surfaceHeight) / 2;
        return y;
    }

    private class DrawThread extends Thread {

        @Override
        public void run() {

            while (running) {
                // Under minViewSample the thread only drains one sample per pass, blocking when
                // the queue is empty, so nothing is drawn.
                if (sampleRate < minViewSample) {
                    getFromQueue();
                } else {

                    // Polls every 8 ms until a full frame of samples is queued, so drawNextSegment
                    // does not block partway through a frame; after each frame it sleeps 4 ms.
                    if (getQueueSize() < pointsPerFrame) {
                        try {
                            Thread.sleep(8);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        drawNextSegment();
                        try {
                            Thread.sleep(4);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    public void clearWave() {
        Canvas mCanvas = holder.lockCanvas(surfaceRect);
        if (mCanvas != null) {
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            holder.unlockCanvasAndPost(mCanvas);
        }
        // Resets the cursor to the left edge and the previous y to centerLevel, so the next frame
        // starts afresh.
        eraseX = 0;
        lastY = centerLevel;
    }

    public void startDrawing() {
        clearWave();
        drawThread = new DrawThread();
        // Set before start so that the new thread's loop does not exit at once.
        running = true;
        drawThread.start();
        eraseX = 0;
    }

    public void stopDrawing() {
        // Clears the flag, interrupts the thread and waits for it to end, so a later start cannot
        // run beside it.
        running = false;
        if (drawThread != null) {
            drawThread.interrupt();
            try {
                drawThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            drawThread = null;
        }
    }

    public void setMaxData(int maxData) {
        this.maxData = maxData;
        // Midpoint with integer division: min -2048 and max 2048 give 0.
        centerLevel = (this.maxData + minData) / 2;
    }

    public void setMinData(int minData) {
        this.minData = minData;
        centerLevel = (maxData + this.minData) / 2;
    }

    public void setMinViewSample(int sample) {

        this.minViewSample = sample;
    }

    public void setPause(boolean pause) {
        paused = pause;
    }

    public void setSampleRate(int rate) {
        this.sampleRate = rate;

        // Ten samples per frame at 125 Hz, scaled with the rate and truncated: 250 gives 20, 60
        // gives 4, and any rate below 13 gives 0.
        pointsPerFrame = (int) (1f * rate / 125f * 10);
        // Recomputed because the step depends on the rate; before the surface is measured
        // surfaceWidth is 0 and the step stays 1.0.
        xStep = computeXStep(context, surfaceWidth);
        CSLOG.i(TAG, "步幅1：" + xStep);
        xStep = (float) DisplayUtils.roundDouble(xStep, 1);
    }

    /**
     * 设置绘制比例
     *
     * @param scale
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setWaveColor(int color) {
        wavePaint.setColor(color);
    }

    public void setWaveLineWidth(float width) {
        wavePaint.setStrokeWidth(width);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // Takes the size from the holder's frame and clears, so a resized surface restarts at the
        // left edge with a fresh step.
        surfaceRect = surfaceHolder.getSurfaceFrame();
        surfaceWidth = surfaceRect.right - surfaceRect.left;
        surfaceHeight = surfaceRect.bottom - surfaceRect.top;

        xStep = computeXStep(context, surfaceWidth);
        CSLOG.i(TAG, "步幅1：" + xStep);
        xStep = (float) DisplayUtils.roundDouble(xStep, 1);
        clearWave();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Locks a canvas once to read the surface frame before measuring; drawing then starts on a
        // new thread.
        Canvas canvas = surfaceHolder.lockCanvas();
        if (canvas != null) {
            surfaceRect = surfaceHolder.getSurfaceFrame();
            surfaceHolder.unlockCanvasAndPost(canvas);
        }
        CSLOG.i(TAG, "left:" + surfaceRect.left + ",top:" + surfaceRect.top + ",right:" + surfaceRect.right
                + ",bottom:" + surfaceRect.bottom);
        surfaceWidth = surfaceRect.right - surfaceRect.left;
        surfaceHeight = surfaceRect.bottom - surfaceRect.top;

        xStep = computeXStep(context, surfaceWidth);
        CSLOG.i(TAG, "步幅1：" + xStep);
        xStep = (float) DisplayUtils.roundDouble(xStep, 1);
        CSLOG.i(TAG, "步幅2：" + xStep);
        startDrawing();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        CSLOG.i(TAG, "surfaceDestroyed");
        // Joins the draw thread before the surface is released.
        stopDrawing();
    }
}
