package com.quavitor.player;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.quavitor.player.utils.log.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads fonts from the assets "fonts" folder by file name (e.g. "oswald-light.ttf") and keeps
 * each one, so a font file is read only once per process.
 */
public class FontManager {
    private static final String TAG = "FontManager";
    private static final String FONTS_FOLDER = "fonts/";

    private static FontManager instance;

    private final Map<String, Typeface> fonts = new HashMap<>();

    public static synchronized FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    /**
     * Returns null (the default typeface for its users) for an empty name or a font that can't
     * be loaded.
     */
    public synchronized Typeface getFont(Context context, String fontName) {
        if (TextUtils.isEmpty(fontName)) {
            return null;
        }
        Typeface typeface = fonts.get(fontName);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), FONTS_FOLDER + fontName);
                fonts.put(fontName, typeface);
            } catch (RuntimeException e) {
                Log.e(TAG, "Can't load font: " + fontName, e);
            }
        }
        return typeface;
    }
}
