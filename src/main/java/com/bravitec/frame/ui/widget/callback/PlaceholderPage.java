/*
 * LoadSir callback for a placeholder page inflated from its layout; it returns true for every
 * reload event.
 */
package com.bravitec.frame.ui.widget.callback;

import android.content.Context;
import android.view.View;

import com.draralor.R;
import com.kingja.loadsir.callback.Callback;

public class PlaceholderPage extends Callback {

    @Override
    protected int onCreateView() {
        return R.layout.view_placeholder_page;
    }


    @Override
    protected boolean onReloadEvent(Context context, View view) {
        return true;
    }

}
