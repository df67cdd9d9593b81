/*
 * Provides a LoadSir loading screen whose image spins while it is shown: onAttach finds the image
 * and loads the rotation once, then starts it on every attach, and onDetach cancels it.
 */
package com.draralor.base.loading;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.draralor.phone.R;

public class LoadingAnimationCallback extends com.kingja.loadsir.callback.Callback {

    ImageView loadingImage;

    private Animation rotateAnimation;

    @Override
    protected int onCreateView() {
        return R.layout.layout_loading_contentview;
    }

    @Override
    protected boolean onReloadEvent(Context context, View view) {
        // Returning true consumes taps on this screen, so they do not start a reload.
        return true;
    }

    @Override
    public void onAttach(Context context, View view) {
        super.onAttach(context, view);
        // The image and the animation are looked up only on the first attach; later attaches reuse
        // the cached ones.
        if (loadingImage == null) {
            loadingImage = view.findViewById(R.id.loadingImage);
        }
        if (rotateAnimation == null) {
            rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_refresh);

        }
        // run the loading animation on the image
        loadingImage.setAnimation(rotateAnimation);
        rotateAnimation.start();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (rotateAnimation != null) {
            try {
                rotateAnimation.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }
}
