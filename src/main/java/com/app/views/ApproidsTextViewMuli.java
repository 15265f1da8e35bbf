/*
 * Sets the regular font in both constructors, so the view gets it whether made in code or inflated
 * from a layout. FontCache loads the asset once and shares the Typeface.
 */
package com.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView in the Muli regular font.
 */
public class ApproidsTextViewMuli extends TextView {

    public ApproidsTextViewMuli(Context context) {
        super(context);
        setTypeface(FontCache.getTypeface("fontMuliRegular.ttf", context));
    }

    public ApproidsTextViewMuli(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontCache.getTypeface("fontMuliRegular.ttf", context));
    }
}
