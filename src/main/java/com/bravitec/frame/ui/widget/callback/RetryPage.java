/*
 * LoadSir callback for the retry page. On each attach it sets the page text to a request-failed
 * message or a network-disconnected message, depending on NetworkUtils.
 */
package com.bravitec.frame.ui.widget.callback;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.draralor.R;
import com.kingja.loadsir.callback.Callback;

import app.util.NetworkUtils;

public class RetryPage extends Callback {
    @Override
    protected int onCreateView() {
        return R.layout.view_retry_page;
    }

    @Override
    public void onAttach(Context context, View view) {
        super.onAttach(context, view);
        // The check runs on each attach, so the message follows the connection state at the moment
        // the page is shown.
        if (NetworkUtils.isNetworkConnected()) {
            ((TextView)view.findViewById(R.id.tv_page_empty)).setText(R.string.public_request_fail_retry);
        } else {
            ((TextView)view.findViewById(R.id.tv_page_empty)).setText(R.string.public_network_disconnect_retry);
        }
    }
}
