/*
 * Only the two-argument constructor, the one layout inflation calls, is offered.
 */
package com.lb.auto_fit_textview;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Stand-in for AutoResizeTextView of the auto_fit_textview library, which no registry here serves.
 * It is a plain text view: the text keeps the size the layout gives it and is not shrunk to fit.
 */
public class AutoResizeTextView extends AppCompatTextView {
    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
