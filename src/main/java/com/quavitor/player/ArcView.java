/*
 * Draws a progress ring inside the largest square that fits within the padding. setPercentage
 * stores a clamped fraction and asks for a redraw. onDraw works out the stroke width and the
 * ring's bounds again from the current size on every pass, so a size change needs no extra
 * handling.
 */
package com.quavitor.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * A ring showing a fraction: a grey track with an orange arc clockwise from the top. A
 * percentage of 0.75 fills three quarters of the ring; values are kept within 0..1 and NaN (no
 * attempts) shows an empty ring.
 */
public class ArcView extends View {
    /**
     * The stroke is a tenth of the square's side, so a 200px square gets a 20px stroke.
     */
    private static final float STROKE_FRACTION = 0.1f;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float percentage;

    public ArcView(Context context) {
        this(context, null);
    }

    public ArcView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(ContextCompat.getColor(context, R.color.someGray));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(ContextCompat.getColor(context, R.color.orange));
    }

    public void setPercentage(float percentage) {
        // Clamps, then redraws: 1.4 becomes 1 (a full ring), while -0.2 and NaN become 0, which
        // onDraw shows as the grey track alone.
        this.percentage = Float.isNaN(percentage) ? 0f : Math.max(0f, Math.min(1f, percentage));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        float stroke = size * STROKE_FRACTION;
        trackPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeWidth(stroke);
        // The stroke is centred on the oval's edge, so the square is centred and then inset by
        // half a stroke on each side to keep the stroke inside it. For example, a 200x100 view
        // without padding gets size 100, stroke 10 and an oval from 55 to 145 across and 5 to 95
        // down.
        float left = getPaddingLeft() + (width - size + stroke) / 2;
        float top = getPaddingTop() + (height - size + stroke) / 2;
        oval.set(left, top, left + size - stroke, top + size - stroke);
        canvas.drawOval(oval, trackPaint);
        if (percentage > 0f) {
            // A start of -90 degrees is twelve o'clock and a positive sweep runs clockwise, so
            // 0.25 sweeps 90 degrees and ends at three o'clock.
            canvas.drawArc(oval, -90f, 360f * percentage, false, arcPaint);
        }
    }
}
