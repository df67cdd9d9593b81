/*
 * LoadSir callback whose page is inflated from the empty-page layout.
 */
package com.bravitec.frame.ui.widget.callback;

import com.draralor.R;
import com.kingja.loadsir.callback.Callback;

public class EmptyPage extends Callback {

    @Override
    protected int onCreateView() {
        return R.layout.view_empty_page;
    }

}
