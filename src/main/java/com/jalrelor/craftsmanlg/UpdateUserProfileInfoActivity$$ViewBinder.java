/*
 * Binds the four EditText fields of UpdateUserProfileInfoActivity to their views by id, and clears
 * them again on unbind. bind looks up each required view through the Finder, casts it into the
 * matching target field, and returns an InnerUnbinder that holds the target and later nulls the
 * same four fields.
 */
package com.jalrelor.craftsmanlg;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class UpdateUserProfileInfoActivity$$ViewBinder<T extends UpdateUserProfileInfoActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The quoted field description is what the Finder uses to name the field when the view is
    // missing or has the wrong type.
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

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends UpdateUserProfileInfoActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second call throws, because target is nulled after the first clear, which also drops the
      // reference to the activity.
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
