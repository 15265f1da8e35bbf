/*
 * Keeps one Typeface per asset name in a static map for as long as the process lives. The method
 * is synchronized, so two first calls for the same name cannot both load the file.
 */
package com.app.views;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads typefaces from assets once and keeps them by asset name.
 */
public class FontCache {
    private static final HashMap<String, Typeface> fontCache = new HashMap<>();

    public static synchronized Typeface getTypeface(String assetName, Context context) {
        Typeface typeface = fontCache.get(assetName);
        if (typeface == null) {
            // The context is used only on a miss to reach the assets; later calls for the same
            // name ignore it.
            typeface = Typeface.createFromAsset(context.getAssets(), assetName);
            fontCache.put(assetName, typeface);
        }
        return typeface;
    }
}
