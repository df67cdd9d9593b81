/*
 * Binds the search field and list of SelectCountryAreaActivity from the root view, and clears both
 * on unbind.
 */
package com.draralor.activity.user.login;

import com.draralor.R;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SelectCountryAreaActivity_ViewBinding implements Unbinder {
  private SelectCountryAreaActivity target;

  public SelectCountryAreaActivity_ViewBinding(SelectCountryAreaActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type, and its
    // message names the field.
    target.etSearchArea = Utils.findRequiredViewAsType(source, R.id.et_search_area, "field 'etSearchArea'", EditText.class);
    target.rcvAllArea = Utils.findRequiredViewAsType(source, R.id.rcv_all_area, "field 'rcvAllArea'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SelectCountryAreaActivity target = this.target;
    // A second unbind throws, because the first one drops the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etSearchArea = null;
    target.rcvAllArea = null;
  }
}
