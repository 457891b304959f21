/*
 * Draws the hint overlay: a translucent black sheet with holes cut where the highlighted controls
 * are, a white outline round each hole, an explanatory image beside each, and a wrapped title at
 * the top. The helper supplies screen-coordinate rectangles through the setters. onDraw draws each
 * part only when the rectangles it needs are present. The holes are drawn with a CLEAR transfer
 * mode after the background, which is why the view uses a software layer.
 */
package com.quavitor.player.ui.workouts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.quavitor.player.FontManager;
import com.quavitor.player.R;

public class ShootingHintView extends View {

    private Rect filterIconRect;
    private Rect featuredWorkoutRect;
    private Rect newItemRect;
    private Rect starRect;

    private Bitmap searchDescImage;
    private Bitmap featuredDescImage;
    private Bitmap starsDescImage;
    private Bitmap filtersDescImage;
    private Bitmap newItemDescImage;

    private Rect filtersRect;

    private String title;
    private int titleMargin;

    private TextPaint textItemTitlePaint;
    private TextPaint textItemDescPaint;
    private TextPaint titlePaint;

    /**
     * itemSolidPaint clears pixels, so any shape drawn with it becomes a hole in the dim
     * background; itemStrokePaint then outlines the same shape.
     */
    private Paint itemSolidPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint itemStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint bgPaint = new Paint();

    /**
     * An offset in raw pixels, not scaled by screen density.
     */
    private final int PADDING = 16;

    private int statusBarHeight;

    public ShootingHintView(Context context) {
        super(context);

        init();
    }

    public ShootingHintView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public ShootingHintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        textItemTitlePaint = new TextPaint();
        textItemDescPaint = new TextPaint();
        titlePaint = new TextPaint();

        itemSolidPaint.setColor(Color.BLACK);
        itemSolidPaint.setStyle(Paint.Style.FILL);
        // CLEAR ignores the paint colour and makes every covered pixel fully transparent.
        itemSolidPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // Mostly opaque black, so the screen below shows through dimly.
        bgPaint.setColor(0xc1000000);

        itemStrokePaint.setColor(Color.WHITE);
        itemStrokePaint.setStyle(Paint.Style.STROKE);
        itemStrokePaint.setStrokeWidth(2f);

        textItemTitlePaint.setColor(0x00ffffff);
        textItemTitlePaint.setAntiAlias(true);
        textItemTitlePaint.setTypeface(FontManager.getInstance().getFont(getContext(), getContext().getString(R.string.font_oswald_light)));
        textItemTitlePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.zone_map_text_size));

        textItemDescPaint.setColor(0x00ffffff);
        textItemDescPaint.setAntiAlias(true);
        textItemDescPaint.setTypeface(FontManager.getInstance().getFont(getContext(), getContext().getString(R.string.font_edmondsans_regular)));
        textItemDescPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_mid));

        titlePaint.setColor(ContextCompat.getColor(getContext(), R.color.orange));
        titlePaint.setAntiAlias(true);
        titlePaint.setTypeface(FontManager.getInstance().getFont(getContext(), getContext().getString(R.string.font_oswald_bold)));
        titlePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_small));

        title = getContext().getString(R.string.shooting_hint_title);

        titleMargin = getContext().getResources().getDimensionPixelSize(R.dimen.margin_small);

        // ARGB_8888 keeps the alpha channel of the hint images.
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

        searchDescImage = BitmapFactory.decodeResource(getResources(), R.drawable.hint_search, bitmapOptions);
        featuredDescImage = BitmapFactory.decodeResource(getResources(), R.drawable.hint_featured, bitmapOptions);
        starsDescImage = BitmapFactory.decodeResource(getResources(), R.drawable.hint_stars, bitmapOptions);
        newItemDescImage = BitmapFactory.decodeResource(getResources(), R.drawable.hint_new_item, bitmapOptions);
        filtersDescImage = BitmapFactory.decodeResource(getResources(), R.drawable.hint_filters, bitmapOptions);

        // With a software layer the view draws into its own bitmap, so CLEAR erases only pixels
        // this view drew, leaving holes through which the content below shows.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);

        // super.onMeasure runs last, so its measured size is the one kept; for EXACTLY and AT_MOST
        // specs, View's default size is also the spec size, so the view takes all the space
        // offered.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setStatusBarHeight(int height) {
        this.statusBarHeight = height;
    }

    public void setFilterIconRect(Rect filterIconRect) {
        this.filterIconRect = filterIconRect;
    }

    public void setFiltersRect(Rect filtersRect) {
        this.filtersRect = filtersRect;
    }

    public void setFeaturedWorkoutRect(Rect featuredWorkoutRect) {
        this.featuredWorkoutRect = featuredWorkoutRect;
    }

    public void setNewItemRect(Rect newItemRect) {
        this.newItemRect = newItemRect;
    }

    public void setStarIconRect(Rect starRect) {
        this.starRect = starRect;
    }

    private void drawCircle(Canvas canvas, Rect rect, int padding) {
        // The circle encloses the rect's longer side plus the padding, e.g. a 40 by 24 rect with
        // padding 16 gives radius 20 + 16 = 36 around its centre; integer division drops half a
        // pixel on odd sizes.
        int radius = Math.max(rect.width(), rect.height()) / 2 + padding;
        int cx = rect.left + rect.width() / 2;
        int cy = rect.top + rect.height() / 2;

        // The clear fill comes first and the stroke second, so the outline stays visible around
        // the hole.
        canvas.drawCircle(cx, cy, radius, itemSolidPaint);
        canvas.drawCircle(cx, cy, radius, itemStrokePaint);
    }

    private void drawTextOnRect(Canvas canvas, String text, int x, int y, int textWidth, TextPaint textPaint, Layout.Alignment alignment) {
        // StaticLayout wraps the text to textWidth; the canvas is translated so the layout's
        // origin lands at (x, y), then restored so later drawing is not shifted.
        StaticLayout sl = new StaticLayout(text, textPaint,
                textWidth, alignment, 1.0f, 1.0f, true);

        canvas.save();
        canvas.translate(x, y);
        sl.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The background must come first, because the CLEAR shapes drawn after it cut holes only
        // in what is already on the canvas.
        canvas.drawRect(0, 0, getWidth(), getHeight(), bgPaint);

        if (filterIconRect != null) {
            drawCircle(canvas, filterIconRect, 0);
            // The image's right edge meets the icon rect's left edge, and its top sits at the
            // rect's vertical centre.
            canvas.drawBitmap(searchDescImage, filterIconRect.left - searchDescImage.getWidth(), filterIconRect.centerY(), null);
        }

        if (featuredWorkoutRect != null) {
            canvas.drawRect(featuredWorkoutRect.left, featuredWorkoutRect.top, featuredWorkoutRect.right, featuredWorkoutRect.bottom, itemSolidPaint);
            canvas.drawRect(featuredWorkoutRect.left, featuredWorkoutRect.top, featuredWorkoutRect.right, featuredWorkoutRect.bottom, itemStrokePaint);
            // The image's left edge sits PADDING from the view's edge, and its bottom overlaps the
            // featured rect's top by 2 * PADDING.
            canvas.drawBitmap(featuredDescImage, PADDING, featuredWorkoutRect.top - featuredDescImage.getHeight() + PADDING * 2, null);
        }

        if (starRect != null) {
            drawCircle(canvas, starRect, PADDING);
            // For a square icon the circle reaches PADDING below the rect, so the image starts at
            // the circle's lower edge; e.g. a 24 px icon at top 300 has centre 312 and radius 28,
            // so the circle ends at 340, which equals the bottom of 324 plus 16.
            canvas.drawBitmap(starsDescImage, starRect.centerX(), starRect.bottom + PADDING, null);
        }

        if (newItemRect != null) {
            drawCircle(canvas, newItemRect, PADDING);
            // For a square icon the circle's left edge is the rect's left minus PADDING, and the
            // image's right edge is placed exactly there.
            canvas.drawBitmap(newItemDescImage, newItemRect.left - newItemDescImage.getWidth() - PADDING, newItemRect.centerY(), null);
        }

        // The filters image is positioned from the star rect's right edge, so both rects must be
        // known.
        if (filtersRect != null && starRect != null) {
            canvas.drawRect(filtersRect.left, filtersRect.top, filtersRect.right, filtersRect.bottom, itemSolidPaint);
            canvas.drawRect(filtersRect.left, filtersRect.top, filtersRect.right, filtersRect.bottom, itemStrokePaint);
            canvas.drawBitmap(filtersDescImage, starRect.right + PADDING * 2, filtersRect.bottom, null);
        }

        if (filterIconRect != null) {
            // The title starts at titleMargin, 3 px below statusBarHeight, which stays 0 until
            // calculateStatusBarHeight runs. It wraps to the width left of the search image, e.g.
            // an icon at left 900 with a 400 px image gives 500 px.
            drawTextOnRect(canvas, title, titleMargin, statusBarHeight + 3, filterIconRect.left - searchDescImage.getWidth(), titlePaint, Layout.Alignment.ALIGN_NORMAL);
        }
    }

}
