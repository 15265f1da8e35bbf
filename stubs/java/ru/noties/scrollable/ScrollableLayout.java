// Stand-in for the Scrollable library class ru.noties.scrollable.ScrollableLayout: a FrameLayout whose first
// child is a header that vertical drags collapse (the layout scrolls itself by up to the header's height)
// before the inner content scrolls; dragging back down reveals the header only once the delegate says the
// content cannot scroll further up. The other children are laid out as in a FrameLayout, then moved down by
// the header's height, so a match_parent one fills the view once the header has collapsed.
package ru.noties.scrollable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

public class ScrollableLayout extends FrameLayout {

    private final OverScroller scroller;
    private final int touchSlop;
    private CanScrollVerticallyDelegate delegate;
    private VelocityTracker velocityTracker;
    private int maxScroll;
    private float downX, downY, lastY;
    private boolean dragging;
    private int consumed;

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setCanScrollVerticallyDelegate(CanScrollVerticallyDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        maxScroll = getChildCount() > 0 ? getChildAt(0).getMeasuredHeight() : 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).offsetTopAndBottom(maxScroll);
        }
        if (getScrollY() > maxScroll) {
            scrollTo(0, maxScroll);
        }
    }

    // The layout scrolls itself before passing the event on. Children see touch points in their own
    // coordinates, so whatever this layout's scroll absorbs is not seen as movement by the content.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.abortAnimation();
                downX = ev.getX();
                downY = lastY = y;
                dragging = false;
                consumed = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                int dy = (int) (lastY - y);
                if (!dragging && Math.abs(y - downY) > touchSlop && Math.abs(y - downY) > Math.abs(ev.getX() - downX)) {
                    dragging = true;
                }
                if (dragging && dy != 0) {
                    int step = 0;
                    if (dy > 0) {
                        step = Math.min(dy, maxScroll - getScrollY());
                    } else if (delegate == null || !delegate.canScrollVertically(-1)) {
                        step = Math.max(dy, -getScrollY());
                    }
                    scrollBy(0, step);
                    consumed += step;
                    lastY -= dy; // keeps the sub-pixel rest
                }
                break;
            case MotionEvent.ACTION_UP:
                // When this layout took the whole drag, the content must not take it as a tap: it gets a
                // cancel, and this layout flings itself.
                if (dragging && Math.abs(downY - y - consumed) <= touchSlop) {
                    velocityTracker.computeCurrentVelocity(1000);
                    scroller.fling(0, getScrollY(), 0, (int) -velocityTracker.getYVelocity(), 0, 0, 0, maxScroll);
                    postInvalidateOnAnimation();
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        super.dispatchTouchEvent(ev);
        return true; // keep the gesture even when it starts on a part no child takes, such as the header
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, Math.max(0, Math.min(maxScroll, scroller.getCurrY())));
            postInvalidateOnAnimation();
        }
    }
}
