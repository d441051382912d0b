/*
 * Binds the onTroubleConnectingClick method of a ManualBarcodeActivity to clicks on
 * tv_havingTroubleConnecting, and returns an Unbinder that detaches it later. bind finds the view
 * through the Finder, stores it in the InnerUnbinder and installs a debouncing click listener.
 * unbind removes that listener and drops the target reference.
 */
package com.jalrelor.craftsmanlg;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class ManualBarcodeActivity$$ViewBinder<T extends ManualBarcodeActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails if the view is missing, and the string names the binding in its error
    // message.
    view = finder.findRequiredView(source, R.id.tv_havingTroubleConnecting, "method 'onTroubleConnectingClick'");
    unbinder.viewHavingTroubleConnecting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTroubleConnectingClick();
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends ManualBarcodeActivity> implements Unbinder {
    private T target;

    View viewHavingTroubleConnecting;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A second call throws, because target is set to null after the first unbind.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      this.target = null;
    }

    protected void unbind(T target) {
      viewHavingTroubleConnecting.setOnClickListener(null);
    }
  }
}
