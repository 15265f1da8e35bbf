/*
 * Wraps a single newscast title in a mutable field that is reachable both directly and through its
 * accessors.
 */
package com.app.models;

public class NewsCastModels {
        public String newscastTitle;

        public NewsCastModels(String newscastTitle) {
            this.newscastTitle = newscastTitle;
        }

    public String getNewscastTitle() {
        return newscastTitle;
    }

    public void setNewscastTitle(String newscastTitle) {
        this.newscastTitle = newscastTitle;
    }
}
