/*
 * Draws a percentage line chart: six horizontal grid lines labelled 100% down to 0%, a dot for
 * each point on the bottom line, and a rounded stroke through each point's makes/attempts ratio.
 * setData sorts the points by x, keeps a sorted copy, and builds the path from the view's current
 * width and height. onSizeChanged runs setData again on that copy so the path fits the new size.
 * onDraw only paints the grid, the dots and the path built earlier. Points are spaced evenly by
 * list position; x only sets their order.
 */
package com.quavitor.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class StatisticPlotView extends View {

    /**
     * One sample: makes out of attempts, plotted as makes/attempts, with x used only as the sort
     * key.
     */
    public static class ChartPoint {
        public ChartPoint(int makes, int attempts, int x) {
            this.attempts = attempts;
            this.makes = makes;
            this.x = x;
        }

        public int attempts;
        public int makes;
        public int x;

    }

    /**
     * Number of strips between grid lines; onDraw draws one more line than this, labelled 100, 80,
     * 60, 40, 20 and 0 percent.
     */
    private static final int Y_STEPS_COUNT = 5;
    private static final int LINE_X_OFFSET = 24;
    private static final int PATH_STROKE_WIDTH = 5;
    private static final int CIRCLE_RADIUS_SMALL = 6;
    private Path path = new Path();
    private Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint linesPaint;
    private Paint firstLinePaint;
    private Paint yLabelsPaint;
    /**
     * Width of the widest label, "100%"; grid lines and points start LINE_X_OFFSET to the right of
     * it so labels never overlap the plot.
     */
    private int maxTextWidth;
    private int firstLineTextWidth;
    private int yFontHeight;
    /**
     * Top and bottom margin: half a text line plus 5 px, so the top and bottom labels are not
     * clipped at the view edges.
     */
    private int globalYOffset;
    /**
     * Number of points from the last non-empty setData; drives column spacing and the dot count in
     * onDraw.
     */
    private int length;
    /**
     * Sorted copy of the last points, kept so onSizeChanged can rebuild the path; null until the
     * first non-empty setData.
     */
    private List<ChartPoint> data;

    public StatisticPlotView(Context context, AttributeSet attrs) {
        super(context, attrs);

        pathPaint.setStrokeWidth(PATH_STROKE_WIDTH);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setColor(ContextCompat.getColor(context, R.color.statistics_plot_view_color));
        pathPaint.setPathEffect(new CornerPathEffect(20));
        pathPaint.setDither(true);
        pathPaint.setAntiAlias(true);

        linesPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linesPaint.setColor(Color.GRAY);
        firstLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        firstLinePaint.setColor(Color.DKGRAY);
        yLabelsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        yLabelsPaint.setColor(ContextCompat.getColor(context, R.color.color_text_primary_light));
        yLabelsPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_small));
        Typeface typeface = FontManager.getInstance().getFont(getContext(), getContext().getString(R.string.font_oswald_light));
        yLabelsPaint.setTypeface(typeface);
        maxTextWidth = (int) yLabelsPaint.measureText("100%");
        // "0%" is narrower than "100%", so the bottom line can start further left than the other
        // grid lines.
        firstLineTextWidth = (int) yLabelsPaint.measureText("0%");

        Paint.FontMetrics fm = yLabelsPaint.getFontMetrics();
        yFontHeight = (int) (fm.descent - fm.ascent + fm.leading);
        globalYOffset = yFontHeight / 2 + 5;
        setBackgroundResource(R.drawable.statistic_plot_gradient_bg);
    }

    /**
     * Reduces to left + columnWidth * n. For example, with width 1000, label width 60 and 5
     * points, columnWidth is (1000 - 60 - 48) / 4 = 223, so n = 2 gives 84 + 446 = 530.
     */
    private float getXPos(int n) {
        float left = maxTextWidth + LINE_X_OFFSET;
        float right = left + getColumnWidth() * length;
        float diff = right - left;
        float k = (float) n / length;
        return left + diff * (k);
    }

    /**
     * Maps the ratio onto the same y values onDraw uses for grid lines: topY is the 100% line and
     * bottomY the 0% line. With 3 makes in 4 attempts the point sits three quarters of heightDiff
     * above bottomY.
     */
    private float getYPos(ChartPoint chartPoint) {
        float stripHeight = getRowHeight();
        float topY = globalYOffset + yFontHeight / 4;
        float bottomY = globalYOffset + stripHeight * Y_STEPS_COUNT + yFontHeight / 4;
        float heightDiff = bottomY - topY;

        // Zero attempts plots at 0% rather than dividing by zero.
        if (chartPoint.attempts == 0) {
            return bottomY;
        }

        return bottomY - heightDiff * ((float) chartPoint.makes / chartPoint.attempts);
    }

    /**
     * Sorts the caller's list in place. Positions are recomputed whenever the view's size changes.
     * An empty list leaves the previous path and length unchanged.
     */
    public void setData(List<ChartPoint> chartPoints){

        if (chartPoints.size() == 0) {
            return;
        }

        // If this runs before layout, getWidth and getHeight are 0 and the coordinates are wrong;
        // onSizeChanged later rebuilds them from the stored copy.
        length = chartPoints.size();
        sort(chartPoints);
        data = new ArrayList<>(chartPoints);

        int position = 0;

        ChartPoint currentPoint = chartPoints.get(position);

        // Clears the old path so a rebuild replaces the line instead of adding to it.
        path.reset();
        float currentX = getXPos(position);
        float currentY = getYPos(currentPoint);
        path.moveTo(currentX, currentY);

        for (int i = 1; i < chartPoints.size(); i++) {
            position = i;
            currentPoint = chartPoints.get(position);
            currentX = getXPos(position);
            currentY = getYPos(currentPoint);
            path.lineTo(currentX, currentY);
        }

        invalidate();
    }

    private void sort(List<ChartPoint> chartPoints) {
        Collections.sort(chartPoints, new Comparator<ChartPoint>() {
            @Override
            public int compare(ChartPoint o1, ChartPoint o2) {
                // Ascending by x; Collections.sort is stable, so points with equal x keep their
                // incoming order.
                return o1.x > o2.x ? 1 : o1.x == o2.x ? 0 : -1;
            }
        });
    }

    private float getRowHeight() {
        // Integer division, so the strip height is whole pixels: height 500 with a 15 px margin
        // gives 470 / 5 = 94.
        return (getHeight() - globalYOffset * 2) / Y_STEPS_COUNT;
    }

    private float getColumnWidth() {
        // A single point has no gaps between points, so one column is used to avoid dividing by
        // zero; that point lands at the left edge.
        int columns = length > 1 ? length - 1 : 1;
        return (getWidth() - maxTextWidth - LINE_X_OFFSET * 2) / columns;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (data != null) {
            // Rebuilds the path for the new size; data is replaced by a fresh sorted copy of
            // itself.
            setData(data);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.WHITE);
        int width = getWidth();
        float stripHeight = getRowHeight();

        for (int i = 0; i <= Y_STEPS_COUNT; i++) {
            float textY = globalYOffset + i * stripHeight + yFontHeight / 2;
            // Labels are drawn at x = 1, with the baseline half a text line below the strip top so
            // the text sits centred on its grid line.
            canvas.drawText(String.format(Locale.US, "%d%%", 100 - i * 20), 1, textY, yLabelsPaint);
            float y = globalYOffset + i * stripHeight + yFontHeight / 4;
            // The bottom (0%) line uses the darker paint, starts after the narrower "0%" label and
            // runs closer to the right edge.
            if (i == Y_STEPS_COUNT) {
                canvas.drawLine(firstLineTextWidth + LINE_X_OFFSET, y, width - LINE_X_OFFSET / 2, y, firstLinePaint);
            } else {
                canvas.drawLine(maxTextWidth + LINE_X_OFFSET, y, width - LINE_X_OFFSET, y, linesPaint);
            }
        }

        float lastLineY = globalYOffset + stripHeight * Y_STEPS_COUNT + yFontHeight / 4;

        for (int i = 0; i < length; i++) {
            // Each dot's x equals getXPos(i), so it sits directly below the matching path point.
            canvas.drawCircle(maxTextWidth + LINE_X_OFFSET + getColumnWidth() * i, lastLineY, CIRCLE_RADIUS_SMALL, firstLinePaint);
        }

        // Drawn last so the line stays above the grid and the dots.
        canvas.drawPath(path, pathPaint);
    }
}
