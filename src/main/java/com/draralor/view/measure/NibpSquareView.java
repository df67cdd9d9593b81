/*
 * Draws a blood pressure chart with systolic values on the vertical axis and diastolic values on
 * the horizontal axis. The chart is split into four nested coloured zones, and the current reading
 * is marked with a dot or a bitmap. Construction reads styled attributes into the thresholds,
 * sizes, colours and texts. onLayout then resizes the zone segments to fit the view, and onDraw
 * paints the zones, scale numbers and labels first and the indicator on top. Drawing uses one
 * shared Paint and a frame whose origin is the plot's lower-left corner, so upward positions are
 * negative y values.
 */
package com.draralor.view.measure;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.draralor.VitaPhoneApplication;
import com.draralor.phone.R;

public class NibpSquareView extends View {
	/**
	 * The defaults place the indicator inside zone 2 on both axes, because 110 lies in (90, 120]
	 * and 70 lies in (60, 80].
	 */
	private int systolic = 110;         //收缩压值 单位mmHg
	private int diastolic = 70;         //舒张压值 单位mmHg

	private float offsetX = 80;         //距离最左边的偏移
	private float offsetTop = 40;       //距离最上面的偏移
	private float offsetBottom = 80;    //距离最下边的偏移
	private float labelOffset = 40;     //顶部标题区域的高度
	private float offsetRight = 40;     //距离最右边的偏移

	/**
	 * Levels are expected to increase from 1 to 4, because each band's span divides that band's
	 * segment size when the indicator is placed (for example 120 − 90 = 30 mmHg for band 2).
	 */
	private int systolicLevel1 = 90;        //收缩压第一等级
	private int systolicLevel2 = 120;       //收缩压第二等级
	private int systolicLevel3 = 140;       //收缩压第三等级
	private int systolicLevel4 = 300;       //收缩压第四等级

	private int diastolicLevel1 = 60;        //舒张压第一等级
	private int diastolicLevel2 = 80;       //舒张压第二等级
	private int diastolicLevel3 = 90;       //舒张压第三等级
	private int diastolicLevel4 = 220;       //舒张压第四等级

	private boolean autoLayout = true;  //是否自动平分布局 否则根据每一项等级的高度和宽度决定画的大小

	/**
	 * initAttributes replaces these defaults with pixel sizes, and adjustSegments may rescale them
	 * on each layout, so at draw time they are whatever the last layout left.
	 */
	private float heightSegment1 = 80;     //最下 第一等级的高度
	private float heightSegment2 = 80;     //下 第二等级的高度
	private float heightSegment3 = 80;     //上 第三等级的高度
	private float heightSegment4 = 80;     //最上 第四等级的高度

	private float widthSegment1 = 80;    //最左 第一等级的宽度
	private float widthSegment2 = 180;    //左 第二等级宽度
	private float widthSegment3 = 80;     //右 第三等级的宽度
	private float widthSegment4 = 180;     //最右 第四等级的宽度

	private float scaleTextSize = 32;             //大小刻度文字大小
	private int scaleTextColor = Color.BLACK;  //大小刻度文字颜色
	private float levelTextSize = 32;             //等级刻度文字大小
	private int levelTextColor = Color.BLACK;  //等级刻度文字颜色
	private float titleTextSize = 32;             //标题文字大小
	private int titleTextColor = Color.BLACK;  //标题文字颜色
	private float unitTextSize = 32;             //单位文字大小
	private int unitTextColor = Color.BLACK;  //单位文字颜色
	private float labelTextSize = 14;             //标识文字大小
	private int labelColor = Color.WHITE;  //标识文字颜色

	/**
	 * These initializers run during construction and call VitaPhoneApplication.getInstance(), so
	 * the application instance must already exist when this view is created; initAttributes
	 * reassigns all of these texts afterwards.
	 */
	private String titleText = VitaPhoneApplication.getInstance().getString(R.string.priview_nibp_measuring);  //标题文字
	private String unitText = VitaPhoneApplication.getInstance().getString(R.string.priview_nibp_measuring);    //单位文字
	private String label1Text = VitaPhoneApplication.getInstance().getString(R.string.nibp_square_label_1);   //标识文字
	private String label2Text = VitaPhoneApplication.getInstance().getString(R.string.nibp_square_label_2);   //标识文字
	private String label3Text = VitaPhoneApplication.getInstance().getString(R.string.nibp_square_label_3);   //标识文字
	private String label4Text = VitaPhoneApplication.getInstance().getString(R.string.nibp_square_label_4);   //标识文字


	private Drawable indicatorDrawable = null; //指示器drawable
	private int indicatorWidth;                 //指示器drawable宽度


	private int zone1Color = 0xff427E5A;        //等级1背景颜色
	private int zone2Color = 0xff7DBC53;        //等级2背景颜色
	private int zone3Color = 0xffE6C72F;        //等级3背景颜色
	private int zone4Color = 0xffF48F47;        //等级4背景颜色


	private Paint paint;

	/**
	 * Decoded from a fixed drawable resource in initAttributes, and drawn by drawIndicator
	 * whenever indicatorDrawable is non-null.
	 */
	private Bitmap indicatorBitmap;

	/**
	 * Passes a null attribute set, so every value falls back to the default given in
	 * initAttributes.
	 */
	public NibpSquareView(Context context) {
		super(context);
		initAttributes(null, context);
	}

	/**
	 * Maps each pressure to a pixel offset by finding its band and interpolating linearly inside
	 * it: sum of lower segments + segment × (value − lower level) / (upper level − lower level).
	 * With default levels and segments of 2h, 2h, h, h, systolic 130 falls in band 3 and gives 2h
	 * + 2h + h × 10/20 = 4.5h. If either value is zero or less, or above level 4, the method
	 * returns without drawing.
	 */
	private void drawIndicator(Canvas canvas) {

		float heightY = 0; //指示器高度 - 代表收缩压
		float widthX = 0; //指示器宽度 -代表舒张压

		if (systolic <= systolicLevel1 && systolic > 0) {
			heightY = 0 + heightSegment1 / (systolicLevel1 - 0) * (systolic - 0);
		} else if (systolic <= systolicLevel2 && systolic > systolicLevel1) {
			heightY = heightSegment1 + heightSegment2 / (systolicLevel2 - systolicLevel1) * (systolic - systolicLevel1);
		} else if (systolic <= systolicLevel3 && systolic > systolicLevel2) {
			heightY = heightSegment1 + heightSegment2 + heightSegment3 / (systolicLevel3 - systolicLevel2) * (systolic - systolicLevel2);
		} else if (systolic <= systolicLevel4 && systolic > systolicLevel3) {
			heightY = heightSegment1 + heightSegment2 + heightSegment3 + heightSegment4 / (systolicLevel4 - systolicLevel3) * (systolic - systolicLevel3);
		} else {
			return;
		}

		if (diastolic <= diastolicLevel1 && diastolic > 0) {
			widthX = 0 + widthSegment1 / (diastolicLevel1 - 0) * (diastolic - 0);
		} else if (diastolic <= diastolicLevel2 && diastolic > diastolicLevel1) {
			widthX = widthSegment1 + widthSegment2 / (diastolicLevel2 - diastolicLevel1) * (diastolic - diastolicLevel1);
		} else if (diastolic <= diastolicLevel3 && diastolic > diastolicLevel2) {
			widthX = widthSegment1 + widthSegment2 + widthSegment3 / (diastolicLevel3 - diastolicLevel2) * (diastolic - diastolicLevel2);
		} else if (diastolic <= diastolicLevel4 && diastolic > diastolicLevel3) {
			widthX = widthSegment1 + widthSegment2 + widthSegment3 + widthSegment4 / (diastolicLevel4 - diastolicLevel3) * (diastolic - diastolicLevel3);
		} else {
			return;
		}

		// Uses the same translation as drawScale, so widthX and -heightY address the plot's
		// lower-left origin; save and restore keep the translation from affecting later drawing.
		canvas.save();
		canvas.translate(offsetX, getHeight() - offsetBottom);
		paint.setColor(Color.WHITE);
		if (indicatorDrawable == null) {
			// Without a drawable, a white circle of radius 10 px is centred on the reading.
			canvas.drawCircle(widthX, -heightY, 10, paint);
		} else {
			// The bitmap's left edge sits at the reading's x, and the bitmap is lifted by half its
			// height so it is vertically centred on the reading.
			float dy = indicatorBitmap.getHeight() / 2f;
			canvas.drawBitmap(indicatorBitmap, widthX, -heightY - dy, null);
		}
		canvas.restore();
	}

	/**
	 * Centres the text horizontally on x and moves the baseline down by a quarter of the font
	 * height so the glyphs sit roughly level with y; it leaves the shared paint set to centre
	 * alignment.
	 */
	private static void drawCenteredText(String text, float x, float y, Canvas canvas, Paint mPaint) {
		mPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(text, x, y + getTextHeight(mPaint) / 4, mPaint);
	}

	/**
	 * Applies the same vertical adjustment as drawCenteredText, but the text starts at x.
	 */
	private static void drawLeftText(String text, float x, float y, Canvas canvas, Paint mPaint) {
		float tx = x;
		mPaint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(text, tx, y + getTextHeight(mPaint) / 4, mPaint);
	}

	/**
	 * Draws the zones, systolic numbers left of the plot, diastolic numbers under it, title, unit,
	 * zone labels and finally the two axis lines. mh1..mh4 and mw1..mw4 are cumulative segment
	 * sums, which are the top and right edges of each zone.
	 */
	private void drawScale(Canvas canvas) {
		int height = getHeight(); //画布高度
		int width = getWidth();   //画布宽度

		canvas.save();
		canvas.translate(offsetX, height - offsetBottom);

		float mh1 = heightSegment1;
		float mh2 = heightSegment2 + mh1;
		float mh3 = heightSegment3 + heightSegment2 + mh1;
		float mh4 = heightSegment4 + heightSegment3 + heightSegment2 + mh1;

		float mw1 = widthSegment1;
		float mw2 = widthSegment2 + widthSegment1;
		float mw3 = widthSegment3 + widthSegment2 + widthSegment1;
		float mw4 = widthSegment4 + widthSegment3 + widthSegment2 + widthSegment1;

		// Zones are drawn from largest to smallest, all anchored at the origin, so each smaller
		// rectangle covers the lower-left part of the previous one and leaves an L-shaped band of
		// the larger colour; drawing them in the opposite order would hide zones 2 to 4.
		paint.setStyle(Paint.Style.FILL);
		//画第四等级背景
		paint.setColor(zone4Color);
		canvas.drawRect(0, -mh4, mw4, 0, paint);

		//画第三等级背景
		paint.setColor(zone3Color);
		canvas.drawRect(0, -mh3, mw3, 0, paint);

		//画第二等级背景
		paint.setColor(zone2Color);
		canvas.drawRect(0, -mh2, mw2, 0, paint);

		//画第一等级背景
		paint.setColor(zone1Color);
		canvas.drawRect(0, -mh1, mw1, 0, paint);


		paint.setTextSize(scaleTextSize);
		paint.setColor(scaleTextColor);

		//画大小刻度数字
		drawCenteredText("0", -offsetX / 2, 0, canvas, paint);
		// Systolic numbers are centred in the left margin at x = -offsetX / 2, each at the top
		// edge of its zone, while "0" sits on the horizontal axis.
		drawCenteredText(systolicLevel1 + "", -offsetX / 2, -mh1, canvas, paint);
		drawCenteredText(systolicLevel2 + "", -offsetX / 2, -mh2, canvas, paint);
		drawCenteredText(systolicLevel3 + "", -offsetX / 2, -mh3, canvas, paint);
		drawCenteredText(systolicLevel4 + "", -offsetX / 2, -mh4, canvas, paint);

		paint.setTextSize(levelTextSize);
		paint.setColor(levelTextColor);

		// This height is measured at the level text size and also places the unit row below. The
		// diastolic numbers sit at the right edge of each zone, half of this height below the
		// axis.
		int ascent = getTextHeight(paint);

		//画等级刻度数字
		drawCenteredText(diastolicLevel1 + "", mw1, ascent / 2f, canvas, paint);
		drawCenteredText(diastolicLevel2 + "", mw2, ascent / 2f, canvas, paint);
		drawCenteredText(diastolicLevel3 + "", mw3, ascent / 2f, canvas, paint);
		drawCenteredText(diastolicLevel4 + "", mw4, ascent / 2f, canvas, paint);


		// The title starts 2 px right of the vertical axis and half of labelOffset above the top
		// of zone 4.
		paint.setTextSize(titleTextSize);
		paint.setColor(titleTextColor);
		//画title
		drawLeftText(titleText, 2, -mh4 - labelOffset / 2, canvas, paint);

		// The unit is centred under the right edge of zone 2, one and a half level-text heights
		// below the axis, so its position follows levelTextSize rather than unitTextSize.
		paint.setTextSize(unitTextSize);
		paint.setColor(unitTextColor);
		//画unit
		drawCenteredText(unitText, mw2, ascent * 3 / 2, canvas, paint);


		paint.setColor(labelColor);
		paint.setTextSize(labelTextSize);
		// Labels are left-aligned at half the width of zone 1 minus half a label height. Each y is
		// the middle of its own height segment; for example, the second label's expression reduces
		// to -(heightSegment1 + heightSegment2 / 2).
		int labelAscent = getTextHeight(paint);

		float my = 0;

		my = -heightSegment1 / 2;
		drawLeftText(label1Text, widthSegment1 / 2 - labelAscent / 2f, my, canvas, paint);

		my = -(heightSegment1 + (heightSegment1 + heightSegment2 - heightSegment1) / 2);
		drawLeftText(label2Text, widthSegment1 / 2 - labelAscent / 2f, my, canvas, paint);

		my = -(heightSegment1 + heightSegment2 + (heightSegment1 + heightSegment2 + heightSegment3 - heightSegment1 - heightSegment2) / 2);
		drawLeftText(label3Text, widthSegment1 / 2 - labelAscent / 2f, my, canvas, paint);

		my = -(heightSegment1 + heightSegment2 + heightSegment3 + (heightSegment1 + heightSegment2 + heightSegment3 + heightSegment4 - heightSegment1 - heightSegment2 - heightSegment3) / 2);
		drawLeftText(label4Text, widthSegment1 / 2 - labelAscent / 2f, my, canvas, paint);
		// Restoring before the axes means they are drawn in view coordinates: the vertical axis
		// runs from offsetTop down to the baseline, and the horizontal axis runs from offsetX to
		// the full view width.
		canvas.restore();

		paint.setColor(0xCC4E525E);
		paint.setStrokeWidth(2);

		canvas.drawLine(offsetX, offsetTop, offsetX, height - offsetBottom, paint);
		canvas.drawLine(offsetX, height - offsetBottom, width, height - offsetBottom, paint);

	}

	/**
	 * Converts dp to pixels by multiplying by the default display's density and truncating; at
	 * density 2.75, 24 dp gives 66 px.
	 */
	public static int dpToPx(Context context, int dp) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics dm = new DisplayMetrics();

		wm.getDefaultDisplay().getMetrics(dm);

		int px = (int) (dp * dm.density);

		return px;
	}


	/**
	 * Returns the full line height from the font's top to bottom extents, rounded up; the result
	 * depends on the paint's current text size, so callers set the size first.
	 */
	private static int getTextHeight(Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		return (int) Math.ceil(fm.bottom - fm.top);
	}

	/**
	 * Reads every styled attribute with dp defaults converted to pixels, and recycles the
	 * TypedArray only after the last read. Missing or empty texts fall back to string resources.
	 * The shared Paint and the indicator bitmap are created here, so both constructors must call
	 * this before any draw.
	 */
	private void initAttributes(AttributeSet attrs, Context context) {
		TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.NibpSquareView);
		offsetX = ta.getDimension(R.styleable.NibpSquareView_offset_x, dpToPx(getContext(), 24));
		offsetTop = ta.getDimension(R.styleable.NibpSquareView_offset_top, dpToPx(getContext(), 0));
		offsetBottom = ta.getDimension(R.styleable.NibpSquareView_offset_bottom, dpToPx(getContext(), 30));
		labelOffset = ta.getDimension(R.styleable.NibpSquareView_offset_label, dpToPx(getContext(), 20));
		offsetRight = ta.getDimension(R.styleable.NibpSquareView_offset_right, dpToPx(getContext(), 10));

		systolicLevel1 = ta.getInt(R.styleable.NibpSquareView_systolic_level1, 90);
		systolicLevel2 = ta.getInt(R.styleable.NibpSquareView_systolic_level2, 120);
		systolicLevel3 = ta.getInt(R.styleable.NibpSquareView_systolic_level3, 140);
		systolicLevel4 = ta.getInt(R.styleable.NibpSquareView_systolic_level4, 300);

		diastolicLevel1 = ta.getInt(R.styleable.NibpSquareView_diastolic_level1, 60);
		diastolicLevel2 = ta.getInt(R.styleable.NibpSquareView_diastolic_level2, 80);
		diastolicLevel3 = ta.getInt(R.styleable.NibpSquareView_diastolic_level3, 90);
		diastolicLevel4 = ta.getInt(R.styleable.NibpSquareView_diastolic_level4, 220);

		heightSegment1 = ta.getDimension(R.styleable.NibpSquareView_height_segment1, dpToPx(getContext(), 80));
		heightSegment2 = ta.getDimension(R.styleable.NibpSquareView_height_segment2, dpToPx(getContext(), 80));
		heightSegment3 = ta.getDimension(R.styleable.NibpSquareView_height_segment3, dpToPx(getContext(), 80));
		heightSegment4 = ta.getDimension(R.styleable.NibpSquareView_height_segment4, dpToPx(getContext(), 80));
		widthSegment1 = ta.getDimension(R.styleable.NibpSquareView_width_segment1, dpToPx(getContext(), 80));
		widthSegment2 = ta.getDimension(R.styleable.NibpSquareView_width_segment2, dpToPx(getContext(), 180));
		widthSegment3 = ta.getDimension(R.styleable.NibpSquareView_width_segment3, dpToPx(getContext(), 80));
		widthSegment4 = ta.getDimension(R.styleable.NibpSquareView_width_segment4, dpToPx(getContext(), 180));

		// When false, adjustSegments keeps the configured segment sizes as long as they fit.
		autoLayout = ta.getBoolean(R.styleable.NibpSquareView_auto_layout, true);

		zone1Color = ta.getColor(R.styleable.NibpSquareView_zone_1_color, 0xff427E5A);
		zone2Color = ta.getColor(R.styleable.NibpSquareView_zone_2_color, 0xff7DBC53);
		zone3Color = ta.getColor(R.styleable.NibpSquareView_zone_3_color, 0xffE6C72F);
		zone4Color = ta.getColor(R.styleable.NibpSquareView_zone_4_color, 0xffF48F47);

		scaleTextSize = ta.getDimension(R.styleable.NibpSquareView_scale_text_size, dpToPx(getContext(), 10));
		scaleTextColor = ta.getColor(R.styleable.NibpSquareView_scale_text_color, 0xb2000000);
		levelTextSize = ta.getDimension(R.styleable.NibpSquareView_level_text_size, dpToPx(getContext(), 10));
		levelTextColor = ta.getColor(R.styleable.NibpSquareView_level_text_color, 0xb2000000);
		titleTextSize = ta.getDimension(R.styleable.NibpSquareView_title_text_size, dpToPx(getContext(), 10));
		titleTextColor = ta.getColor(R.styleable.NibpSquareView_title_text_color, 0xb2000000);
		unitTextSize = ta.getDimension(R.styleable.NibpSquareView_unit_text_size, dpToPx(getContext(), 10));
		unitTextColor = ta.getColor(R.styleable.NibpSquareView_unit_text_color, 0xb2000000);
		labelTextSize = ta.getDimension(R.styleable.NibpSquareView_label_text_size, dpToPx(getContext(), 10));

		labelColor = ta.getColor(R.styleable.NibpSquareView_label_text_color, Color.WHITE);

		titleText = ta.getString(R.styleable.NibpSquareView_title_text);
		if (titleText == null || titleText.equals("")) {
			titleText = VitaPhoneApplication.getInstance().getString(R.string.priview_nibp_measuring);
		}
		unitText = ta.getString(R.styleable.NibpSquareView_unit_text);
		if (unitText == null || unitText.equals("")) {
			unitText = VitaPhoneApplication.getInstance().getString(R.string.priview_nibp_measuring);
		}

		label1Text = ta.getString(R.styleable.NibpSquareView_label1_text);
		if (label1Text == null || label1Text.equals("")) {
			label1Text = VitaPhoneApplication.getInstance().getString(R.string.nibp_square_label_1);
		}
		label2Text = ta.getString(R.styleable.NibpSquareView_label2_text);
		if (label2Text == null || label2Text.equals("")) {
			label2Text = VitaPhoneApplication.getInstance().getString(R.string.nibp_square_label_2);
		}

		label3Text = ta.getString(R.styleable.NibpSquareView_label3_text);
		if (label3Text == null || label3Text.equals("")) {
			label3Text = VitaPhoneApplication.getInstance().getString(R.string.nibp_square_label_3);
		}

		label4Text = ta.getString(R.styleable.NibpSquareView_label4_text);
		if (label4Text == null || label4Text.equals("")) {
			label4Text = VitaPhoneApplication.getInstance().getString(R.string.nibp_square_label_4);
		}
		// At draw time, only whether this drawable exists is used, to choose the bitmap over the
		// plain circle.
		Drawable drawable = ta.getDrawable(R.styleable.NibpSquareView_indicator_icon);
		indicatorDrawable = drawable;
		if (indicatorDrawable != null) {
			indicatorWidth = indicatorDrawable.getIntrinsicWidth();
		}
		ta.recycle();

		paint = new Paint();
		paint.setAntiAlias(true);

		indicatorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_lollipop);
	}


	/**
	 * 根据控件尺寸调整各等级区域的高度和宽度
	 */
	private void adjustSegments() {
		// Runs after layout, so getHeight and getWidth hold the view's size. In auto mode the
		// usable height (view height minus top, bottom and label offsets) is split in sixths as
		// 2:2:1:1, so 600 px usable gives 200, 200, 100 and 100 px. Widths are split the same way
		// from the width minus the left and right offsets.
		if (autoLayout) {
			float h = (getHeight() - offsetTop - offsetBottom - labelOffset) / 6;
			heightSegment1 = h * 2;
			heightSegment2 = h * 2;
			heightSegment3 = h;
			heightSegment4 = h;
			float w = (getWidth() - offsetX - offsetRight) / 6;
			widthSegment1 = w * 2;
			widthSegment2 = w * 2;
			widthSegment3 = w;
			widthSegment4 = w;

		} else {

			// Configured sizes are kept unless the sum of the height segments exceeds the usable
			// height or the usable width; then both axes switch to the 2:2:1:1 split. Because the
			// fields are overwritten, a later layout compares the already rescaled values.
			float h = getHeight() - offsetTop - offsetBottom - labelOffset;
			float m1 = heightSegment1;
			float m2 = heightSegment2;
			float m3 = heightSegment3;
			float m4 = heightSegment4;
			float w = getWidth() - offsetX - offsetRight;
			if (m1 + m2 + m3 + m4 > h || m1 + m2 + m3 + m4 > w) {
				h = h / 6;
				heightSegment1 = h * 2;
				heightSegment2 = h * 2;
				heightSegment3 = h;
				heightSegment4 = h;
				w = w / 6;
				widthSegment1 = w * 2;
				widthSegment2 = w * 2;
				widthSegment3 = w;
				widthSegment4 = w;
			}
		}
	}

	/**
	 * 设置数值
	 *
	 * @param systolic  收缩压
	 * @param diastolic 舒张压
	 */
	public void setPressure(int systolic, int diastolic) {
		// Values are stored as given; a reading outside (0, level 4] on either axis leaves the
		// chart drawn without a marker.
		this.systolic = systolic;
		this.diastolic = diastolic;
		// invalidate must be called on the UI thread; the next onDraw repaints the whole chart.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The scale is drawn before the indicator so the marker is painted over the zones.
		drawScale(canvas);
		drawIndicator(canvas);
		super.onDraw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Segments depend on the view's final size, so they are recomputed on every layout before
		// the next draw.
		adjustSegments();
	}

	/**
	 * Used when the view is inflated from XML, so the layout's attributes reach initAttributes.
	 */
	public NibpSquareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(attrs, context);
	}
}
