/*
 * Binds the activity's two status labels and routes clicks from the QQ, WeChat and back views to
 * its doClick method. The click views are kept in fields so that unbind can detach their listeners
 * and drop every reference to the activity.
 */
package com.draralor.activity.user.third;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.R;

public class RelatedThirdAccountActivity_ViewBinding implements Unbinder {

    private RelatedThirdAccountActivity target;

    private View qqButton;

    private View wechatButton;

    private View backButton;

    /**
     * The views are looked up with the required-view helpers, which fail at bind time if any of
     * the five ids is missing from the layout or has the wrong type.
     */
    public RelatedThirdAccountActivity_ViewBinding(RelatedThirdAccountActivity target, View source) {

        this.target = target;
        target.tvWechatStatus = Utils.findRequiredViewAsType(source, R.id.tv_wechat_status, "field 'tvWechatStatus'", TextView.class);

        target.tvQQStatus = Utils.findRequiredViewAsType(source, R.id.tv_qq_status, "field 'tvQQStatus'", TextView.class);

        View view = Utils.findRequiredView(source, R.id.img_qq, "method 'doClick'");
        this.qqButton = view;

        // Each listener is a debouncing listener, which is meant to stop rapid repeat taps from
        // calling doClick again while one is being handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.doClick(p0);
            }
        });

        View view2 = Utils.findRequiredView(source, R.id.img_wechat, "method 'doClick'");
        this.wechatButton = view2;

        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.doClick(p0);
            }
        });

        View view3 = Utils.findRequiredView(source, R.id.ibtn_back, "method 'doClick'");
        this.backButton = view3;

        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.doClick(p0);
            }
        });

    }

    /**
     * A second unbind throws, because target is cleared on the first call. The labels are nulled
     * on the activity and each click view loses its listener before its field is cleared.
     */
    @Override
    public void unbind() {

        RelatedThirdAccountActivity activity = this.target;
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        activity.tvWechatStatus = null;
        activity.tvQQStatus = null;

        this.qqButton.setOnClickListener((View.OnClickListener) null);

        this.qqButton = null;
        this.wechatButton.setOnClickListener((View.OnClickListener) null);

        this.wechatButton = null;
        this.backButton.setOnClickListener((View.OnClickListener) null);

        this.backButton = null;

    }
}
