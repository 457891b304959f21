/*
 * A TextView whose typeface can come from a font_name attribute, read by the three-argument
 * constructor after the platform setup, with the theme's defaultTextViewStyle as the fallback
 * style.
 */
package com.quavitor.player.common.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quavitor.player.FontManager;
import com.quavitor.player.R;

/**
 * Text view that utilize custom font that can be set on designer
 */
public class QuaviTorTextView extends TextView {

    public QuaviTorTextView(Context context) {
        this(context, null);
    }

    public QuaviTorTextView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.defaultTextViewStyle);
    }

    public QuaviTorTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setAttributes(context, attrs, defStyle);
    }

    /**
     * This is public, so callers can apply a font again later from another AttributeSet or style
     * attribute.
     */
    public void setAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.QuaviTorTextView, defStyle, 0);
        String fontName = array.getString(R.styleable.QuaviTorTextView_font_name);

        // Only null is skipped, so an empty font_name still goes to FontManager.
        if (fontName != null) {
            Typeface typeface = FontManager.getInstance().getFont(context, fontName);
            setTypeface(typeface);
        }
        array.recycle();
    }
}
