/*
 * A shot location view that gives every location the same marker, taken from the shotDrawable
 * attribute when the view is built.
 */
package com.quavitor.player.common.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.quavitor.player.R;
import com.quavitor.player.obj.ShotLocation;

public class SimpleShotLocationView extends AbstractShotLocationsView<ShotLocation> {

    /**
     * Null when the attribute is absent; the one-argument constructor passes null attributes, so
     * only the theme can supply it then.
     */
    private Drawable shotDrawable;

    public SimpleShotLocationView(Context context) {
        super(context);
        initDrawables(context, null);
    }

    public SimpleShotLocationView(Context context, AttributeSet attrs) {
        // A default style attribute of 0 leaves the layout and theme as the only sources of
        // shotDrawable.
        this(context, attrs, 0);
    }

    public SimpleShotLocationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawables(context, attrs);
    }

    private void initDrawables(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SimpleShotLocationView);
        shotDrawable = array.getDrawable(R.styleable.SimpleShotLocationView_shotDrawable);
        array.recycle();
    }

    protected Drawable getShotDrawable(ShotLocation location) {
        // The location is ignored, and every entry gets the same Drawable instance.
        return shotDrawable;
    }
}
