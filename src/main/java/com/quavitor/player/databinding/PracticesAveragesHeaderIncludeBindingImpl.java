/*
 * Fills a header of six score labels from the pts, reb, ast, stl, to and per strings of
 * first.totalStatsData.stats. setFirst and invalidateAll set a bit in mDirtyFlags and ask for a
 * rebind. executeBindings then takes and clears those bits under the lock, walks from the item
 * down to the stats object with a null check at each step, and hands each string to its label. The
 * item is not observed, so edits inside it show only after setFirst is called again.
 */
package com.quavitor.player.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PracticesAveragesHeaderIncludeBindingImpl extends PracticesAveragesHeaderIncludeBinding {

    /**
     * There are no included layouts and no id-only views, so every view is found through its
     * binding tag.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public PracticesAveragesHeaderIncludeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Fills a seven-slot array: slot 0 is the root LinearLayout and slots 1 to 6 are the
        // labels.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private PracticesAveragesHeaderIncludeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot numbers come from the layout, while the arguments follow the base class field
        // order. So slot 3 becomes astScoreLabel, 6 perScoreLabel, 1 ptsScoreLabel, 2
        // rebScoreLabel, 4 stlScoreLabel and 5 toScoreLabel; swapping two here shows values in the
        // wrong labels.
        super(bindingComponent, root, 0
            , (com.quavitor.player.common.widgets.QuaviTorTextView) bindings[3]
            , (com.quavitor.player.common.widgets.QuaviTorTextView) bindings[6]
            , (com.quavitor.player.common.widgets.QuaviTorTextView) bindings[1]
            , (com.quavitor.player.common.widgets.QuaviTorTextView) bindings[2]
            , (com.quavitor.player.common.widgets.QuaviTorTextView) bindings[4]
            , (com.quavitor.player.common.widgets.QuaviTorTextView) bindings[5]
            );
        this.astScoreLabel.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.perScoreLabel.setTag(null);
        this.ptsScoreLabel.setTag(null);
        this.rebScoreLabel.setTag(null);
        this.stlScoreLabel.setTag(null);
        this.toScoreLabel.setTag(null);
        setRootTag(root);
        // The field starts as all ones, but this call replaces that with 0x2, so the first pass
        // runs even if first is never set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns instead of ORing; a dropped first bit does not matter, because both
                // bits lie under the 0x3 mask.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 1 is first; any other id returns false.
        if (1 == variableId) {
            setFirst((com.quavitor.player.obj.PracticeHistoryItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setFirst(@Nullable com.quavitor.player.obj.PracticeHistoryItem First) {
        this.mFirst = First;
        synchronized(this) {
            // ORing keeps a pending rebind-everything bit, and listeners of property 1 are told
            // before the rebind is scheduled.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count is 0, so no field is observed and this always reports no change.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing the bits together under the lock means a setFirst made during
            // this pass gets its own rebind.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String firstTotalStatsDataStatsTo = null;
        java.lang.String firstTotalStatsDataStatsAst = null;
        java.lang.String firstTotalStatsDataStatsPts = null;
        java.lang.String firstTotalStatsDataStatsReb = null;
        java.lang.String firstTotalStatsDataStatsStl = null;
        java.lang.String firstTotalStatsDataStatsPer = null;
        com.quavitor.player.obj.PracticeHistoryItem first = mFirst;
        com.quavitor.player.obj.PracticesStatsData firstTotalStatsData = null;
        com.quavitor.player.obj.PracticesStatsData.NewPracticesStats firstTotalStatsDataStats = null;

        if ((dirtyFlags & 0x3L) != 0) {



                // totalStatsData is read as a field and stats through a getter. Any null link
                // leaves all six strings null: for example, if first is set but its totalStatsData
                // is null, every label receives null.
                if (first != null) {
                    // read first.totalStatsData
                    firstTotalStatsData = first.totalStatsData;
                }


                if (firstTotalStatsData != null) {
                    // read first.totalStatsData.stats
                    firstTotalStatsDataStats = firstTotalStatsData.getStats();
                }


                if (firstTotalStatsDataStats != null) {
                    // read first.totalStatsData.stats.to
                    firstTotalStatsDataStatsTo = firstTotalStatsDataStats.getTo();
                    // read first.totalStatsData.stats.ast
                    firstTotalStatsDataStatsAst = firstTotalStatsDataStats.getAst();
                    // read first.totalStatsData.stats.pts
                    firstTotalStatsDataStatsPts = firstTotalStatsDataStats.getPts();
                    // read first.totalStatsData.stats.reb
                    firstTotalStatsDataStatsReb = firstTotalStatsDataStats.getReb();
                    // read first.totalStatsData.stats.stl
                    firstTotalStatsDataStatsStl = firstTotalStatsDataStats.getStl();
                    // read first.totalStatsData.stats.per
                    firstTotalStatsDataStatsPer = firstTotalStatsDataStats.getPer();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Each label gets the string whose name matches it, and the assignment depends only on
            // the stats object read above.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.astScoreLabel, firstTotalStatsDataStatsAst);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.perScoreLabel, firstTotalStatsDataStatsPer);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.ptsScoreLabel, firstTotalStatsDataStatsPts);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.rebScoreLabel, firstTotalStatsDataStatsReb);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.stlScoreLabel, firstTotalStatsDataStatsStl);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.toScoreLabel, firstTotalStatsDataStatsTo);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): first
        flag 1 (0x2L): rebind everything
    flag mapping end*/
}
