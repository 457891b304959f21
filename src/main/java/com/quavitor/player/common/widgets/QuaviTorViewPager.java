/*
 * A ViewPager on which finger swiping between pages is off unless the swipes_enabled attribute is
 * true. Both touch overrides consult the same flag, set once from layout attributes.
 */
package com.quavitor.player.common.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.quavitor.player.R;

/**
 * Custom View Pager to turn off swipes to slides
 */
public class QuaviTorViewPager extends ViewPager {

    /**
     * The one-argument constructor reads no attributes, so this stays false and pagers built in
     * code never swipe.
     */
    private boolean isSwipeEnabled;

    public QuaviTorViewPager(Context context) {
        super(context);
    }

    public QuaviTorViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAttributes(context, attrs);
    }

    private void setAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.QuaviTorViewPager);
        isSwipeEnabled = array.getBoolean(R.styleable.QuaviTorViewPager_swipes_enabled, false);
        array.recycle();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (isSwipeEnabled) return super.onInterceptTouchEvent(event);
        // Not intercepting leaves the touches to the child pages.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isSwipeEnabled) return super.onTouchEvent(event);
        // Returning true consumes the touch without scrolling, so the gesture does not pass on to
        // the parent views.
        return true;
    }
}
