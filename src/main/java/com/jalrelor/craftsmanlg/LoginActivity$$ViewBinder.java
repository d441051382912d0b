/*
 * Binds the activity's email and password fields to the views with those ids and returns an
 * unbinder that later sets the same two fields to null. Calling unbind a second time throws
 * IllegalStateException.
 */
package com.jalrelor.craftsmanlg;


import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class LoginActivity$$ViewBinder<T extends com.jalrelor.craftsmanlg.LoginActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    // findRequiredView fails the binding when the id is missing from the layout, and the quoted
    // text names the field in that failure.
    target.etEmail = finder.castView(finder.findRequiredView(source, R.id.et_email, "field 'etEmail'"), R.id.et_email, "field 'etEmail'");
    target.etPassword = finder.castView(finder.findRequiredView(source, R.id.et_password, "field 'etPassword'"), R.id.et_password, "field 'etPassword'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends com.jalrelor.craftsmanlg.LoginActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Setting target to null is what makes a repeat call fail the check above.
      target = null;
    }

    protected void unbind(T target) {
      target.etEmail = null;
      target.etPassword = null;
    }
  }
}
