/*
 * Binds the three text fields of a SignupActivity to the views with matching ids, and returns an
 * Unbinder that sets those fields back to null. bind looks up each view by id in source, casts it
 * to the field's type and assigns it; InnerUnbinder keeps the target only until unbind is first
 * called.
 */
package com.jalrelor.craftsmanlg;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class SignupActivity$$ViewBinder<T extends SignupActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is created before any lookup. Each findRequiredView call fails if source has no
    // view with that id, and the description string names the field in that failure.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.etEmail = finder.castView(finder.<View>findRequiredView(source, R.id.et_email, "field 'etEmail'"), R.id.et_email, "field 'etEmail'");
    target.etPassword = finder.castView(finder.<View>findRequiredView(source, R.id.et_password, "field 'etPassword'"), R.id.et_password, "field 'etPassword'");
    target.etConfirmPassword = finder.castView(finder.<View>findRequiredView(source, R.id.et_confirm_password, "field 'etConfirmPassword'"), R.id.et_confirm_password, "field 'etConfirmPassword'");
    return unbinder;
  }

  /**
   * Subclasses can override this to return an unbinder that clears additional fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends SignupActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind call throws, because the first one nulled target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.etEmail = null;
      target.etPassword = null;
      target.etConfirmPassword = null;
    }
  }
}
