/*
 * Builds the toast's view in code on every call: a rounded GradientDrawable behind a centred white
 * TextView. Sizes are given in dp and turned into pixels by the screen density. The context is
 * kept for the object's whole life.
 */
package com.app.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.app.editorji.R;

/**
 * A toast with a rounded dark background and the Muli font. longDuration selects LENGTH_LONG.
 */
public class CustomToast {
    private Context context;

    public CustomToast(Context context) {
        this.context = context;
    }

    public void showToast(String message, boolean longDuration) {
        // Converts dp to pixels: at density 2.0 the corner radius is 40 px.
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(ContextCompat.getColor(context, R.color.black_60));
        background.setCornerRadius(20 * density);

        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        text.setTypeface(FontCache.getTypeface("fontMuliSemiBold.ttf", context));
        int pad = (int) (12 * density);
        // Sides get twice the top and bottom padding: at density 2.0, pad is 24, giving 48 px left
        // and right and 24 px top and bottom.
        text.setPadding(2 * pad, pad, 2 * pad, pad);
        text.setBackground(background);

        // The Toast takes the application context, while the TextView above uses the context held
        // by this object.
        Toast toast = new Toast(context.getApplicationContext());
        toast.setDuration(longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setView(text);
        toast.show();
    }
}
