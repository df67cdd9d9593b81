/*
 * Draws a scrolling waveform on a transparent SurfaceView from integer samples that callers push
 * through addData into a queue. A background DrawThread takes the samples in groups of pointCount,
 * clears a band just ahead of the write position and then draws the group as connected line
 * pieces. It advances xOffset and wraps to the left edge at the right edge, so the trace
 * overwrites itself like a sweep display. surfaceCreated measures the surface and starts the
 * thread unless backFromRetry is set, and surfaceDestroyed stops it. The value range, scale, gain
 * and sample-rate setters change how samples map to pixels.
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
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.content.ContextCompat;

import com.draralor.R;

import java.math.BigDecimal;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class WaveByEraseView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = WaveByEraseView.class.getSimpleName();
    private SurfaceHolder surfaceHolder;
    private Paint paint;
    private Canvas canvas;
    private Rect surfaceFrame;
    private int viewWidth;
    private int viewHeight;
    private DrawThread drawThread;
    /**
     * Unbounded queue shared between addData callers and the draw thread; the thread polls it
     * without blocking.
     */
    BlockingQueue<Integer> dataQueue;

    private int waveSample; // currentDeviceSample
    /**
     * Threshold compared with waveSample: below it, the draw thread only drains the queue one
     * sample per pass and draws nothing.
     */
    private int minViewSample;
    protected int maxData = 255;
    protected int minData = 0;
    /**
     * Centre about which applyScale stretches values; it is also the value whose y starts each
     * fresh trace.
     */
    private float midValue = 0;
    private float scale = 1;
    /**
     * Width in pixels of the extra band cleared beyond each segment; updateEraseLength sets it to
     * twice the segment width.
     */
    protected int eraseLength = 30;
    /**
     * Samples drawn per segment; the thread waits until at least this many are queued.
     */
    protected int pointCount = 20;
    /**
     * Pixel column where the next segment starts, brought back to 0 when the trace passes the
     * right edge.
     */
    private int xOffset = 0;
    /**
     * Y of the previous sample, so each segment's first line joins the end of the last one.
     */
    private float lastY = 0;
    private float stepX = 2f;
    /**
     * Volatile because the UI thread clears it to end the draw loop while the draw thread reads
     * it.
     */
    private volatile boolean drawing = false;
    private int expandGain = 1;
    private boolean running = false;
    /**
     * Flipped each time the trace wraps to the left edge.
     */
    boolean reversed = false;
    private boolean backFromRetry = false;


    private class DrawThread extends Thread {
        /**
         * Loops until drawing is cleared; stopDrawing's interrupt cuts a sleep short and the loop
         * then sees the flag. While waiting for a full segment it naps 4 ms, and after each drawn
         * segment 8 ms.
         */
        @Override
        public void run() {
            while (drawing) {
                if (waveSample < minViewSample) {
                    getFromQueue();
                } else {
                    if (getQueueSize() < pointCount) {
                        try {
                            sleep(4);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                    drawWaveSegment();
                    try {
                        sleep(8);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Stretches the distance from midValue by scale times expandGain, e.g. value 200, mid 127,
     * scale 1 and gain 2 give 273.
     */
    private float applyScale(float value) {
        return (value - midValue) * scale * expandGain + midValue;
    }

    /**
     * Returns null at once when the queue is empty.
     */
    private Integer getFromQueue() {
        Integer value = null;
        try {
            value = dataQueue.poll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    private int getQueueSize() {
        return dataQueue.size();
    }

    private void updateEraseLength() {
        // e.g. 10 points at 0.8 px give 16 px, twice the 8 px segment.
        eraseLength = (int) ((2 * pointCount) * stepX);
    }

    private void drawWaveSegment() {

        //计算擦除缓冲区
        Rect rect;
        Canvas canvas;
        // 分段擦除
        int endErase = xOffset + (int) (pointCount * stepX) + eraseLength;
        // The cleared band runs from the segment start through segment width plus eraseLength, so
        // old trace ahead of the pen disappears before it is reached; past the right edge it is
        // split into a tail and a piece at the left, e.g. width 1000, xOffset 990, an 8 px segment
        // and 16 px erase give 990..1000 and 0..14.
        if (endErase > viewWidth - 1) {
            rect = new Rect(xOffset, 0, viewWidth, viewHeight);
            canvas = surfaceHolder.lockCanvas(rect);
            if (canvas != null) {
                canvas.drawColor(Color.RED, android.graphics.PorterDuff.Mode.CLEAR);
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
            rect = new Rect(0, 0, endErase - viewWidth, viewHeight);
            canvas = surfaceHolder.lockCanvas(rect);
            if (canvas != null) {
                canvas.drawColor(Color.RED, android.graphics.PorterDuff.Mode.CLEAR);
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        } else {
            rect = new Rect(xOffset, 0, endErase, viewHeight);
            canvas = surfaceHolder.lockCanvas(rect);
            if (canvas != null) {
                canvas.drawColor(Color.RED, android.graphics.PorterDuff.Mode.CLEAR);
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }

        //计算可见缓冲区
        int viewBuffSize = (int) (pointCount * stepX);
        // Only the segment's own strip is locked for drawing; samples are still consumed and lastY
        // advanced when no canvas is returned.
        rect = new Rect(xOffset, 0, xOffset + viewBuffSize, viewHeight);
        canvas = surfaceHolder.lockCanvas(rect);

        //绘制曲线
        float x = xOffset;
        float y = 0;
        StringBuffer stringBuffer = new StringBuffer();
        // Each sample draws one line stepX wide from the previous y to its own y; a null from an
        // emptied queue skips the step without moving x.
        for (int i = 0; i < pointCount; i++) {
            Integer val = getFromQueue();
            if (val != null) {
                y = toYPosition(val);
                if (canvas != null) {
                    canvas.drawLine(x, lastY, x + stepX, y, paint);
                }
                x += stepX;
                String str = "" + x + "," + y + ";";
                stringBuffer.append(str);
                lastY = y;
                // Past the right edge x restarts at 0 and reversed flips.
                if (x > viewWidth - 1) {
                    x = 0;
                    reversed = !reversed;
                }
            }
        }
        // x is rounded half up to a whole pixel, e.g. 12.8 becomes 13, so each segment starts on a
        // pixel column.
        xOffset = (int) round(x, 0);

        if (canvas != null) {
            surfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    private float toYPosition(int value) {
        // Maps minData..maxData linearly onto viewHeight..0, so larger values are drawn higher,
        // then clamps to keep the stroke inside: e.g. height 200, range 0..255, scale 1: 127 gives
        // about 100.4, 255 gives 0 and is raised to 5, 0 gives 200 and is lowered to 199.
        float y = viewHeight - (1.0f * viewHeight / (maxData - minData)) * (applyScale(value) - minData);
        if (y >= viewHeight * 0.995f) {
            y = (int) (viewHeight * 0.995f);
        }
        if (y < 5) {
            y = 5;
        }
        return y;
    }

    private void init() {
        eraseLength = 36;
        expandGain = 1;
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        paint = new Paint();
        paint.setColor(ContextCompat.getColor(getContext(), R.color.color_wave_line));
        paint.setAntiAlias(true);
        paint.setStrokeWidth(5f);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        setZOrderOnTop(true);
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        // Integer division: with the range 0..255 the starting midline is 127.
        midValue = lastY = (maxData - minData) / 2;
        dataQueue = new LinkedBlockingQueue<>();
        // 125 is at least minViewSample, so drawing is enabled by default; pointCount and stepX
        // stay 20 and 2 until setWaveSample picks a preset.
        waveSample = 125;
        minViewSample = 64;
        pointCount = 20;
    }

    /**
     * put on this unbounded queue does not wait; an interrupt drops the value.
     */
    private void enqueue(int value) {
        try {
            dataQueue.put(value);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public boolean getDrawFlag() {
        return drawing;
    }


    /**
     * Clears the whole surface and again a strip 80 px wide at the left, then restarts the trace
     * at column 0 with the midline as previous y.
     */
    public void resetSurface() {
        Canvas canvas;
        canvas = surfaceHolder.lockCanvas(surfaceFrame);
        if (canvas != null) {
            canvas.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR);
            surfaceHolder.unlockCanvasAndPost(canvas);
        }
        Rect rect = new Rect(0, 0, 80, viewHeight);
        canvas = surfaceHolder.lockCanvas(rect);
        if (canvas != null) {
            canvas.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR);
            surfaceHolder.unlockCanvasAndPost(canvas);
        }

        xOffset = 0;
        lastY = toYPosition((int) midValue);
    }

    /**
     * Drops queued samples before stopping the thread.
     */
    public void reset() {
        dataQueue.clear();
        stopDrawing();
    }

    public boolean isRunning() {
        return running;
    }

    public void clearQueue() {
        dataQueue.clear();
    }

    public void addData(int data) {
        enqueue(data);
    }


    /**
     * Half-up rounding through BigDecimal, e.g. round(2.5, 0) is 3.0.
     */
    public double round(double value, int decimals) {
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(decimals, BigDecimal.ROUND_HALF_UP);
        double d = bd.doubleValue();
        return d;
    }

    public WaveByEraseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Any previous thread is stopped and joined before a new one starts, so only one thread draws;
     * errors while stopping are ignored. xOffset is zeroed again after the start and running is
     * set once the thread is live.
     */
    public void startDrawing() {
        resetSurface();
        Log.d("wave", "WaveByEraseView startDrawWave !");
        try {
            if (drawThread != null) {
                drawing = false;
                drawThread.interrupt();
                drawThread.join();
                drawThread = null;
            }
        } catch (Exception e) {
        }
        drawThread = new DrawThread();
        drawing = true;
        drawThread.start();
        running = true;
        xOffset = 0;
    }

    /**
     * Starts the draw thread if it is not running yet, so the samples added next are drawn.
     */
    public void prepareDraw() {
        if (!drawing) {
            startDrawing();
        }
    }

    public void setBackFromRetry(boolean backFromRetry) {
        this.backFromRetry = backFromRetry;
    }

    public void setExpandGain(int expandGain) {
        this.expandGain = expandGain;

    }

    public void setMaxData(int maxData) {
        this.maxData = maxData;
        // midValue and lastY are recomputed so new traces start on the new midline.
        midValue = (maxData + minData) / 2;
        lastY = toYPosition((int) midValue);
    }

    public void setMinData(int minData) {
        this.minData = minData;
        midValue = (maxData + minData) / 2;
        lastY = toYPosition((int) midValue);
    }

    public void setMinViewSample(int minViewSample) {
        this.minViewSample = minViewSample;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setWaveColor(int color) {
        paint.setColor(color);
    }

    public void setWaveLineWidth(float lineWidth) {
        paint.setStrokeWidth(lineWidth);
    }

    public void setWaveSample(int waveSample) {
        // Presets keep each segment 8 px wide: 40 x 0.2, 20 x 0.4 and 10 x 0.8. Other nonzero
        // rates keep the current pointCount and stepX; 0 returns early and, with the default
        // minViewSample of 64, makes the thread only drain samples.
        this.waveSample = waveSample;
        if (waveSample == 0) {
            return;
        }
        if (waveSample == 500) {
            pointCount = 40;
            stepX = 0.2f;
        } else if (waveSample == 250) {
            pointCount = 20;
            stepX = 0.4f;
        } else if (waveSample == 125) {
            pointCount = 10;
            stepX = 0.8f;
        }
        updateEraseLength();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Re-reads the surface size; the frame is refreshed only when a canvas can be locked, and
        // failures are logged and ignored.
        try {
            Log.d("wave", "WaveByEraseView surfaceCreated surfaceChanged : " + this);
            canvas = holder.lockCanvas();
            if (canvas != null) {
                surfaceFrame = holder.getSurfaceFrame();
                holder.unlockCanvasAndPost(canvas);
            }
            viewWidth = surfaceFrame.right - surfaceFrame.left;
            viewHeight = surfaceFrame.bottom - surfaceFrame.top;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The surface size is read first because the erase length and all drawing depend on it;
        // with backFromRetry set, drawing is left to prepareDraw or startDrawing.
        Log.d("wave", "WaveByEraseView surfaceCreated : " + this);
        canvas = holder.lockCanvas();
        if (canvas != null) {
            surfaceFrame = holder.getSurfaceFrame();
            holder.unlockCanvasAndPost(canvas);
        }
        viewWidth = surfaceFrame.right - surfaceFrame.left;
        viewHeight = surfaceFrame.bottom - surfaceFrame.top;
        updateEraseLength();
        Log.d("wave", "WaveByEraseView surfaceCreated mBackFromRetry : " + backFromRetry);
        if (false == backFromRetry) {
            startDrawing();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("wave", "WaveByEraseView surfaceDestroyed : " + this);
        stopDrawing();
    }

    /**
     * Clearing the flag ends the loop, interrupt wakes a sleeping thread, and join waits for a
     * segment in progress to finish before the thread is dropped; running is only cleared when a
     * thread existed.
     */
    public void stopDrawing() {
        drawing = false;
        if (drawThread != null) {
            drawThread.interrupt();
            try {
                drawThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            drawThread = null;
            running = false;
        }
    }

}
