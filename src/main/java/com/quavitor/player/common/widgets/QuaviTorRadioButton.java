/*
 * A RadioButton whose typeface can come from a font_name attribute. The shorter constructors chain
 * into the three-argument one, which reads the font after the platform setup.
 */
package com.quavitor.player.common.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.quavitor.player.FontManager;
import com.quavitor.player.R;

/**
 * RadioButton that utilize custom font that can be set on designer
 */
public class QuaviTorRadioButton extends RadioButton {

    public QuaviTorRadioButton(Context context) {
        this(context, null);
    }

    public QuaviTorRadioButton(Context context, AttributeSet attrs) {
        // The theme's defaultRadioButtonStyle is the fallback style, so a theme-wide style can set
        // font_name.
        this(context, attrs, R.attr.defaultRadioButtonStyle);
    }

    public QuaviTorRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setAttributes(context, attrs, defStyle);
    }

    private void setAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.QuaviTorRadioButton, defStyle, 0);
        String fontName = array.getString(R.styleable.QuaviTorRadioButton_font_name);
        // An empty or missing font_name keeps the inherited typeface.
        if (!TextUtils.isEmpty(fontName)) {
            Typeface font = FontManager.getInstance().getFont(context, fontName);
            setTypeface(font);
        }
        // The TypedArray is recycled only after its last read.
        array.recycle();
    }
}
