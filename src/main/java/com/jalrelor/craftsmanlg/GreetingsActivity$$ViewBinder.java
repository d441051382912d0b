/*
 * Binds GreetingsActivity.etEmail to the required view with id et_email and returns an unbinder
 * that clears it again. findRequiredView fails when the view is absent. unbind throws
 * IllegalStateException on a second call, because the target is set to null after the first.
 */
package com.jalrelor.craftsmanlg;


import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class GreetingsActivity$$ViewBinder<T extends GreetingsActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> inner = createUnbinder(target);
    target.etEmail = finder.castView(finder.findRequiredView(source, R.id.et_email, "field 'etEmail'"), R.id.et_email, "field 'etEmail'");
    return inner;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends GreetingsActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.etEmail = null;
    }
  }
}
