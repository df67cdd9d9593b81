/*
 * Draws an on/off switch from three bitmaps, an on track, an off track and a thumb, that come from
 * styled attributes or from fallback resources. The thumb's x position, not the checked flag,
 * decides which track onDraw paints and which way a click flips: a thumbX of 3 is off, anything
 * larger is on. setChecked and the constructor place the thumb from the flag, and onClick toggles
 * it and tells the listener. The view always measures to the size of the on bitmap.
 */
package com.draralor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.draralor.phone.R;

public class CustomSwitchButton extends View implements View.OnClickListener {


    private boolean enabled = true;

    private Bitmap onBitmap;

    private Bitmap offBitmap;
    private Bitmap thumbBitmap;
    private Drawable onDrawable;
    private Drawable offDrawable;
    private Drawable thumbDrawable;

    private Paint paint;

    // 滑块X坐标
    private int thumbX;
    private int onX;

    private int thumbY;

    private OnSwitchListener listener;

    private boolean checked;

    public CustomSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Indexes 0 to 3 are read from the CustomSwitchButton styleable as the off, on and thumb
        // drawables and the initial checked state, with false when that is absent.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomSwitchButton);
        checked = ta.getBoolean(3, false);
        onDrawable = ta.getDrawable(1);
        offDrawable = ta.getDrawable(0);
        thumbDrawable = ta.getDrawable(2);
        // Custom images are used only when all three drawables are given; if any one is missing,
        // all three fallback resources are used.
        if (onDrawable != null && offDrawable != null && thumbDrawable != null) {
            onBitmap = toBitmap(onDrawable);
            offBitmap = toBitmap(offDrawable);
            thumbBitmap = toBitmap(thumbDrawable);
        } else {
            onBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_ratio_on);
            offBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_ratio_off);
            thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_ratio_2);
        }

        paint = new Paint();
        paint.setAntiAlias(true);
        onX = onBitmap.getWidth() - thumbBitmap.getWidth();
        if (checked) {
            // Checked puts the thumb 3 pixels in from the right edge; an on bitmap 100 wide with a
            // thumb 40 wide gives thumbX 57, and unchecked gives 3.
            thumbX = onBitmap.getWidth() - thumbBitmap.getWidth() - 3;
        } else {
            thumbX = 3;
        }
        setOnClickListener(this);
    }

    /**
     * Rasterises the drawable at its intrinsic size, using RGB_565 when it reports itself opaque
     * and ARGB_8888 otherwise, so transparency is kept.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public void setChecked(boolean checked){
        this.checked = checked;
        if(this.checked){
            thumbX = onBitmap.getWidth() - thumbBitmap.getWidth() - 3;
        }else{
            thumbX = 3 ;
        }
        // Centres the thumb vertically: a track 40 high and a thumb 30 high give thumbY 5.
        thumbY =(onBitmap.getHeight() - thumbBitmap.getHeight()) / 2;
        // postInvalidate lets setChecked be called off the UI thread; it does not notify the
        // listener.
        postInvalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public void onClick(View v) {
        // Turning on here puts the thumb flush with the right edge, with no 3-pixel inset, which
        // still counts as on because onDraw only tests thumbX > 3.
        if (thumbX == 3) {
            thumbX = onBitmap.getWidth() - thumbBitmap.getWidth();
            this.checked = true;
            if (listener != null) {
                listener.onSwitch(true);
            }
        } else {
            thumbX = 3;
            this.checked = false;
            if (listener != null) {
                listener.onSwitch(false);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (thumbX > 3) {
            canvas.drawBitmap(onBitmap, 0, 0, paint);
        } else {
            canvas.drawBitmap(offBitmap, 0, 0, paint);
        }

        canvas.drawBitmap(thumbBitmap, thumbX, thumbY, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores both measure specs, so layout parameters cannot stretch or shrink the switch.
        setMeasuredDimension(onBitmap.getWidth(), onBitmap.getHeight());
    }

    public void setOnSwitchOnOff(OnSwitchListener listener) {
        this.listener = listener;
    }

    public interface OnSwitchListener {
        void onSwitch(boolean state);
    }
}
