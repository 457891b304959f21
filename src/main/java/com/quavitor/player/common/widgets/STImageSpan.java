/*
 * Image span that aligns its drawable to the line bottom, the text baseline or the vertical
 * centre, chosen by its own alignment constants. The drawable comes through a weak-reference
 * cache, so draw and getSize share one instance while it stays reachable.
 */
package com.quavitor.player.common.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public class STImageSpan extends ImageSpan {

    /**
     * These values are read only by this class's draw; any other value gives bottom alignment.
     */
    public static final int ALIGN_BASELINE = 1;
    public static final int ALIGN_BOTTOM = 2;
    public static final int ALIGN_CENTER = 3;

    private int verticalAlignment = ALIGN_BOTTOM;
    private WeakReference<Drawable> mDrawableRef;

    public STImageSpan(Context context, int resourceId, int verticalAlignment) {
        super(context, resourceId);
        this.verticalAlignment = verticalAlignment;
    }

    public STImageSpan(Context context, Uri uri, int verticalAlignment) {
        super(context, uri);
        this.verticalAlignment = verticalAlignment;
    }

    public STImageSpan(Drawable drawable, int verticalAlignment) {
        super(drawable);
        this.verticalAlignment = verticalAlignment;
    }

    public STImageSpan(Drawable drawable, String source, int verticalAlignment) {
        super(drawable, source);
        this.verticalAlignment = verticalAlignment;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        Drawable d = getCachedDrawable();
        canvas.save();
        // Starts with the drawable's bottom on the line's bottom; the cases below move it up.
        int transY = bottom - d.getBounds().bottom;
        int drawableSize = d.getIntrinsicHeight() / 2;
        int fontMetricsSize = paint.getFontMetricsInt().bottom - paint.getFontMetricsInt().top;

        if (verticalAlignment == ALIGN_BASELINE) {
            transY -= paint.getFontMetricsInt().descent;
        } else if (verticalAlignment == ALIGN_CENTER) {
            // Centre case: font top -30 and bottom 8 give a height of 38, half of it 19, and an
            // image 20 high gives 10, so the image moves up 9 pixels.
            transY -= (fontMetricsSize / 2) - drawableSize;
        }

        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getCachedDrawable();
        // The width is the drawable's right bound. fm is left unchanged, so the line is not made
        // taller for the image.
        return d.getBounds().right;
    }

    private Drawable getCachedDrawable() {

        Drawable d = null;
        if (mDrawableRef != null) {
            d = mDrawableRef.get();
        }

        // Rebuilt when nothing has been cached yet or when the weak reference was cleared.
        if (d == null) {
            d = getDrawable();
            mDrawableRef = new WeakReference<>(d);
        }

        return d;
    }
}
