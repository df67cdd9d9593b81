/*
 * Shows a fixed drawable, rotated 90 degrees, in a ZoomImageView under a title bar. onCreate sets
 * the title and the layout, then finds the view and passes it to GlideUtil in the same call.
 */
package com.draralor.activity.common;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.draralor.R;
import com.draralor.base.BaseTitleActivity;
import com.draralor.utils.photo.GlideUtil;
import com.draralor.view.photo.ZoomImageView;

@SuppressLint("ResourceAsColor")
public class ZoomImageActivity extends BaseTitleActivity {

    ZoomImageView ziv;

    private void initTitle() {
        setTitle(getString(R.string.scale_str));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle();
        setContentView(R.layout.activity_test);


        GlideUtil.showPhotoByRotate(this, R.mipmap.icon_firm_banner, ziv = (ZoomImageView) findViewById(R.id.iv), false, 90f);
    }
}
