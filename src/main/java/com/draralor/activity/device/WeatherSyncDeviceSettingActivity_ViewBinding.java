/*
 * Binds the two unit icons into the weather screen's fields and sends taps on the Celsius row, the
 * Fahrenheit row and the sync button to its doClick, each through a debouncing listener. A missing
 * or mistyped view makes the constructor fail. The three clickable views are held here because the
 * activity has no fields for them, and unbind must still remove their listeners.
 */
package com.draralor.activity.device;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.R;

public class WeatherSyncDeviceSettingActivity_ViewBinding implements Unbinder {
    private WeatherSyncDeviceSettingActivity target;
    private View viewLlC;

    private View viewLlF;

    private View viewSyncTv;

    public WeatherSyncDeviceSettingActivity_ViewBinding(final WeatherSyncDeviceSettingActivity target, View source) {
        this.target = target;

        // Only the icons become activity fields; the rows and the sync button are used just for
        // click routing.
        target.ivC = Utils.findRequiredViewAsType(source, R.id.ivC, "field 'ivC'", ImageView.class);
        target.ivF = Utils.findRequiredViewAsType(source, R.id.ivF, "field 'ivF'", ImageView.class);
        View view = Utils.findRequiredView(source, R.id.llC, "method 'doClick'");
        viewLlC = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.doClick(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.llF, "method 'doClick'");
        viewLlF = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.doClick(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.mSyncTv, "method 'doClick'");
        viewSyncTv = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.doClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        WeatherSyncDeviceSettingActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Nulled before anything else, so the guard above makes a second unbind throw rather than
        // touch cleared views.
        this.target = null;

        target.ivC = null;
        target.ivF = null;

        // Each stored view loses its listener, so later taps no longer reach the activity.
        viewLlC.setOnClickListener(null);
        viewLlC = null;
        viewLlF.setOnClickListener(null);
        viewLlF = null;
        viewSyncTv.setOnClickListener(null);
        viewSyncTv = null;
    }
}
