/*
 * Assigns the four views of CurrentWeatherFragment from a source object by id, and clears them
 * again through an unbinder that can run only once.
 */
package com.jalrelor.craftsmanlg.fragments;


import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.jalrelor.craftsmanlg.R;

public class CurrentWeatherFragment$$ViewBinder<T extends CurrentWeatherFragment> implements ViewBinder<T> {
  /**
   * findRequiredView uses the quoted field description in its error when an id is missing, and
   * castView converts each view to the type of the target field.
   */
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.tvLocation = finder.castView(finder.findRequiredView(source, R.id.tv_location, "field 'tvLocation'"), R.id.tv_location, "field 'tvLocation'");
    target.tvTemp = finder.castView(finder.findRequiredView(source, R.id.tv_temp, "field 'tvTemp'"), R.id.tv_temp, "field 'tvTemp'");
    target.tvCount = finder.castView(finder.findRequiredView(source, R.id.tv_count, "field 'tvCount'"), R.id.tv_count, "field 'tvCount'");
    target.loRoot = finder.castView(finder.findRequiredView(source, R.id.root, "field 'loRoot'"), R.id.root, "field 'loRoot'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends CurrentWeatherFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // Unbinding runs once: it nulls the four fields and then drops its target, so a second call
      // throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.tvLocation = null;
      target.tvTemp = null;
      target.tvCount = null;
      target.loRoot = null;
    }
  }
}
