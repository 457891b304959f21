/*
 * Shows a ViewPager's page titles as a scrollable row of TextViews and keeps it in step with the
 * pager. setViewPager builds the tabs and registers one PageListener. That listener records the
 * scroll position, which places the selection rectangle and the strip's scroll, and the selected
 * page, which decides which tab is styled. It then forwards every event to the delegate. Style
 * setters restyle the existing tabs or only redraw them. setShouldExpand must come before
 * setViewPager, because it is read only when tabs are added.
 */
package com.quavitor.player.common.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tab titles for a ViewPager, one per page title. Clicking a tab opens its page. The
 * selected tab gets the selection typeface and the selected state of the text colors, and is
 * outlined by a rectangle (of selectionRectWidth, following the pager while it scrolls).
 * Tabs are separated by vertical dividers of dividerWidth and padded by 12dp plus selectionPadding
 * on both sides; a width of 0 draws nothing. With shouldExpand the tabs share the strip's width.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * This state set is passed to getColorForState so that the selection rectangle uses
     * textColor's selected colour.
     */
    private static final int[] SELECTED_STATE = {android.R.attr.state_selected};

    /**
     * This is the scroll view's only child, and it holds only TextViews, which updateTabStyles
     * casts its children to.
     */
    private final LinearLayout tabsContainer;
    /**
     * A single instance is kept so that setViewPager can remove it before adding it, and calling
     * setViewPager again with the same pager doesn't register it twice.
     */
    private final PageListener pageListener = new PageListener();
    private final Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * This is 12dp converted to pixels and rounded, so 24px at density 2.
     */
    private final int tabPadding;

    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    /**
     * currentPosition and currentPositionOffset follow every scroll event and place the rectangle.
     * selectedPosition changes only in onPageSelected and decides which tab gets the selected
     * styling.
     */
    private int currentPosition;
    private float currentPositionOffset;
    private int selectedPosition;

    /**
     * Read only in addTab, so changing it after setViewPager leaves the layout params of the
     * existing tabs unchanged.
     */
    private boolean shouldExpand;
    /**
     * 0 leaves each TextView at its own text size, because updateTabStyles applies only positive
     * sizes.
     */
    private int textSize;
    private ColorStateList textColor;
    private Typeface typeface;
    private int typefaceStyle = Typeface.NORMAL;
    /**
     * Null is passed on to TextView.setTypeface together with the style, which then falls back to
     * the default family in that style.
     */
    private Typeface selectionTypeface;
    private int selectionTypefaceStyle = Typeface.BOLD;
    /**
     * Both widths are in pixels: this one is the rectangle's stroke width and dividerWidth is each
     * divider's full thickness.
     */
    private float selectionRectWidth;
    private float dividerWidth;
    private int selectionPadding;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // fillViewport lets the container stretch to the strip's width, which the weighted tabs of
        // shouldExpand need. setWillNotDraw(false) lets this ViewGroup's onDraw run.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // STROKE draws the selection as an outline around the tab rather than as a filled box over
        // its text.
        rectPaint.setStyle(Paint.Style.STROKE);
        tabPadding = Math.round(12 * getResources().getDisplayMetrics().density);
    }

    /**
     * Builds one tab per page of the pager's current adapter, so the adapter must be set first.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);

        // Rebuilding from scratch means that a second call, for example after the page count
        // changes, leaves no stale tabs.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            addTab(i, adapter.getPageTitle(i));
        }
        // The rectangle starts on the current item with no offset and stays there until the first
        // onPageScrolled arrives.
        currentPosition = selectedPosition = pager.getCurrentItem();
        currentPositionOffset = 0f;
        // Has to run after the tabs are added, since updateTabStyles restyles only the container's
        // existing children.
        updateTabStyles();
    }

    /**
     * The strip listens to the pager itself and passes every event on to this one listener; a new
     * listener replaces the previous one.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
    }

    /**
     * The size is in pixels.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        updateTabStyles();
    }

    public void setTextColor(ColorStateList textColor) {
        this.textColor = textColor;
        updateTabStyles();
    }

    public void setTypeface(Typeface typeface, int style) {
        this.typeface = typeface;
        this.typefaceStyle = style;
        updateTabStyles();
    }

    public void setTypefaceForSelection(Typeface typeface, int style) {
        this.selectionTypeface = typeface;
        this.selectionTypefaceStyle = style;
        updateTabStyles();
    }

    public void setSelectionRectWidth(float selectionRectWidth) {
        this.selectionRectWidth = selectionRectWidth;
        // The rectangle width affects only drawing, so a redraw is enough and the tabs aren't
        // restyled.
        invalidate();
    }

    public void setDividerWidth(float dividerWidth) {
        this.dividerWidth = dividerWidth;
        invalidate();
    }

    public void setSelectionPadding(int selectionPadding) {
        this.selectionPadding = selectionPadding;
        updateTabStyles();
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured separately for each tab. The pager then reports the change
                // back through PageListener, which moves the rectangle and the styling.
                pager.setCurrentItem(position);
            }
        });
        // A zero width with weight 1 splits the container equally among the tabs. Otherwise each
        // tab is as wide as its text plus its padding.
        tabsContainer.addView(tab, shouldExpand
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            boolean selected = i == selectedPosition;
            tab.setSelected(selected);
            // Padding is the same on both sides: at density 2 with selectionPadding 6, each side
            // gets 24 + 6 = 30px.
            tab.setPadding(tabPadding + selectionPadding, 0, tabPadding + selectionPadding, 0);
            if (textSize > 0) {
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
            if (textColor != null) {
                tab.setTextColor(textColor);
            }
            // Both typefaces are applied again on every call, so when the selection moves, the old
            // tab goes back to typeface and the new one gets selectionTypeface.
            tab.setTypeface(selected ? selectionTypeface : typeface, selected ? selectionTypefaceStyle : typefaceStyle);
        }
        invalidate();
    }

    /**
     * Keeps the tab at this position (moved on by the scroll offset) in the middle of the strip.
     */
    private void scrollToTab(int position, float offset) {
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Centres the tab after shifting it by the scroll offset. For example, a tab at left
            // 300, width 100 and offset 0.5 in a 400px strip gives 300 + 50 - 150 = 200.
            // HorizontalScrollView keeps the value within its scroll range.
            scrollTo(tab.getLeft() + (int) (tab.getWidth() * offset) - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        if (count == 0) {
            return;
        }
        int height = getHeight();
        // Dividers use textColor's default colour, or white when no colours are set. The rectangle
        // falls back to this colour as well.
        int color = textColor != null ? textColor.getDefaultColor() : Color.WHITE;

        if (dividerWidth > 0) {
            dividerPaint.setColor(color);
            for (int i = 0; i < count - 1; i++) {
                // Each divider straddles the boundary between two tabs, so none is drawn after the
                // last tab. It spans the middle half of the height, from 25% to 75%.
                float x = tabsContainer.getChildAt(i).getRight();
                canvas.drawRect(x - dividerWidth / 2, height * 0.25f, x + dividerWidth / 2, height * 0.75f, dividerPaint);
            }
        }

        // The bound check skips the rectangle when the pager reports an item that has no tab built
        // for it.
        if (selectionRectWidth > 0 && currentPosition < count) {
            View current = tabsContainer.getChildAt(currentPosition);
            float left = current.getLeft();
            float right = current.getRight();
            if (currentPositionOffset > 0f && currentPosition < count - 1) {
                View next = tabsContainer.getChildAt(currentPosition + 1);
                // The edges are interpolated towards the next tab. With offset 0.25, a tab at
                // 0..100 and a next tab at 100..300 give 25..150.
                left += (next.getLeft() - left) * currentPositionOffset;
                right += (next.getRight() - right) * currentPositionOffset;
            }
            rectPaint.setColor(textColor != null ? textColor.getColorForState(SELECTED_STATE, color) : color);
            rectPaint.setStrokeWidth(selectionRectWidth);
            // The stroke is centred on the rectangle's edge, so a half-stroke inset keeps it
            // inside the tab and within the strip's height.
            float inset = selectionRectWidth / 2;
            canvas.drawRect(left + inset, inset, right - inset, height - inset, rectPaint);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Position and offset are stored before scrolling and redrawing, so the rectangle and
            // the strip's scroll move together with the page.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            scrollToTab(position, positionOffset);
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The rectangle follows every scroll step, but the selected styling moves only when
            // the pager reports a new selected page.
            selectedPosition = position;
            updateTabStyles();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // When scrolling stops, the current item is centred again with zero offset,
                // replacing whatever offset the last scroll event left.
                scrollToTab(pager.getCurrentItem(), 0f);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
