/*
 * Binds the three password EditText fields of a ChangePasswordActivity to their views by id, and
 * clears them again on unbind. bind() looks up each required view through the Finder, casts it to
 * the field's type and assigns it. It then returns an InnerUnbinder that holds the target until
 * unbind() nulls all three fields.
 */
package com.jalrelor.craftsmanlg;


import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class ChangePasswordActivity$$ViewBinder<T extends ChangePasswordActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.etCurrentPassword = finder.castView(finder.findRequiredView(source, R.id.et_current_password, "field 'etCurrentPassword'"), R.id.et_current_password, "field 'etCurrentPassword'");
    target.etNewPassword = finder.castView(finder.findRequiredView(source, R.id.et_new_password, "field 'etNewPassword'"), R.id.et_new_password, "field 'etNewPassword'");
    target.etConfirmPassword = finder.castView(finder.findRequiredView(source, R.id.et_confirm_new_password, "field 'etConfirmPassword'"), R.id.et_confirm_new_password, "field 'etConfirmPassword'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends ChangePasswordActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // The target reference is nulled after the fields are cleared, so a second unbind() call
      // reaches this guard and throws instead of clearing again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.etCurrentPassword = null;
      target.etNewPassword = null;
      target.etConfirmPassword = null;
    }
  }
}
