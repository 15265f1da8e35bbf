/*
 * Plain holder for one category. Only priority has a getter; id, name and position are set here,
 * but no getter in this class reads them back.
 */
package com.app.models;

/**
 * A category with the user's priority ("-1" = not chosen) and its list position.
 */
public class CategoryModels {

    private String categoryId;
    private String categoryName;
    private String priority;
    private int pos;

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }
}
