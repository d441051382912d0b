/*
 * Butter Knife binder that fills the four EditText fields of UpdateProfileActivity from views
 * found by id in the given source, and returns an unbinder that nulls those same fields again.
 */
package com.jalrelor.craftsmanlg;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class UpdateProfileActivity$$ViewBinder<T extends UpdateProfileActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup and holds the target, so the fields it clears
    // match the ones assigned below.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws if the id is absent; the quoted string names the field in that error
    // message.
    view = finder.findRequiredView(source, R.id.et_fname, "field 'etFname'");
    target.etFname = finder.castView(view, R.id.et_fname, "field 'etFname'");
    view = finder.findRequiredView(source, R.id.et_lname, "field 'etLname'");
    target.etLname = finder.castView(view, R.id.et_lname, "field 'etLname'");
    view = finder.findRequiredView(source, R.id.et_phone, "field 'etPhone'");
    target.etPhone = finder.castView(view, R.id.et_phone, "field 'etPhone'");
    view = finder.findRequiredView(source, R.id.et_zip_code, "field 'etZip'");
    target.etZip = finder.castView(view, R.id.et_zip_code, "field 'etZip'");
    return unbinder;
  }

  /**
   * Subclasses can override this to return an unbinder that clears extra fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends UpdateProfileActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is nulled after the first unbind, so a second call fails here instead of silently
      // doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.etFname = null;
      target.etLname = null;
      target.etPhone = null;
      target.etZip = null;
    }
  }
}
