package com.quavitor.player.common;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * Link span whose look comes only from the constructor arguments. It never calls super, so the
 * default link colour and underline are not applied.
 */
public abstract class STClickableSpan extends ClickableSpan {
	private boolean isUnderlined;
	private Typeface typeface;
	
	protected STClickableSpan() {
	}
	
	protected STClickableSpan(boolean isUnderlined) {
		this(isUnderlined, null);
	}
	
	protected STClickableSpan(boolean isUnderlined, Typeface typeface) {
        this.isUnderlined = isUnderlined;
        this.typeface = typeface;
    }
	
	@Override
    public void updateDrawState(TextPaint drawState) {
        drawState.setUnderlineText(isUnderlined);

        // Use the custom font that is passed in the constructor (if any).
        if (typeface != null) {

            // Find the current style of the text that we're styling (probably
            // normal).
            Typeface oldTypeface = drawState.getTypeface();
            int oldStyle = 0;
            if (oldTypeface != null) {
                oldStyle = oldTypeface.getStyle();
            }

            // If the text should be bold and/or italic but our font isn't
            // either, fake it.
            int fake = oldStyle & ~typeface.getStyle();
            // fake holds the style bits the old text had that the typeface lacks. For example, old
            // BOLD_ITALIC (3) with a BOLD (1) typeface gives ITALIC (2).
            if ((fake & Typeface.BOLD) != 0) {
                drawState.setFakeBoldText(true);
            }
            if ((fake & Typeface.ITALIC) != 0) {
                drawState.setTextSkewX(-0.25f);
            }

            // Now apply the custom typeface.
            drawState.setTypeface(typeface);
        }
        // This runs whether or not a typeface was given, so clickable text is always requested
        // bold.
        drawState.setTypeface(Typeface.create(drawState.getTypeface(), Typeface.BOLD));
    }
}
