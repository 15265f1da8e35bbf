package com.app.editorji;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Types its text out one character at a time. When the text is complete inside
 * VoiceSearchActivity, the activity goes on to show the results (resolvedQuery()).
 */
public class Typewriter extends TextView {
    private static final long DELAY = 50;
    private CharSequence text;
    private int index;
    private final Handler handler = new Handler();

    private final Runnable characterAdder = new Runnable() {
        @Override
        public void run() {
            setText(text.subSequence(0, index++));
            if (index <= text.length()) {
                handler.postDelayed(characterAdder, DELAY);
            } else if (getContext() instanceof VoiceSearchActivity) {
                ((VoiceSearchActivity) getContext()).resolvedQuery();
            }
        }
    };

    public Typewriter(Context context) {
        super(context);
    }

    public Typewriter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void animateText(CharSequence txt) {
        text = txt;
        index = 0;
        setText("");
        handler.removeCallbacks(characterAdder);
        handler.postDelayed(characterAdder, DELAY);
    }
}
