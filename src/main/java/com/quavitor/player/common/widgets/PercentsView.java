/*
 * Draws up to fourteen percentage labels in white at fixed spots, each placed as a fraction of the
 * view's current width and height. setPercents swaps in a new array and asks for a redraw. onDraw
 * then formats each slot with the percent string resource, measures it, and draws it only when its
 * value is zero or more. Slots left at -1, as all are by default, stay blank, so a caller hides a
 * label by passing a negative value.
 */
package com.quavitor.player.common.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.quavitor.player.FontManager;
import com.quavitor.player.R;

/**
 * Draws percents.
 */
public class PercentsView extends View {
    /**
     * Shared by every label: it both measures text into bounds and draws it, and it is set up once
     * in the constructor.
     */
    private Paint paint;
    /**
     * Reused for each label's measured text box, so onDraw does not allocate a new Rect per slot.
     */
    private Rect bounds = new Rect();

    /**
     * One entry per slot, indexed 0 to 13. With -1 in every slot, nothing is drawn until
     * setPercents is called.
     */
    private int[] percents = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
            -1, -1, -1, -1};

    public PercentsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(context, android.R.color.white));
        paint.setTextSize(getResources().getDimension(R.dimen.oswald_digits_small_text_view));
        Typeface font = FontManager.getInstance().getFont(context, "oswald-light.ttf");
        paint.setTypeface(font);
    }

    /**
     * Keeps the caller's array itself, so later writes to it show on the next redraw. onDraw reads
     * indices 0 through 13, so the array must hold at least 14 entries.
     */
    public void setPercents(int[] percents) {
        this.percents = percents;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = getWidth();
        float height = getHeight();

        // 0
        String percent = getContext().getString(R.string.percent, percents[0]);
        paint.getTextBounds(percent, 0, percent.length(), bounds);
        // Centred slots subtract half the measured text width from the midpoint; slots 2, 6 and 11
        // do the same. Each y is the text baseline, not its top.
        float x = (width / 2) - (bounds.width() / 2.f);
        float y = height / 6;
        // A negative value only skips the draw; the string is still formatted and measured above.
        if (percents[0] >= 0) {
            canvas.drawText(percent, x, y, paint);
        }

        // 1
        percent = getContext().getString(R.string.percent, percents[1]);
        paint.getTextBounds(percent, 0, percent.length(), bounds);
        x = width / 4.2f;
        y = height / 4.5f;
        if (percents[1] >= 0) {
            canvas.drawText(percent, x, y, paint);
        }

        // 2
        percent = getContext().getString(R.string.percent, percents[2]);
        paint.getTextBounds(percent, 0, percent.length(), bounds);
        x = (width / 2) - (bounds.width() / 2.f);
        y = height / 2.f;
        if (percents[2] >= 0) {
            canvas.drawText(percent, x, y, paint);
        }

        // 3
        percent = getContext().getString(R.string.percent, percents[3]);
        paint.getTextBounds(percent, 0, percent.length(), bounds);
        // Mirror of slot 1: subtracting the text width puts the label's right edge at width minus
        // width/4.2. With width 420, slot 1 starts at x 100 and slot 3 ends at x 320. Slots 7, 8,
        // 12 and 13 mirror 5, 4, 10 and 9 in the same way.
        x = width - width / 4.2f - bounds.width();
        y = height / 4.5f;
        if (percents[3] >= 0) {
            canvas.drawText(percent, x, y, paint);
        }

        // 4
        percent = getContext().getString(R.string.percent, percents[4]);
        paint.getTextBounds(percent, 0, percent.length(), bounds);
        x = width / 8.1f;
        y = height / 6.3f;
        if (percents[4] >= 0) {
            canvas.drawText(percent, x, y, paint);
        }

        // 5
        percent = getContext().getString(R.string.percent, percents[5]);
        paint.getTextBounds(percent, 0, percent.length(), bounds);
        x = width / 4.7f;
        y = height / 1.9f;
        if (percents[5] >= 0) {
            canvas.drawText(percent, x, y, paint);
        }

        // 6
        percent = getContext().getString(R.string.percent, percents[6]);
        paint.getTextBounds(percent, 0, percent.length(), bounds);
        x = (width / 2) - (bounds.width() / 2.f);
        y = height / 1.45f;
        if (percents[6] >= 0) {
            canvas.drawText(percent, x, y, paint);
        }

        // 7
        percent = getContext().getString(R.string.percent, percents[7]);
        paint.getTextBounds(percent, 0, percent.length(), bounds);
        x = width - width / 4.7f - bounds.width();
        y = height / 1.9f;
        if (percents[7] >= 0) {
            canvas.drawText(percent, x, y, paint);
        }

        // 8
        percent = getContext().getString(R.string.percent, percents[8]);
        paint.getTextBounds(percent, 0, percent.length(), bounds);
        x = width - width / 8.1f - bounds.width();
        y = height / 6.3f;
        if (percents[8] >= 0) {
            canvas.drawText(percent, x, y, paint);
        }

        // 9
        percent = getContext().getString(R.string.percent, percents[9]);
        paint.getTextBounds(percent, 0, percent.length(), bounds);
        x = width / 50;
        // Adding half the text height lowers the baseline so the label sits about centred on the
        // line a tenth of the way down; slot 13 uses the same y.
        y = height / 10.f + (bounds.height() / 2.f);
        if (percents[9] >= 0) {
            canvas.drawText(percent, x, y, paint);
        }

        // 10
        percent = getContext().getString(R.string.percent, percents[10]);
        paint.getTextBounds(percent, 0, percent.length(), bounds);
        x = width / 9.5f;
        y = height / 1.4f;
        if (percents[10] >= 0) {
            canvas.drawText(percent, x, y, paint);
        }

        // 11
        percent = getContext().getString(R.string.percent, percents[11]);
        paint.getTextBounds(percent, 0, percent.length(), bounds);
        x = (width / 2) - (bounds.width() / 2.f);
        y = height / 1.1f;
        if (percents[11] >= 0) {
            canvas.drawText(percent, x, y, paint);
        }

        // 12
        percent = getContext().getString(R.string.percent, percents[12]);
        paint.getTextBounds(percent, 0, percent.length(), bounds);
        x = width - width / 9.5f - bounds.width();
        y = height / 1.4f;
        if (percents[12] >= 0) {
            canvas.drawText(percent, x, y, paint);
        }

        // 13
        percent = getContext().getString(R.string.percent, percents[13]);
        paint.getTextBounds(percent, 0, percent.length(), bounds);
        x = width - width / 50 - bounds.width();
        y = height / 10.f + (bounds.height() / 2.f);
        if (percents[13] >= 0) {
            canvas.drawText(percent, x, y, paint);
        }
    }
}
