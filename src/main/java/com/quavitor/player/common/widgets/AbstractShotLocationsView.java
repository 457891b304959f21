/*
 * Draws a court image with a marker for each shot location and turns taps back into location
 * numbers. Locations are numbered from 1 in rows of 13 columns: a wide column at each side and 11
 * equal square columns between, all sized in the court drawable's unscaled pixels. setLocations
 * computes each marker's centre once and keys it by location. onMeasure fixes the scale factor
 * that onDraw and onTouchEvent both apply through inverse mappings. Subclasses supply only the
 * marker drawable; selection from taps or setSelectedItem redraws the view and notifies the
 * optional listener.
 */
package com.quavitor.player.common.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.quavitor.player.R;
import com.quavitor.player.obj.ShotLocation;

public abstract class AbstractShotLocationsView<T extends ShotLocation> extends View {
    private static final int COLUMNS_TOTAL = 13;
    /**
     * The two outer columns of each row are side columns, leaving 11 square columns.
     */
    private static final int SQUARE_COLUMNS_COUNT = COLUMNS_TOTAL - 2;
    /**
     * A square column is 3.5 of the court's 50 units of width, so the 11 squares cover 38.5 units
     * and each side column gets 5.75.
     */
    private static final float COURT_WIDTH_FT = 50;
    private static final float BLOCK_WIDTH_FT = 3.5f;


    /**
     * -1 means nothing is selected; otherwise a location number, which need not have an entry in
     * locationsMap.
     */
    protected int selectedLocation = -1;
    /**
     * Keyed by location number, so a later shot with the same number replaces the earlier one.
     */
    protected SparseArray<ShotLocationWrapper> locationsMap = new SparseArray<>();

    private Drawable courtBackground;
    private Drawable courtDrawable;

    private float squareColumnWidthPx;
    private float sideColumnsWidthPx;
    private Rect  padding;
    private OnShotSelectedListener<T> shotSelectedListener;

    /**
     * Measured width divided by the drawable's intrinsic width; set in onMeasure.
     */
    private float scaleFactor;

    public AbstractShotLocationsView(Context context) {
        super(context);
        init();
    }

    public AbstractShotLocationsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AbstractShotLocationsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        courtBackground = ContextCompat.getDrawable(getContext(), R.drawable.zone_view_background);
        courtDrawable = ContextCompat.getDrawable(getContext(), R.drawable.court);
        padding = new Rect();
        courtDrawable.getPadding(padding);
        // Padding must be read first because getCourtWidthPx subtracts it. Example: an inner court
        // width of 500 px gives 500 × 3.5 / 50 = 35 px per square column and (500 − 385) / 2 =
        // 57.5 px per side column.
        squareColumnWidthPx = getCourtWidthPx() * BLOCK_WIDTH_FT / COURT_WIDTH_FT;
        sideColumnsWidthPx = (getCourtWidthPx() - squareColumnWidthPx * SQUARE_COLUMNS_COUNT) * 1.0f / 2f;
    }

    private int getCourtWidthPx() {
        return courtDrawable.getIntrinsicWidth() - padding.left - padding.right;
    }

    private int getCourtHeightPx() {
        return courtDrawable.getIntrinsicHeight() - padding.top - padding.bottom;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = courtDrawable.getIntrinsicWidth();
        int height = courtDrawable.getIntrinsicHeight();

        // Only the width follows the parent's constraints; the height is the intrinsic height
        // scaled by the same factor, which keeps the court's aspect ratio. Example: intrinsic 500
        // × 400 resolved to 1000 wide gives scale 2 and height 800.
        width = resolveSizeAndState(width, widthMeasureSpec, 0) & MEASURED_SIZE_MASK;
        scaleFactor = width * 1.0f / courtDrawable.getIntrinsicWidth();
        height *= scaleFactor;

        setMeasuredDimension(width, height);
    }

    /**
     * Returns the marker centre {x, y} in unscaled court pixels, not counting padding; rows are as
     * tall as a square column is wide. Example: location 14 gives row 1 and block 0, so x is half
     * a side column and y is 1.5 square widths.
     */
    protected float[] calculatePosition(int location) {
        float[] offsets = new float[2];

        // get rows and blocks from a position of the location (for example: 8 -> {0, 7})
        int rows = (location - 1) / COLUMNS_TOTAL;
        int blocks = location - rows * COLUMNS_TOTAL - 1;

        // the first and the last columns are the wider side columns
        boolean lastBlock = blocks == COLUMNS_TOTAL - 1;
        boolean firstBlock = blocks == 0;

        if (firstBlock) {
            offsets[0] = sideColumnsWidthPx * 1.0f / 2f;
        } else if (lastBlock) {
            offsets[0] = sideColumnsWidthPx + squareColumnWidthPx * SQUARE_COLUMNS_COUNT + (sideColumnsWidthPx * 1.0f / 2f);
        } else {
            // Block 1 is the first square column, hence blocks − 1 whole squares after the left
            // side column.
            offsets[0] = sideColumnsWidthPx + squareColumnWidthPx * (blocks - 1) + (squareColumnWidthPx * 1.0f / 2f);
        }
        offsets[1] = rows * squareColumnWidthPx + (squareColumnWidthPx * 1.0f / 2f);
        return offsets;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (locationsMap == null) {
            return;
        }
        // Both drawables are stretched to the measured size, matching the scaling applied to the
        // marker centres below.
        courtBackground.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
        courtBackground.draw(canvas);
        courtDrawable.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
        courtDrawable.draw(canvas);

        for (int i = 0; i < locationsMap.size(); i++) {
            ShotLocationWrapper wrapper = locationsMap.valueAt(i);
            int location = wrapper.shotLocation.getLocation();
            // Locations of 0 or less are stored but never drawn.
            if (location > 0) {
                Drawable dr = wrapper.drawable;
                dr.setState(location == selectedLocation ? SELECTED_STATE_SET : EMPTY_STATE_SET);
                // The centre is shifted by the padding and then scaled; the marker keeps its
                // intrinsic size and is centred on that point.
                float x = (wrapper.x + padding.left) * scaleFactor;
                float y = (wrapper.y + padding.top) * scaleFactor;
                int absX = (int) (x - dr.getIntrinsicWidth() * 1.0f / 2f);
                int absY = (int) (y - dr.getIntrinsicHeight() * 1.0f / 2f);
                dr.setBounds(absX, absY, absX + dr.getIntrinsicWidth(), absY + dr.getIntrinsicHeight());
                dr.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Inverse of the drawing transform: undo the scale, then remove the padding, to get the
        // court coordinates used by calculatePosition.
        int x = (int) (event.getX() / scaleFactor - padding.left);
        int y = (int) (event.getY() / scaleFactor - padding.top);
        // Only the finger lift selects; returning true for every event keeps the gesture coming to
        // this view until ACTION_UP.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int row = (int) (y / squareColumnWidthPx) + 1;
            int column;

            // Example with a 57.5 px side column and 35 px squares: x = 100 lies inside the
            // squares, giving column 2 + (42.5 / 35 → 1) = 3; with y = 40 the row is 2, so the
            // location is 13 + 3 = 16.
            if (x <= sideColumnsWidthPx) {
                column = 1;
            } else if (x > sideColumnsWidthPx && x < (sideColumnsWidthPx + squareColumnWidthPx * SQUARE_COLUMNS_COUNT)) {
                column = 2 + ((int)((x - sideColumnsWidthPx) / squareColumnWidthPx));
            } else {
                column = COLUMNS_TOTAL;
            }
            selectedLocation = (row - 1) * COLUMNS_TOTAL + column;
            // A tap on a location with no shot still selects it and passes a null item to the
            // listener.
            T item = locationsMap.get(selectedLocation) != null ? locationsMap.get(selectedLocation).shotLocation : null;
            if (shotSelectedListener != null) {
                shotSelectedListener.onShotLocationSelected(selectedLocation, item, true);
            }
            invalidate();
        }

        return true;
    }

    /**
     * Replaces all markers: a null array just clears them, null entries are skipped, and
     * getShotDrawable is called once for each stored shot.
     */
    public void setLocations(T[] shotLocations) {
        locationsMap.clear();
        if (shotLocations != null) {
            for (T location : shotLocations) {
                if (location != null) {
                    float pos[] = calculatePosition(location.getLocation());
                    ShotLocationWrapper wrapper = new ShotLocationWrapper();
                    wrapper.shotLocation = location;
                    wrapper.x = pos[0];
                    wrapper.y = pos[1];
                    wrapper.drawable = getShotDrawable(location);
                    locationsMap.put(location.getLocation(), wrapper);
                }
            }
        }
        invalidate();
    }

    public void clear() {
        locationsMap.clear();
        invalidate();
    }

    /**
     * Supplies the marker for a shot; onDraw sets its selected or empty state before each draw.
     */
    protected abstract Drawable getShotDrawable(T location);

    /**
     * Programmatic selection: the listener is told with selectionByUser false, unlike taps.
     */
    public void setSelectedItem(@ShotLocation.Location int location) {
        selectedLocation = location;
        ShotLocationWrapper wrapper = locationsMap.get(selectedLocation);
        T shotLocation = wrapper != null ? wrapper.shotLocation : null;
        if (shotSelectedListener != null) {
            shotSelectedListener.onShotLocationSelected(location, shotLocation, false);
        }
        invalidate();
    }

    public interface OnShotSelectedListener<T> {
        void onShotLocationSelected(@ShotLocation.Location int location, T shotLocation, boolean selectionByUser);
    }

    public void setOnShotSelectedListener(OnShotSelectedListener<T> listener) {
        this.shotSelectedListener = listener;
    }

    /**
     * Also notifies the listener, with location -1 and a null shot.
     */
    public void clearSelection() {
        setSelectedItem(-1);
    }


    /**
     * Per-shot draw data: the centre in unscaled court pixels from calculatePosition, plus the
     * shot and its marker.
     */
    protected class ShotLocationWrapper {
        float x;
        float y;
        T shotLocation;
        Drawable drawable;
    }
}
