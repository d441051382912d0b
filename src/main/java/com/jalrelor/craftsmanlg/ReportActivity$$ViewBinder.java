/*
 * Connects ReportActivity's view fields and its action button to the inflated layout, and later
 * releases them again. bind looks up each required view by id in the source, casts it to the
 * field's type and stores it on the target, then routes the button's clicks to
 * onMainActionButtonClick. It returns an InnerUnbinder that holds the target and the button.
 * Calling unbind on it clears every bound field and the click listener, and a second call throws.
 * bind must run before the activity reads any of these fields.
 */
package com.jalrelor.craftsmanlg;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Binder for ReportActivity or any subclass of it, so subclass instances reuse the same field
 * assignments.
 */
public class ReportActivity$$ViewBinder<T extends ReportActivity> implements ViewBinder<T> {
    /**
     * Every lookup is required, so a layout missing any listed id fails here instead of leaving a
     * null field; the quoted description names the field or method in that failure message. The
     * unbinder is created first so it can capture the button before the listener is attached.
     */
    public Unbinder bind(final Finder finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // The shared view variable is overwritten by each lookup; after the field assignments,
        // only its last value, the button, is used.
        view = finder.findRequiredView(source, R.id.tv_title, "field 'activityReport_Title'");
        // castView converts the found view to the field's declared type, so a view of another
        // widget class under this id is reported at bind time.
        target.activityReport_Title = finder.castView(view, R.id.tv_title, "field 'activityReport_Title'");
        view = finder.findRequiredView(source, R.id.activityReport_smartMeterNameText, "field 'activityReport_SmartMeterNameText'");
        target.activityReport_SmartMeterNameText = finder.castView(view, R.id.activityReport_smartMeterNameText, "field 'activityReport_SmartMeterNameText'");
        view = finder.findRequiredView(source, R.id.activityReport_meterRuntimeText, "field 'activityReport_MeterRuntimeText'");
        target.activityReport_MeterRuntimeText = finder.castView(view, R.id.activityReport_meterRuntimeText, "field 'activityReport_MeterRuntimeText'");
        view = finder.findRequiredView(source, R.id.activityReport_meterVoltageText, "field 'activityReport_MeterVoltageText'");
        target.activityReport_MeterVoltageText = finder.castView(view, R.id.activityReport_meterVoltageText, "field 'activityReport_MeterVoltageText'");
        view = finder.findRequiredView(source, R.id.activityReport_dashboardHOursText, "field 'activityReport_dashboardHOursText'");
        target.activityReport_dashboardHOursText = finder.castView(view, R.id.activityReport_dashboardHOursText, "field 'activityReport_dashboardHOursText'");
        view = finder.findRequiredView(source, R.id.loDashboardHours, "field 'loDashboardHours'");
        target.loDashboardHours = finder.castView(view, R.id.loDashboardHours, "field 'loDashboardHours'");
        view = finder.findRequiredView(source, R.id.activityReport_deviceInfoText, "field 'activityReport_DeviceInfoText'");
        target.activityReport_DeviceInfoText = finder.castView(view, R.id.activityReport_deviceInfoText, "field 'activityReport_DeviceInfoText'");
        view = finder.findRequiredView(source, R.id.activityReport_bluetoothText, "field 'activityReport_BluetoothText'");
        target.activityReport_BluetoothText = finder.castView(view, R.id.activityReport_bluetoothText, "field 'activityReport_BluetoothText'");
        view = finder.findRequiredView(source, R.id.activityReport_internetText, "field 'activityReport_InternetText'");
        target.activityReport_InternetText = finder.castView(view, R.id.activityReport_internetText, "field 'activityReport_InternetText'");
        view = finder.findRequiredView(source, R.id.activityReport_macAddressText, "field 'activityReport_MacAddressText'");
        target.activityReport_MacAddressText = finder.castView(view, R.id.activityReport_macAddressText, "field 'activityReport_MacAddressText'");
        view = finder.findRequiredView(source, R.id.activityReport_emailEditText, "field 'activityReport_EmailEditText'");
        target.activityReport_EmailEditText = finder.castView(view, R.id.activityReport_emailEditText, "field 'activityReport_EmailEditText'");
        view = finder.findRequiredView(source, R.id.activityReport_nameEditText, "field 'activityReport_NameEditText'");
        target.activityReport_NameEditText = finder.castView(view, R.id.activityReport_nameEditText, "field 'activityReport_NameEditText'");
        view = finder.findRequiredView(source, R.id.activityReport_ModelNumberEditText, "field 'activityReport_ModelNumberEditText'");
        target.activityReport_ModelNumberEditText = finder.castView(view, R.id.activityReport_ModelNumberEditText, "field 'activityReport_ModelNumberEditText'");
        view = finder.findRequiredView(source, R.id.activityReport_SerailNumberEditText, "field 'activityReport_SerailNumberEditText'");
        target.activityReport_SerailNumberEditText = finder.castView(view, R.id.activityReport_SerailNumberEditText, "field 'activityReport_SerailNumberEditText'");
        view = finder.findRequiredView(source, R.id.activityReport_messageEditText, "field 'activityReport_MessageEditText'");
        target.activityReport_MessageEditText = finder.castView(view, R.id.activityReport_messageEditText, "field 'activityReport_MessageEditText'");
        // The button view is kept on the unbinder so unbind can detach its listener later. The
        // shared view variable is reused here to set its listener.
        unbinder.mainActionButton = view = finder.findRequiredView(source, R.id.debugActivity_mainActionButton, "method 'onMainActionButtonClick'");
        // ButterKnife's debouncing listener collapses rapid repeated taps, so one gesture does not
        // run the click handler several times.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                // target is final so the anonymous listener can reach the activity; the listener
                // keeps that reference until unbind removes it.
                target.onMainActionButtonClick();
            }
        });
        // The caller keeps this object to undo the bindings; without it the fields and listener
        // stay in place.
        return unbinder;
    }

    /**
     * Overridable factory, so a subclass binder can supply its own unbinder while bind's lookup
     * order stays the same.
     */
    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    /**
     * Holds what bind attached: the activity whose fields were set and the button whose listener
     * must later be removed.
     */
    protected static class InnerUnbinder<T extends ReportActivity> implements Unbinder {
        private T target;
        /**
         * Package-visible so bind can set it directly; it is non-null once bind returns, because
         * that lookup is required.
         */
        View mainActionButton;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        public final void unbind() {
            // A null target means unbind already ran, so a repeated call throws instead of
            // touching the cleared activity.
            if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(this.target);
            // Cleared after the fields are reset, so this unbinder no longer refers to the
            // activity.
            this.target = null;
        }

        /**
         * Resets every field that bind assigned, so no view stays reachable from the activity
         * through them.
         */
        protected void unbind(T target) {
            target.activityReport_Title = null;
            target.activityReport_SmartMeterNameText = null;
            target.activityReport_MeterRuntimeText = null;
            target.activityReport_MeterVoltageText = null;
            target.activityReport_dashboardHOursText = null;
            target.loDashboardHours = null;
            target.activityReport_DeviceInfoText = null;
            target.activityReport_BluetoothText = null;
            target.activityReport_InternetText = null;
            target.activityReport_MacAddressText = null;
            target.activityReport_EmailEditText = null;
            target.activityReport_NameEditText = null;
            target.activityReport_ModelNumberEditText = null;
            target.activityReport_SerailNumberEditText = null;
            target.activityReport_MessageEditText = null;
            // Removing the listener drops the anonymous class that refers to the target activity.
            this.mainActionButton.setOnClickListener(null);
        }
    }
}
