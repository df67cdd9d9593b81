/*
 * LoadSir callback for the loading page, which spins the image with id iv_loading while the page
 * is attached. The image and animation are looked up once and reused. onAttach starts the
 * animation and onDetach cancels it.
 */
package com.bravitec.frame.ui.widget.callback;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.draralor.R;
import com.kingja.loadsir.callback.Callback;

public class LoadingPage extends Callback {

    @Override
    protected int onCreateView() {
        return R.layout.view_loading_page;
    }

    ImageView loadingImage;
    private Animation loadingAnimation;

    /**
     * Returns true for every reload event, with no other handling here.
     */
    @Override
    protected boolean onReloadEvent(Context context, View view) {
        return true;
    }


    @Override
    public void onAttach(Context context, View view) {
        super.onAttach(context, view);
        // The lookups are cached, so a later attach reuses the first view's image and the first
        // loaded animation.
        if (loadingImage == null) {
            loadingImage = (ImageView)view.findViewById(R.id.iv_loading);
        }

        if (loadingAnimation == null) {
            loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.loading);
        }

        loadingImage.setAnimation(loadingAnimation);

        loadingAnimation.start();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Any exception from cancel is printed and swallowed, so detaching never throws.
        if (loadingAnimation != null) {
            try {
                loadingAnimation.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
