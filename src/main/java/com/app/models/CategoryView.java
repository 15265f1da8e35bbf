/*
 * Holds the views and percent layout params for one category tile, together with its position. The
 * constructor reads the left and top margin percentages from the params' percent layout info once
 * and stores them. setParam replaces the params but does not refresh left and top, so getLeft and
 * getTop keep returning the values read at construction.
 */
package com.app.models;

import android.support.percent.PercentLayoutHelper;
import android.support.percent.PercentRelativeLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CategoryView {
    RelativeLayout category;
    TextView categoryText;
    ImageView categoryBackground;
    int position;
    PercentRelativeLayout.LayoutParams param;
    float left;
    float top;


    public CategoryView(RelativeLayout category, TextView categoryText, ImageView categoryBackground, int position, PercentRelativeLayout.LayoutParams param) {
        this.category = category;
        this.categoryText = categoryText;
        this.categoryBackground = categoryBackground;
        this.position = position;
        this.param = param;
        // param must be non-null here, because it is dereferenced before any other use and a null
        // value fails construction.
        PercentLayoutHelper.PercentLayoutInfo info = this.param.getPercentLayoutInfo();
        // These are the margin percentages as set when the view was built; they are not updated if
        // the layout params change later.
        this.left = info.leftMarginPercent;
        this.top = info.topMarginPercent;

    }

    public RelativeLayout getCategory() {
        return category;
    }

    public void setCategory(RelativeLayout category) {
        this.category = category;
    }

    public TextView getCategoryText() {
        return categoryText;
    }

    public void setCategoryText(TextView categoryText) {
        this.categoryText = categoryText;
    }

    public ImageView getCategoryBackground() {
        return categoryBackground;
    }

    public void setCategoryBackground(ImageView categoryBackground) {
        this.categoryBackground = categoryBackground;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public PercentRelativeLayout.LayoutParams getParam() {
        return param;
    }

    /**
     * Only the params reference changes here; left and top still hold the margins read from the
     * params given to the constructor.
     */
    public void setParam(PercentRelativeLayout.LayoutParams param) {
        this.param = param;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }
}
