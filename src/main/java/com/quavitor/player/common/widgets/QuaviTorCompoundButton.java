/*
 * A CompoundButton whose typeface can come from a font_name attribute and which fades to 30%
 * opacity while disabled. Every constructor ends in the three-argument one, which applies the
 * platform attributes first and then the font, so the font is read once per instance.
 */
package com.quavitor.player.common.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.quavitor.player.FontManager;
import com.quavitor.player.R;

/**
 * Button that utilize custom font that can be set on designer
 */
public class QuaviTorCompoundButton extends CompoundButton {

    public QuaviTorCompoundButton(Context context) {
        this(context, null);
    }

    public QuaviTorCompoundButton(Context context, AttributeSet attrs) {
        // The theme's defaultCheckBoxStyle is the fallback style, so a theme-wide checkbox style
        // can supply font_name.
        this(context, attrs, R.attr.defaultCheckBoxStyle);
    }

    public QuaviTorCompoundButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setAttributes(context, attrs, defStyle);
    }

    private void setAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.QuaviTorCompoundButton, defStyle, 0);
        String fontName = array.getString(R.styleable.QuaviTorCompoundButton_font_name);
        // Fonts are looked up only for a non-empty name; otherwise the inherited typeface stays.
        if (!TextUtils.isEmpty(fontName)) {
            Typeface font = FontManager.getInstance().getFont(context, fontName);
            setTypeface(font);
        }
        array.recycle();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Enabled state is shown through alpha: 1 when enabled, 0.3 when disabled.
        setAlpha(enabled ? 1f : 0.3f);
    }
}
