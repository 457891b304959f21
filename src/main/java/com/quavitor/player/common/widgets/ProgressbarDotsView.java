/*
 * Draws five evenly spaced dots across the view and fills them from the left, one more dot for
 * each 25 percent of progress. onMeasure records the size and dot radius, which onDraw later
 * reads. setProgress stores the value and asks for a redraw.
 */
package com.quavitor.player.common.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.quavitor.player.R;

/**
 * Progress bar that displays 5 dots which fill with a color as the progress value increases.
 */
public class ProgressbarDotsView extends View {

    private Paint activePaint;
    private Paint inactivePaint;

    private int progress = 0;
    private int radius;
    private int width;
    private int height;

    public ProgressbarDotsView(Context context) {
        super(context);
        init();

    }

    public ProgressbarDotsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressbarDotsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        activePaint.setColor(getResources().getColor(R.color.progress_bar_dot_active_color));
        inactivePaint.setColor(getResources().getColor(R.color.progress_bar_dot_inactive_color));

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(measuredWidth, measuredHeight);
        // The dot diameter equals the view height, so the dots fill it top to bottom; width and
        // height are kept for onDraw.
        radius = measuredHeight / 2;
        height = measuredHeight;
        width = measuredWidth;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        float y = height / 2f;
        Paint currentPaint = inactivePaint;

        for (int i = 0; i < 5; i++) {
            // Spaces the centres from radius to width minus radius. With width 200 and height 20,
            // the centres fall at 10, 55, 100, 145 and 190.
            int x = radius + (width - radius * 2) * i / 4;
            // Each band lights one more dot: 60 falls in 50 to 74, so dots 0 to 2 use the active
            // paint. Values of 0 or less, or above 100, match no branch, so every dot keeps the
            // inactive paint.
            if (progress > 0 && progress < 25) {
                currentPaint = i < 1 ? activePaint : inactivePaint;
            } else if (progress >= 25 && progress < 50) {
                currentPaint = i < 2 ? activePaint : inactivePaint;
            } else if (progress >= 50 && progress < 75) {
                currentPaint = i < 3 ? activePaint : inactivePaint;
            } else if (progress >= 75 && progress < 100) {
                currentPaint = i < 4 ? activePaint : inactivePaint;
            } else if (progress == 100) {
                currentPaint = activePaint;
            }
            canvas.drawCircle(x, y, radius, currentPaint);
        }
    }
}
