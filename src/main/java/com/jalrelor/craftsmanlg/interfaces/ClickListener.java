/*
 * Callback contract that receives the clicked view together with its position index.
 */
package com.jalrelor.craftsmanlg.interfaces;

import android.view.View;

public interface ClickListener {
    void onClick(View view, int position);
}
