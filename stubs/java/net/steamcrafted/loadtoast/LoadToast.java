// Stand-in for the LoadToast library class net.steamcrafted.loadtoast.LoadToast: a small round overlay on
// the activity's decor view that spins while loading, then shows a tick (success) or a cross (error) and
// hides itself a second later.
package net.steamcrafted.loadtoast;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Adds one 48 dp view to the activity's decor view, top-centred and moved down by the set
 * translation. show does nothing for a non-Activity context, a finishing activity or a toast
 * already on screen, and first removes any other toast left there. success and error do nothing
 * before show or after the hide, and each call restarts the hide delay.
 */
public class LoadToast {

    private static final int LOADING = 0, SUCCESS = 1, ERROR = 2;

    private final Activity activity;
    private final ToastView view;
    private int translationY;

    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    };

    public LoadToast(Context ctx) {
        activity = ctx instanceof Activity ? (Activity) ctx : null;
        view = new ToastView(ctx);
    }

    public void setTranslationY(int px) {
        translationY = px;
        view.setTranslationY(px);
    }

    public void show() {
        if (activity == null || activity.isFinishing() || view.getParent() != null) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // A toast still on screen from an earlier LoadToast gives way to this one.
        for (int i = decor.getChildCount() - 1; i >= 0; i--) {
            if (decor.getChildAt(i) instanceof ToastView) {
                decor.removeViewAt(i);
            }
        }
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        view.state = LOADING;
        view.setTranslationY(translationY);
        decor.addView(view, lp);
    }

    public void success() {
        finish(SUCCESS);
    }

    public void error() {
        finish(ERROR);
    }

    private void finish(int state) {
        // Never shown, already hidden, or the activity is gone: nothing to show.
        if (view.getParent() == null) {
            return;
        }
        view.state = state;
        view.invalidate();
        view.removeCallbacks(hide);
        view.postDelayed(hide, 1000);
    }

    private static class ToastView extends View {
        int state = LOADING;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF oval = new RectF();

        ToastView(Context context) {
            super(context);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth(), h = getHeight(), r = Math.min(w, h) / 2f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(w / 2f, h / 2f, r, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(r / 8f);
            float p = r / 2f;
            if (state == LOADING) {
                paint.setColor(Color.rgb(33, 150, 243));
                oval.set(w / 2f - p, h / 2f - p, w / 2f + p, h / 2f + p);
                canvas.drawArc(oval, (SystemClock.uptimeMillis() % 1000) * 0.36f, 270, false, paint);
                postInvalidateOnAnimation();
            } else if (state == SUCCESS) {
                paint.setColor(Color.rgb(76, 175, 80));
                canvas.drawLine(w / 2f - p, h / 2f, w / 2f - p / 4f, h / 2f + p * 0.7f, paint);
                canvas.drawLine(w / 2f - p / 4f, h / 2f + p * 0.7f, w / 2f + p, h / 2f - p * 0.6f, paint);
            } else {
                paint.setColor(Color.rgb(244, 67, 54));
                canvas.drawLine(w / 2f - p, h / 2f - p, w / 2f + p, h / 2f + p, paint);
                canvas.drawLine(w / 2f + p, h / 2f - p, w / 2f - p, h / 2f + p, paint);
            }
        }
    }
}
