/*
 * Assigns the root view of ForecastFragment from a source object by id, and clears it through an
 * unbinder that works once.
 */
package com.jalrelor.craftsmanlg.fragments;


import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.jalrelor.craftsmanlg.R;

public class ForecastFragment$$ViewBinder<T extends ForecastFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    // A missing R.id.root makes findRequiredView fail with the quoted field description; castView
    // converts the view to LinearLayout.
    target.loRoot = finder.castView(finder.findRequiredView(source, R.id.root, "field 'loRoot'"), R.id.root, "field 'loRoot'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends ForecastFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A second call throws, because the target is dropped after the first.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.loRoot = null;
    }
  }
}
