package com.app.models;

/**
 * A language entry: code ("en"/"hi") and the title shown.
 */
public class LanguageModels {
    public String languageCode;
    public String languageTitle;
}
