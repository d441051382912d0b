/*
 * Callback that receives the Dialog on which a click occurred.
 */
package com.jalrelor.craftsmanlg.model;

import android.app.Dialog;

public interface DialogCallback {
    void onClick(Dialog dialogInterface);
}
