/*
 * Text span that applies a style's standard text appearance, then swaps in a font loaded through
 * FontManager, named by the first attribute of that style's STTextAppearance styleable; the font
 * is resolved once in the constructor.
 */
package com.quavitor.player.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TextAppearanceSpan;

import com.quavitor.player.FontManager;
import com.quavitor.player.R;

public class STTextAppearanceSpan extends TextAppearanceSpan {
	private Typeface typeface;
	
	public STTextAppearanceSpan(Context context, int appearance) {
		super(context, appearance);
		
		TypedArray a =
		        context.obtainStyledAttributes(appearance, R.styleable.STTextAppearance);
		
		String fontFace = a.getString(0);
		a.recycle();
		typeface = FontManager.getInstance().getFont(context, fontFace);

	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		
		// Set after super so this font replaces any typeface the appearance applied.
		ds.setTypeface(typeface);
	}
	
	@Override
	public void updateMeasureState(TextPaint ds) {
	    super.updateMeasureState(ds);
		ds.setTypeface(typeface);
	}
}
