/*
 * An AppCompatEditText that takes its typeface from a font_name attribute and ignores all touch
 * input while disabled. Constructors chain to the three-argument form, which reads the font after
 * the base setup, with the theme's defaultEditTextStyle as the fallback style.
 */
package com.quavitor.player.common.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.quavitor.player.FontManager;
import com.quavitor.player.R;

/**
 * Edit text field that utilize custom font that can be set via editor
 */
public class QuaviTorEditText extends AppCompatEditText {

    public QuaviTorEditText(Context context) {
        this(context, null);
    }

    public QuaviTorEditText(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.defaultEditTextStyle);
    }

    public QuaviTorEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setAttributes(context, attrs, defStyle);
    }

    private void setAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.QuaviTorEditText, defStyle, 0);
        String fontName = array.getString(R.styleable.QuaviTorEditText_font_name);
        // Only null is skipped here, so an empty font_name is still passed to FontManager, unlike
        // in the button classes.
        if (fontName != null) {
            Typeface font = FontManager.getInstance().getFont(context, fontName);
            setTypeface(font);
        }
        array.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false reports the touch as unhandled, so it does not move the cursor or
        // selection.
        if (!isEnabled()) return false;
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Checking at dispatch stops the event before a touch listener or onTouchEvent can see it.
        if (!isEnabled()) return false;
        return super.dispatchTouchEvent(event);
    }
}
