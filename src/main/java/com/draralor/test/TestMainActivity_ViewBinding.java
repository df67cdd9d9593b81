/*
 * Connects TestMainActivity to its layout. The constructor stores the text view and edit text into
 * the activity's fields and gives four buttons click listeners that all forward to target.doClick.
 * unbind undoes this in the same order: it clears the fields, detaches each listener and drops the
 * saved button references.
 */
package com.draralor.test;

import com.draralor.R;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TestMainActivity_ViewBinding implements Unbinder {
    private TestMainActivity target;

    private View openButton;

    private View blueConnectButton;

    private View hexButton;

    private View sendButton;

    public TestMainActivity_ViewBinding(final TestMainActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws when the id is missing from source or the view is not of
        // the given class, so a layout mismatch surfaces at bind time.
        target.mTv = Utils.findRequiredViewAsType(source, R.id.id_serial_test_show, "field 'mTv'", TextView.class);
        target.mSendDataEt = Utils.findRequiredViewAsType(source, R.id.id_serial_test_et, "field 'mSendDataEt'", EditText.class);
        view = Utils.findRequiredView(source, R.id.id_serial_test_open_btn, "method 'doClick'");
        // Each button is kept in a field so that unbind can later remove its listener.
        openButton = view;
        // ButterKnife's debouncing listener ignores rapid repeat clicks before forwarding to
        // doClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.doClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.id_to_blue_connect, "method 'doClick'");
        blueConnectButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.doClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.id_serial_test_btn_hex, "method 'doClick'");
        hexButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.doClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.id_serial_test_btn, "method 'doClick'");
        sendButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.doClick(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        TestMainActivity target = this.target;
        // Clearing target first makes a second unbind throw instead of detaching listeners twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTv = null;
        target.mSendDataEt = null;

        openButton.setOnClickListener(null);
        openButton = null;
        blueConnectButton.setOnClickListener(null);
        blueConnectButton = null;
        hexButton.setOnClickListener(null);
        hexButton = null;
        sendButton.setOnClickListener(null);
        sendButton = null;
    }
}
