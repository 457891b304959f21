/*
 * The paint carries all styling; each setter changes it and calls invalidateSelf so the host
 * redraws, and draw measures and places the text with that same paint each time, so size and
 * position follow the latest text, typeface and size.
 */
package com.quavitor.player.utils.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * Draws one line of white text, centred in its bounds, so a toolbar item can show words where an
 * icon would go. Its intrinsic size is the text's size; narrower bounds scale the text down.
 */
public class TextDrawable extends Drawable {

    private final Resources resources;
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts empty so measuring and drawing work before setText is called.
     */
    private String text = "";

    public TextDrawable(Context context) {
        resources = context.getResources();
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setText(String text) {
        this.text = text;
        invalidateSelf();
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        invalidateSelf();
    }

    /**
     * The size is in sp.
     */
    public void setTextSize(int size) {
        // applyDimension turns sp into pixels with the display's scaled density, so the text
        // follows the user's font scale too: 14 sp at a scaled density of 2 gives 28 px.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, resources.getDisplayMetrics()));
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) Math.ceil(paint.measureText(text));
    }

    @Override
    public int getIntrinsicHeight() {
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // top lies above the baseline (negative) and bottom below it (positive), so the difference
        // is the full line height: top -30 and bottom 8 give 38.
        return metrics.bottom - metrics.top;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int width = getIntrinsicWidth();
        canvas.save();
        // Only shrinks, never enlarges; scaling about the bounds' centre keeps the text centred.
        // Example: text 200 px wide in 100 px bounds gives a scale of 0.5.
        if (width > bounds.width() && width > 0) {
            float scale = (float) bounds.width() / width;
            canvas.scale(scale, scale, bounds.exactCenterX(), bounds.exactCenterY());
        }
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // ascent is negative and descent positive, so subtracting their average puts the glyphs'
        // middle on the centre: ascent -28 and descent 8 move the baseline 10 px below centreY.
        canvas.drawText(text, bounds.exactCenterX(), bounds.exactCenterY() - (metrics.ascent + metrics.descent) / 2, paint);
        // Undoes the scale so it does not carry over to whatever the canvas draws next.
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Everything around the glyphs is left unpainted.
        return PixelFormat.TRANSLUCENT;
    }
}
