/*
 * Draws the scanner overlay over the framing rectangle that CameraManager reports: either a result
 * bitmap, or corner marks, a moving scan line, a hint text and candidate points. Points arrive
 * through addPossibleResult, which ViewfinderCallback calls for each possible result point; onDraw
 * swaps out the collected set each frame, so a point is drawn large on one frame and small on the
 * next. While no result bitmap is set, each onDraw schedules the next repaint of the framing area,
 * which drives the animation; with a result bitmap present, no repaint is scheduled from here.
 */
package com.draralor.zxing.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.draralor.R;
import com.draralor.zxing.camera.CameraManager;

import com.google.zxing.ResultPoint;

import java.util.Collection;
import java.util.HashSet;

// This view is overlaid on top of the camera preview. It draws the viewfinder corners,
// the scan line animation, a hint text and the result points.
public final class ViewfinderView extends View {

    private Paint paint;
    private Bitmap resultBitmap;
    private final int frameColor;
    private final int resultColor;
    private final int cornerColor;
    private final int pointColor;
    private float density;
    /**
     * Corner bar length in pixels, 40 dp; at density 3 it is 120.
     */
    private int cornerLength;
    private Bitmap scannerBitmap;
    /**
     * Current y of the scan line, seeded to the frame top on the first draw and advanced 5 px per
     * frame.
     */
    private int scanLineY;
    /**
     * 目标可能的结果点的集合
     */
    private Collection<ResultPoint> possibleResults;
    /**
     * Points drawn on the previous frame, redrawn smaller and half transparent for one more frame,
     * or null when that frame had none.
     */
    private Collection<ResultPoint> lastResults;
    private int frameBottom;
    boolean initialized; // 是否已初始化， 作用是第一次绘制界面时才进入扫描线Y轴坐标计算
	
	public ViewfinderView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    
	    density = context.getResources().getDisplayMetrics().density;
        cornerLength = (int) (40 * density);
        paint = new Paint();
        
        Resources resources = getResources();
        scannerBitmap = BitmapFactory.decodeResource(resources, R.mipmap.scanner_line);
        
        frameColor = resources.getColor(R.color.white);
        resultColor = resources.getColor(R.color.white);
        cornerColor = resources.getColor(R.color.viewfinder_corner_color);
        pointColor = resources.getColor(R.color.viewfinder_point_color);
        // A set, so points equal under ResultPoint.equals are stored once per batch.
        possibleResults = new HashSet<ResultPoint>(5);
	}
	
	private static void drawCenteredText(String str, float cx, float top, Paint p, Canvas canvas) {
        p.setTextAlign(Paint.Align.CENTER);
        // Moves the baseline down by a quarter of the rounded text height: a height of 22 px moves
        // it 5 px, after integer division.
        canvas.drawText(str, cx, top + textHeight(p) / 4, p);
    }

    private static int textHeight(Paint p) {
        Paint.FontMetrics fm = p.getFontMetrics();
        return (int) Math.ceil(fm.bottom - fm.top);
    }
    
    public void addPossibleResult(ResultPoint point) {
        possibleResults.add(point);
    }
    
	public void clearResultBitmap() {
		resultBitmap = null;
		invalidate();
	}
	
	@SuppressLint("DrawAllocation")
    @Override
	public void onDraw(Canvas canvas) {
		
		// Without a framing rect, nothing is drawn and no repaint is scheduled from here.
		Rect rect = CameraManager.getInstance().getFramingRect();
		if (null == rect) {
			return;
		}
		
		if (!initialized) {
            initialized = true;
            scanLineY = rect.top;
            frameBottom = rect.bottom;
        }
		
		int width = canvas.getWidth();
        canvas.getHeight();
		
		paint.setColor(resultBitmap != null ? resultColor : frameColor);
        if (resultBitmap != null) {
        	paint.setAlpha(0xff);
        	canvas.drawBitmap(resultBitmap, rect.left, rect.top, paint);
        } else {
        	// Each corner is two bars 5 px thick and cornerLength long, shifted 10 px outward from
        	// the rect; the top-left pair starts at x = left - 10 and y = top - 10.
        	paint.setColor(cornerColor);
            
            // draw four corner lines
            canvas.drawRect(rect.left - 10, rect.top - 10,
            		rect.left + cornerLength - 10, rect.top + 5 - 10, paint);
            canvas.drawRect(rect.left - 10, rect.top - 10,
            		rect.left + 5 - 10, rect.top + cornerLength - 10, paint);
            canvas.drawRect(rect.right - cornerLength + 10, rect.top - 10,
            		rect.right + 10, rect.top + 5 - 10, paint);
            canvas.drawRect(rect.right - 5 + 10, rect.top - 10,
            		rect.right + 10, rect.top + cornerLength - 10, paint);
            canvas.drawRect(rect.left - 10, rect.bottom - 5 + 10,
            		rect.left + cornerLength - 10, rect.bottom + 10, paint);
            canvas.drawRect(rect.left - 10, rect.bottom - cornerLength + 10,
            		rect.left + 5 - 10, rect.bottom + 10, paint);
            canvas.drawRect(rect.right - cornerLength + 10, rect.bottom - 5 + 10,
            		rect.right + 10, rect.bottom + 10, paint);
            canvas.drawRect(rect.right - 5 + 10, rect.bottom - cornerLength + 10,
            		rect.right + 10, rect.bottom + 10, paint);
        	
        	// draw scan line
            // 上下移动扫描线
            scanLineY += 5;
            // Wraps the scan line back to the top once it reaches the bottom: with top 300 and
            // bottom 800 it resets after 100 frames.
            if (scanLineY >= rect.bottom) {
                scanLineY = rect.top;
            }
            paint.setColor(Color.GREEN);
            RectF scanRect = new RectF(rect.left + 5, scanLineY - 3,
            		rect.right - 5, scanLineY + 3);
            // The scanner bitmap is stretched into a 6 px tall band centred on scanLineY, inset 5
            // px from each side of the frame.
            canvas.drawBitmap(scannerBitmap, null, scanRect, null);
            
            // draw hint text
            paint.setColor(Color.WHITE);
            paint.setTextSize(16 * density);
            paint.setTypeface(Typeface.create("System", Typeface.BOLD));
            paint.setAntiAlias(true);
            String text = getResources().getString(R.string.scan_text);
            // Centred on the canvas width, 40 dp above the frame top.
            drawCenteredText(text, width / 2, rect.top - density * 40, paint, canvas);
            
            // draw points
            Collection<ResultPoint> currentPossible = possibleResults;
            Collection<ResultPoint> currentLast = lastResults;
            if (currentPossible.isEmpty()) {
                // With no new points, the previous batch is still drawn below but is dropped for
                // the next frame.
                lastResults = null;
            } else {
                // A fresh set collects points added after this swap, so they are kept apart from
                // the batch being drawn.
                possibleResults = new HashSet<ResultPoint>(5);
                lastResults = currentPossible;
                paint.setAlpha(0xFF);
                paint.setColor(pointColor);
                try {
                	for (ResultPoint point : currentPossible) {
                         canvas.drawCircle(rect.left + point.getX(), rect.top + point.getY(), 6.0f, paint);
                     }
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
            if (currentLast != null) {
                paint.setAlpha(0x7F);
                paint.setColor(pointColor);
                try {
                	for (ResultPoint point : currentLast) {
                         canvas.drawCircle(rect.left + point.getX(), rect.top + point.getY(), 3.0f, paint);
                     }
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
            // Request another update at the animation interval, repainting only the framing rect.
  	        postInvalidateDelayed(ANIMATION_DELAY, rect.left, rect.top, rect.right, rect.bottom);
		}
	}
	
	/**
	 * Milliseconds between scheduled repaints; at 5 px per frame the scan line moves at most about
	 * 500 px per second.
	 */
	static final int ANIMATION_DELAY = 10;
}
