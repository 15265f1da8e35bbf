/*
 * Draws a horizontal divider below each child a RecyclerView currently has attached, spanning the
 * parent's width inside its left and right padding. The drawable is loaded once in the constructor
 * and reused for every child. Because it draws in onDrawOver, the line is painted on top of the
 * item content after the items are drawn.
 */
package com.app.editorji;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class VideoDividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable mDivider;

    public VideoDividerItemDecoration(Context context) {
        mDivider = context.getResources().getDrawable(R.drawable.ic_rectangle_3_copy);

    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();


        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider area starts below the child's bottom margin and is as tall as the
            // drawable's intrinsic height, e.g. bottom 200, margin 8, height 4 gives top 208 and
            // bottom 212, so the painted line covers 211 to 212.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            // one pixel high line at the bottom of the divider area
            mDivider.setBounds(left, bottom - 1, right, bottom);
            mDivider.draw(c);
        }

    }
}
