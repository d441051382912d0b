// Stand-in for com.github.barteksc.pdfviewer.PDFView (not served): an empty view; the app only declares fields of this type.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PDFView extends View {

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
