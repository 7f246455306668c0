/*
 * ButterKnife binding for CurrentOrdersListFragment: the constructor finds the RecyclerView by id
 * in the inflated view and assigns it to the fragment's field, and unbind sets that field back to
 * null.
 */
package com.quatetia.adtd.adtlab.activity.details.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quatetia.adtd.adtlab.R;

public class CurrentOrdersListFragment_ViewBinding implements Unbinder {
  private CurrentOrdersListFragment target;

  @UiThread
  public CurrentOrdersListFragment_ViewBinding(CurrentOrdersListFragment target, View source) {
    this.target = target;

    // Throws if the view is missing or has another type, so a layout without this id fails at bind
    // time.
    target.mainRecyclerView = Utils.findRequiredViewAsType(source, R.id.v2_details_doctor_list_fragment_rv, "field 'mainRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CurrentOrdersListFragment target = this.target;
    // Only one unbind is allowed per binding; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainRecyclerView = null;
  }
}
