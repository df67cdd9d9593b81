/*
 * Draws a grid background with an optional stepped pulse mark on it. onMeasure stores the spec
 * sizes, and onDraw uses them to draw a fine dashed grid, a coarser solid grid and, while drawing
 * is enabled, a pulse whose height is one coarse cell times the current scale. Grid spacing comes
 * from measuredHeight divided by maxData, so setMaxData changes the cell size. setScale and
 * setDrawEnabled use postInvalidate, so they can be called off the UI thread.
 */
package com.draralor.view.measure;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.draralor.utils.CSLOG;

public class WaveBgView extends View {
	/**
	 * Log tag
	 */
	public static final String TAG = WaveBgView.class.getSimpleName();
	private Paint	   dashedPaint;
	private Paint	   solidPaint;
	private Context    context;
	private int        measuredWidth;
	private int        measuredHeight;
	private int        maxData        = 0x1000;
	private int        minData        = 0;
	private boolean    drawEnabled;
	private int        centerOffset   = 0;
	/**
	 * Written by setScale and read while drawing; volatile makes a write from another thread
	 * visible to the drawing thread.
	 */
	private volatile float scale = 1.0f;
	private OnWaveWidthAndHeightListener waveListener;

	public WaveBgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initPaints();
	}

	//按缩放比例计算Y方向的长度
	private float scaleY(float mh) {
		float result = 0;
		// Logs on every call, which happens once for each draw of the pulse.
		CSLOG.i(TAG,"calScaleY scale = " + scale);
		result = mh * scale;
		return result;
	}

	/**
	 * Draw dash line
	 */
	private void drawDashedGrid(Canvas canvas) {
		// A fine cell spans 80 data units in pixels, so a height of 1024 with maxData 4096 gives
		// 20 px. Lines continue while the index is below size / gap, so a partial last cell still
		// gets its line.
		float progressX = measuredWidth;
		float mGap      = measuredHeight * 1.0f / maxData * 80;
		int j = 0, h = 0;
		while (j < progressX / mGap) {
			drawDashedLine(canvas, 0f + mGap * j, 0, 0 + mGap * j, measuredHeight);
			j = j + 1;
		}


		while (h < measuredHeight / mGap) {
			drawDashedLine(canvas, 0, 0f + mGap * h, measuredWidth, 0f + mGap * h);
			h = h + 1;
		}

	}

	private float passThrough(float mh) {
		return mh;
	}

	//画UV波
	private void drawWaveLines(Canvas canvas) {

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(4.0F);
		paint.setColor(Color.BLACK);
		float mh = measuredHeight; //画布高度
		// A coarse cell spans 400 data units, which is five fine cells. baseY is the grid line at
		// or just above mid-height: a height of 1000 with maxData 4096 gives a gap of about 97.7
		// px, 10.24 cells, y = 5 and baseY ≈ 488 px.
		float mGap = mh * 1.0f / maxData * 400; //大格子的高度
		int one_3 = (int) (mGap / 3);  //大格子的三分之一
		int one_5 = (int) (mGap / 5);   //大格子的五分之一
		int y = (int) ((mh / mGap) / 2); //画布中间位置的大格子数
		float baseY = mGap * y; //UV波基线的坐标高度
		//画UV波的第一段
		float y1 = passThrough(baseY) + -10;
		float x1 = one_3 + one_5;

		canvas.drawLine(x1 - one_3, y1, x1, passThrough(baseY) + -10, paint);
		//换第二个点直线
		float y0 = baseY - scaleY(mGap);
		float y2 = passThrough(y0) + -10;
		float y3 = passThrough(baseY) + -10;
		float x2 = x1;
		canvas.drawLine(x2, y2, x1, y3, paint);
		//这个转换成第三个点
		float y4 = passThrough(y0) + -10;
		float x4 = one_3 * 2 + one_5;
		canvas.drawLine(x2, y4, x4, passThrough(y0) + -10, paint);
		//换第四个点直线
		float y5 = passThrough(y0) + -10;
		float x5 = x4;
		float y6 = passThrough(baseY) + -10;
		canvas.drawLine(x5, y5, x4, y6, paint);
		//这个转换成第五个点
		canvas.drawLine(x5, passThrough(baseY) + -10, one_5 + one_3 * 3, passThrough(baseY) + -10, paint);


	}


	private void drawGrid(Canvas canvas) {
		float mh = measuredHeight; //画布高度
		float progressX = measuredWidth;
		// Uses the same loops as drawDashedGrid with the coarse gap and the solid paint, and is
		// drawn after the dashed grid so it lies on top.
		float mGap = mh * 1.0f / maxData * 400; //大格子的高度
		int j = 0, h = 0;
		while (j < progressX / mGap) {
			canvas.drawLine(0f + mGap * j, 0, 0f + mGap * j, measuredHeight, solidPaint);
			j = j + 1;
		}


		while (h < measuredHeight / mGap) {
			canvas.drawLine(0, 0f + mGap * h, measuredWidth, 0f + mGap * h, solidPaint);
			h = h + 1;
		}
	}

	/**
	 * 画虚线
	 */
	private void drawDashedLine(Canvas canvas, float sX, float sY, float eX, float eY) {

		Path path = new Path();
		path.moveTo(sX, sY);

		path.lineTo(eX, eY);
		// The dash pattern is 2 px on and 2 px off with phase 1; the effect is rebuilt for each
		// line on the shared dashed paint.
		DashPathEffect effects = new DashPathEffect(new float[]{2, 2}, 1);
		dashedPaint.setPathEffect(effects);
		canvas.drawPath(path, dashedPaint);
	}

	private void initPaints() {
		dashedPaint = new Paint();
		dashedPaint.setStyle(Paint.Style.STROKE);
		dashedPaint.setColor(0xFFFF0066);
		solidPaint = new Paint();
		solidPaint.setAntiAlias(true);
		solidPaint.setColor(0xFFFF0066);
		// Computed once from the default limits; setMaxData and setMinData do not update it.
		centerOffset = (maxData - minData) / 2;
		drawEnabled = true;
	}

	public int getmHeight() {
		return measuredHeight;
	}


	public int getmWidth() {
		return measuredWidth;
	}

	public void setDrawEnabled(boolean enable) {
		drawEnabled = enable;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//画虚线
		drawDashedGrid(canvas);
		//画方格子
		drawGrid(canvas);
		if (drawEnabled)
			//画UV波
			drawWaveLines(canvas);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// The spec sizes are used as given whatever the mode, and are cached for the draw methods
		// and the getters.
		measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec);

		setMeasuredDimension(measuredWidth, measuredHeight);


	}

	/**
	 * Set up max data
	 *
	 * @param maxData 1.max data
	 */
	public void setMaxData(int maxData) {
		// Takes effect on the next draw, because no redraw is requested here.
		this.maxData = maxData;
	}

	/**
	 * Set up min data
	 *
	 * @param minData 1.min data
	 */
	public void setMinData(int minData) {
		this.minData = minData;
	}

	public void setOnWaveWidthAndHeight(OnWaveWidthAndHeightListener listener) {
		waveListener = listener;
	}

	public interface OnWaveWidthAndHeightListener {
	}


	public void setScale(float s) {
		scale = s;
		//刷新View
		postInvalidate();
	}

}
