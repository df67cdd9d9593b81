/*
 * A TextView whose constructors replace the default typeface with a font file loaded from the
 * app's assets, so each instance creates and applies its own Typeface.
 */
package com.draralor.view.customtext;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomFontTextView extends TextView {

    public CustomFontTextView(Context context) {
        super(context);
        initTypeface();
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTypeface();
    }

    private void initTypeface() {
        // Skipped when isInEditMode() is true, so the layout preview keeps the default typeface.
        if (!isInEditMode()) {
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(),
                    "moov_ring_sora.ttf");
            setTypeface(tf);
        }
    }
}
