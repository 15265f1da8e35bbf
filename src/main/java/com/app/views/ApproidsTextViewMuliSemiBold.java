/*
 * Sets the semibold font in both constructors, so views made in code and views inflated from XML
 * match. FontCache loads the asset once and returns the same Typeface afterwards.
 */
package com.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView in the Muli SemiBold font.
 */
public class ApproidsTextViewMuliSemiBold extends TextView {

    public ApproidsTextViewMuliSemiBold(Context context) {
        super(context);
        setTypeface(FontCache.getTypeface("fontMuliSemiBold.ttf", context));
    }

    public ApproidsTextViewMuliSemiBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontCache.getTypeface("fontMuliSemiBold.ttf", context));
    }
}
