/*
 * Draws a court image with one tinted overlay per zone that has results, a made-percentage label
 * for each zone, and a highlight for the selected zone; a touch is turned into a zone by reading
 * the pixel color of a hidden zone map bitmap at the touched point. setZonesResults feeds the
 * per-zone results, which both build the tinted overlays and supply the labels drawn in onDraw.
 * onMeasure must run before drawing or touch handling, because it sets the scale factor shared by
 * label placement and touch lookup. A tap on a known zone goes through setSelectedZone, which
 * picks the highlight drawable and reports the zone and its results to the listener.
 */
package com.quavitor.player.common.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.quavitor.player.FontManager;
import com.quavitor.player.R;
import com.quavitor.player.obj.ShotResultSummary;
import com.quavitor.player.utils.QuaviTorCalculator;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

public class ZoneChartView extends View {

    /**
     * Never drawn; it is only sampled by pixel color in onTouchEvent and used for its size and
     * density when scaling.
     */
    private Bitmap zoneMapBitmap;

    private BitmapDrawable courtBitmap;

    private BitmapDrawable courtBitmapBackground;

    /**
     * Rebuilt by initColoredZones each time results are set, and painted in iteration order in
     * onDraw.
     */
    private LinkedList<Drawable> coloredZones = new LinkedList<Drawable>();

    private Drawable selectedZoneDrawable;

    /**
     * View width divided by zone map bitmap width, set in onMeasure; for example, a 720-pixel-wide
     * view over a 360-pixel map gives 2.
     */
    private float zoneMapScaleFactor;

    /**
     * Keyed by zone number; the map passed to setZonesResults is kept by reference, so later edits
     * change the labels drawn but not the tinted overlays until it is set again.
     */
    private HashMap<Integer, ShotResultSummary> zonesResults = new HashMap<Integer, ShotResultSummary>();

    private Paint textPaint;

    private OnZoneSelectedListener zoneSelectedListener;

    public ZoneChartView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public ZoneChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ZoneChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // The indices read below follow the attribute order of the ZoneChartView styleable.
        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ZoneChartView, defStyleAttr, 0);
        // attribute indices: 0 = font, 1 = text color, 2 = text size
        String fontPath = attributes.getString(0);
        if (TextUtils.isEmpty(fontPath))
            fontPath = this.getResources().getString(R.string.font_oswald_light);
        final int textColor = attributes.getColor(1,
                ContextCompat.getColor(context, R.color.shot_chart_zone_map_text_color));
        final int textSize = attributes.getDimensionPixelSize(2,
                this.getResources().getDimensionPixelSize(R.dimen.text_size_mid));
        attributes.recycle();

        // setup the Paint for text drawing
        textPaint = new Paint();
        textPaint.setTypeface(FontManager.getInstance().getFont(context, fontPath));
        textPaint.setTextSize(textSize);
        // With center alignment, drawText in onDraw treats labelX as the horizontal center of the
        // text and labelY as its baseline.
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);

        zoneMapBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.zone_map);
        courtBitmapBackground = new BitmapDrawable(getResources(),
                BitmapFactory.decodeResource(getResources(), R.drawable.zone_view_background));
        courtBitmap = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.court));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int intrinsicWidth = courtBitmap.getIntrinsicWidth();
        final int intrinsicHeight = courtBitmap.getIntrinsicHeight();
        final int width = resolveSizeAndState(intrinsicWidth, widthMeasureSpec, 0);
        // resolveSizeAndState can add the too-small state bit, so it is masked off to get the
        // plain width used in the scale arithmetic.
        final int widthSize = width & MEASURED_SIZE_MASK;
        zoneMapScaleFactor = (widthSize * 1.0f) / zoneMapBitmap.getWidth();
        // Height ignores heightMeasureSpec and keeps the court's aspect ratio; for example, an
        // 800x600 court at width 400 gives height 300.
        final int height = (int) (intrinsicHeight * (widthSize * 1.f / intrinsicWidth));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Layers are painted in order: background, court, tinted zones, labels, then the selection
        // on top.
        super.onDraw(canvas);

        // draw the background
        courtBitmapBackground.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
        courtBitmapBackground.draw(canvas);

        // draw the court
        courtBitmap.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
        courtBitmap.draw(canvas);

        //draw colored polygons
        for (Drawable zoneDrawable: coloredZones) {
            zoneDrawable.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
            zoneDrawable.draw(canvas);
        }

        // label positions are given in zone map units, scaled by the bitmap density
        final float scale = zoneMapScaleFactor * zoneMapBitmap.getDensity() * 1.0f / 160.0f;

        // ZONE_MAPPING is a LinkedHashMap, so labels are drawn in insertion order, zones 1 through
        // 10; zones without results get no label.
        for (ZoneCharacteristics zc: ZONE_MAPPING.values()) {
            ShotResultSummary zoneResults = zonesResults.get(zc.zoneNo);
            if (zoneResults != null){
                canvas.drawText(QuaviTorCalculator.calculateShotsPrc(zoneResults.getMakeCount(),
                        zoneResults.getAttemptCount()) + "%", zc.labelX * scale, zc.labelY * scale, textPaint);
            }
        }

        // draw the selected zone
        if (selectedZoneDrawable != null) {
            selectedZoneDrawable.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
            selectedZoneDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger lift is handled, but returning true for every event keeps the whole
        // gesture coming to this view.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Dividing by the scale factor converts view coordinates into zone map pixels; with
            // factor 2, a tap at (300, 100) samples (150, 50).
            final int x = (int) (event.getX() / zoneMapScaleFactor);
            final int y = (int) (event.getY() / zoneMapScaleFactor);

            // A touch outside the map returns early, without a redraw.
            if (x < 0 || x >= zoneMapBitmap.getWidth() || y < 0 || y >= zoneMapBitmap.getHeight())
                return true;

            // getPixel returns the full ARGB value, and the six-digit keys from Color.parseColor
            // carry full alpha, so only exact opaque matches select a zone.
            final int c = zoneMapBitmap.getPixel(x, y);
            if (ZONE_MAPPING.containsKey(c)) {
                setSelectedZone(ZONE_MAPPING.get(c).zoneNo);
            }

            // The view redraws even when the color matched no zone, so the selection then stays as
            // it was.
            invalidate();
        }

        return true;
    }

    /**
     * Does not invalidate; onTouchEvent redraws after calling it, while other callers must trigger
     * the redraw themselves.
     */
    public void setSelectedZone(int zoneNo) {
        final ShotResultSummary zoneResults = zonesResults.get(zoneNo);

        // A highlight is shown only for a zone that has results; otherwise any existing highlight
        // is removed.
        if (zoneResults != null) {
            selectedZoneDrawable = ContextCompat.getDrawable(getContext(), getResources().getIdentifier("zone_selected_" + zoneNo, "drawable", "com.quavitor.player"));
        } else {
            selectedZoneDrawable = null;
        }

        // The listener is told about every selection, including zones without results, in which
        // case it receives null results.
        if (zoneSelectedListener != null) {
            zoneSelectedListener.onZoneSelected(zoneNo, zoneResults);
        }
    }

    private void initColoredZones() {
        coloredZones.clear();
        for (Map.Entry<Integer, ShotResultSummary> zoneResultsEntry : zonesResults.entrySet()) {
            ShotResultSummary zoneResults = zoneResultsEntry.getValue();
            int zoneNo = zoneResultsEntry.getKey();
            // Zones outside 1 to 10 get no overlay, which matches the range of ZONE_MAPPING.
            if (zoneNo < 1 || zoneNo > 10) continue;

            int attemptCount = zoneResults.getAttemptCount();
            int makeCount = zoneResults.getMakeCount();
            // Zero attempts count as 0 percent, so such a zone takes the lowest tier.
            final float percent = attemptCount > 0 ? (makeCount * 1.0f) / attemptCount : 0;
            // Recorded before the drawable lookups, so a crash report raised during those lookups
            // carries the zone being processed.
            Crashlytics.setInt("zone", zoneNo);
            Drawable zoneDrawable = null;


            // The ratio picks one of three resource families by name; for example, 5 makes in 12
            // attempts is about 0.42, which selects "zone_orange_" plus the zone number.
            if (percent < 0.34) {
                zoneDrawable = ContextCompat.getDrawable(getContext(), getResources().getIdentifier("zone_blue_" + zoneNo, "drawable", "com.quavitor.player"));
            } else if (percent < 0.67) {
                zoneDrawable = ContextCompat.getDrawable(getContext(), getResources().getIdentifier("zone_orange_" + zoneNo, "drawable", "com.quavitor.player"));
            } else {
                zoneDrawable = ContextCompat.getDrawable(getContext(), getResources().getIdentifier("zone_red_" + zoneNo, "drawable", "com.quavitor.player"));
            }

            if (zoneDrawable != null) {
                coloredZones.add(zoneDrawable);
            }
        }
    }

    /**
     * The map must be non-null, because initColoredZones iterates it at once.
     */
    public void setZonesResults(HashMap<Integer, ShotResultSummary> zonesResults) {
        this.zonesResults = zonesResults;
        initColoredZones();
        invalidate();
    }

    public static interface OnZoneSelectedListener {
        void onZoneSelected(int zoneNo, ShotResultSummary results);
    }

    public void setZoneSelectedListener(OnZoneSelectedListener zoneSelectedListener) {
        this.zoneSelectedListener = zoneSelectedListener;
    }

    private static class ZoneCharacteristics {
        private int zoneNo;
        private int labelX;
        private int labelY;

        public ZoneCharacteristics(int zoneNo, int labelX, int labelY) {
            this.zoneNo = zoneNo;
            this.labelX = labelX;
            this.labelY = labelY;
        }
    }

    // maps the zone map pixel color to the zone number and its label position
    private static LinkedHashMap<Integer, ZoneCharacteristics> ZONE_MAPPING =
            new LinkedHashMap<Integer, ZoneCharacteristics>() {
                {
                    int c = Color.parseColor("#22b14c");
                    ZoneCharacteristics zoneCharacteristics = new ZoneCharacteristics(1, 66, 31);
                    put(c, zoneCharacteristics);

                    c = Color.parseColor("#b97a57");
                    zoneCharacteristics = new ZoneCharacteristics(2, 144, 31);
                    put(c, zoneCharacteristics);

                    c = Color.parseColor("#880015");
                    zoneCharacteristics = new ZoneCharacteristics(3, 220, 31);
                    put(c, zoneCharacteristics);

                    c = Color.parseColor("#ffc90e");
                    zoneCharacteristics = new ZoneCharacteristics(4, 66, 81);
                    put(c, zoneCharacteristics);

                    c = Color.parseColor("#7f7f7f");
                    zoneCharacteristics = new ZoneCharacteristics(5, 144, 81);
                    put(c, zoneCharacteristics);

                    c = Color.parseColor("#7092be");
                    zoneCharacteristics = new ZoneCharacteristics(6, 220, 81);
                    put(c, zoneCharacteristics);

                    c = Color.parseColor("#ff7f27");
                    zoneCharacteristics = new ZoneCharacteristics(7, 144, 126);
                    put(c, zoneCharacteristics);

                    c = Color.parseColor("#ffaec9");
                    zoneCharacteristics = new ZoneCharacteristics(8, 24, 106);
                    put(c, zoneCharacteristics);

                    c = Color.parseColor("#ed1c24");
                    zoneCharacteristics = new ZoneCharacteristics(9, 144, 167);
                    put(c, zoneCharacteristics);

                    c = Color.parseColor("#c8bfe7");
                    zoneCharacteristics = new ZoneCharacteristics(10, 266, 106);
                    put(c, zoneCharacteristics);
                }
            };


    /**
     * Passes -1, so unless the results map holds key -1, the highlight is removed and the listener
     * receives zone -1 with null results.
     */
    public void clearSelection() {
        setSelectedZone(-1);
    }
}
