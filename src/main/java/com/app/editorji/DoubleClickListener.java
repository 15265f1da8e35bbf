package com.app.editorji;

import android.os.Handler;
import android.view.View;

/**
 * Tells a single tap from a double tap: a second click within 300 ms is a double click,
 * otherwise the single click fires once the window has passed.
 */
public abstract class DoubleClickListener implements View.OnClickListener {
    private static final long DOUBLE_CLICK_TIME = 300;
    private final Handler handler = new Handler();
    private Runnable pending;

    @Override
    public void onClick(final View v) {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
            onDoubleClick(v);
            return;
        }
        pending = new Runnable() {
            @Override
            public void run() {
                pending = null;
                onSingleClick(v);
            }
        };
        handler.postDelayed(pending, DOUBLE_CLICK_TIME);
    }

    public abstract void onSingleClick(View v);

    public abstract void onDoubleClick(View v);
}
