/*
 * Looks up seven views of the scan activity's layout by id and stores each in the matching field,
 * checking its type. No click handlers are attached. unbind clears those fields and drops the
 * activity reference, and a second call throws IllegalStateException.
 */
package com.draralor.test;

import com.draralor.R;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draralor.view.NestRecyclerview;

public class ProductTabScanActivity_ViewBinding implements Unbinder {
  private ProductTabScanActivity target;

  public ProductTabScanActivity_ViewBinding(ProductTabScanActivity target, View source) {
    this.target = target;

    // Each lookup fails when the id is absent or the view is not of the expected class, so the
    // layout must contain all seven.
    target.mResultTv = Utils.findRequiredViewAsType(source, R.id.result_tv, "field 'mResultTv'", TextView.class);
    target.mRv = Utils.findRequiredViewAsType(source, R.id.rv_scan, "field 'mRv'", NestRecyclerview.class);
    target.mPrintCl = Utils.findRequiredViewAsType(source, R.id.cl_print, "field 'mPrintCl'", ConstraintLayout.class);
    target.mMacTv = Utils.findRequiredViewAsType(source, R.id.tv_mac, "field 'mMacTv'", TextView.class);
    target.mSnAndResutTv = Utils.findRequiredViewAsType(source, R.id.tv_sn_and_result, "field 'mSnAndResutTv'", TextView.class);
    target.mQrCodeIv = Utils.findRequiredViewAsType(source, R.id.iv_qrcode, "field 'mQrCodeIv'", ImageView.class);
    target.mVersionEt = Utils.findRequiredViewAsType(source, R.id.et, "field 'mVersionEt'", EditText.class);
  }

  @Override
  public void unbind() {
    ProductTabScanActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mResultTv = null;
    target.mRv = null;
    target.mPrintCl = null;
    target.mMacTv = null;
    target.mSnAndResutTv = null;
    target.mQrCodeIv = null;
    target.mVersionEt = null;
  }
}
