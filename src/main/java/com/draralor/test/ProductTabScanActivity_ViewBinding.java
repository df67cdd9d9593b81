package com.draralor.test;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.c.c_2;

import com.draralor.view.NestRecyclerview;

/**
 * Fills seven view fields of ProductTabScanActivity. No click handlers are bound, so unbind only
 * nulls fields.
 */
public class ProductTabScanActivity_ViewBinding implements Unbinder {
  private ProductTabScanActivity target;

  public ProductTabScanActivity_ViewBinding(ProductTabScanActivity target, View source) {
    this.target = target;

    target.mResultTv = c_2.d(source, R.id.result_tv, "field 'mResultTv'", TextView.class);
    target.mRv = c_2.d(source, R.id.rv_scan, "field 'mRv'", NestRecyclerview.class);
    target.mPrintCl = c_2.d(source, R.id.cl_print, "field 'mPrintCl'", ConstraintLayout.class);
    target.mMacTv = c_2.d(source, R.id.tv_mac, "field 'mMacTv'", TextView.class);
    target.mSnAndResutTv = c_2.d(source, R.id.tv_sn_and_result, "field 'mSnAndResutTv'", TextView.class);
    target.mQrCodeIv = c_2.d(source, R.id.iv_qrcode, "field 'mQrCodeIv'", ImageView.class);
    // The view with id et fills mVersionEt.
    target.mVersionEt = c_2.d(source, R.id.et, "field 'mVersionEt'", EditText.class);
  }

  @Override
  public void unbind() {
    ProductTabScanActivity target = this.target;
    // Unbinding works only once. A second call throws because target is already null.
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
