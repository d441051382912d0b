/*
 * Binds WeatherActivity's annotated view fields to views in a layout and later clears them. bind
 * looks up each view by id through the Finder, casts it to the field's type and stores it on the
 * target, then hands back an Unbinder that holds the target. Calling unbind nulls the same seven
 * fields; the Unbinder allows that only once.
 */
package com.jalrelor.craftsmanlg;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class WeatherActivity$$ViewBinder<T extends WeatherActivity> implements ViewBinder<T> {
    /**
     * Each lookup is required, so a layout missing one of these ids fails here instead of leaving
     * a null field. The unbinder is created first but only takes effect when unbind is called.
     */
    @Override public Unbinder bind(Finder finder, T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        target.tvHeading = finder.castView(finder.findRequiredView(source, R.id.tv_heading, "field 'tvHeading'"), R.id.tv_heading, "field 'tvHeading'");
        target.tvHours = finder.castView(finder.findRequiredView(source, R.id.tv_hours, "field 'tvHours'"), R.id.tv_hours, "field 'tvHours'");
        target.tvDays = finder.castView(finder.findRequiredView(source, R.id.tv_days_since, "field 'tvDays'"), R.id.tv_days_since, "field 'tvDays'");
        target.tvTitle = finder.castView(finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'"), R.id.tv_title, "field 'tvTitle'");
        target.loRoot = finder.castView(finder.findRequiredView(source, R.id.root, "field 'loRoot'"), R.id.root, "field 'loRoot'");
        target.webView = finder.castView(finder.findRequiredView(source, R.id.web_view, "field 'webView'"), R.id.web_view, "field 'webView'");
        target.progressBar = finder.castView(finder.findRequiredView(source, R.id.progress_bar, "field 'progressBar'"), R.id.progress_bar, "field 'progressBar'");
        return unbinder;
    }

    /** Creates a unbinder for the specified target. Override for custom inner classes. */
    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<T>(target);
    }

    /**
     * Owns the target reference; unbind sets it to null, which marks the bindings as cleared.
     */
    protected static class InnerUnbinder<T extends com.jalrelor.craftsmanlg.WeatherActivity> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        public final void unbind() {
            // A second unbind on the same instance throws instead of silently doing nothing.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }

        /**
         * Nulls exactly the fields set in bind, so a subclass that overrides this should keep the
         * two lists matched.
         */
        protected void unbind(T target) {
            target.tvHeading = null;
            target.tvHours = null;
            target.tvDays = null;
            target.tvTitle = null;
            target.loRoot = null;
            target.webView = null;
            target.progressBar = null;
        }
    }
}
