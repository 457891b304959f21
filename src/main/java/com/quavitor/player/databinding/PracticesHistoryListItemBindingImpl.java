/*
 * Binds one practice history entry to a row of ten views: a LinearLayout root and nine text views,
 * one of which is the inherited date view. A caller sets the entry through setItem or setVariable,
 * which sets dirty bit 0x1 and asks for a rebind; invalidateAll sets bit 0x2 instead.
 * executeBindings later takes and clears those bits under the lock, reads the start timestamp and
 * the stats strings from the entry, and writes them to the views. Every read is null-guarded, so a
 * null entry, stats data or stats object leaves the matching texts null.
 */
package com.quavitor.player.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

public class PracticesHistoryListItemBindingImpl extends PracticesHistoryListItemBinding  {

    /**
     * Null here means mapBindings is given no included layouts and no id-only view map, so it
     * collects only the views tagged for binding.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final com.quavitor.player.common.widgets.QuaviTorTextView mboundView2;
    @NonNull
    private final com.quavitor.player.common.widgets.QuaviTorTextView mboundView3;
    @NonNull
    private final com.quavitor.player.common.widgets.QuaviTorTextView mboundView4;
    @NonNull
    private final com.quavitor.player.common.widgets.QuaviTorTextView mboundView5;
    @NonNull
    private final com.quavitor.player.common.widgets.QuaviTorTextView mboundView6;
    @NonNull
    private final com.quavitor.player.common.widgets.QuaviTorTextView mboundView7;
    @NonNull
    private final com.quavitor.player.common.widgets.QuaviTorTextView mboundView8;
    @NonNull
    private final com.quavitor.player.common.widgets.QuaviTorTextView mboundView9;

    /**
     * mapBindings collects the ten bound views from the inflated root into an array indexed 0 to
     * 9, which goes to the private constructor.
     */
    public PracticesHistoryListItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private PracticesHistoryListItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Index 1 is passed up as the date view, and 0 means no observable fields are tracked.
        super(bindingComponent, root, 0
            , (com.quavitor.player.common.widgets.QuaviTorTextView) bindings[1]
            );
        // Each view's tag is cleared once mapBindings has used it to find the view.
        this.date.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (com.quavitor.player.common.widgets.QuaviTorTextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (com.quavitor.player.common.widgets.QuaviTorTextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (com.quavitor.player.common.widgets.QuaviTorTextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (com.quavitor.player.common.widgets.QuaviTorTextView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (com.quavitor.player.common.widgets.QuaviTorTextView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (com.quavitor.player.common.widgets.QuaviTorTextView) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (com.quavitor.player.common.widgets.QuaviTorTextView) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (com.quavitor.player.common.widgets.QuaviTorTextView) bindings[9];
        this.mboundView9.setTag(null);
        // Ties the root view to this binding so the binding can be found from the view later.
        setRootTag(root);
        // Runs after every view is assigned, so the first pass it requests has all its targets. It
        // sets the 0x2 bit, which forces that pass even if no item is ever set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs, so a pending 0x1 bit is replaced. Either bit
                // passes the 0x3 check in executeBindings, so the same full rebind still happens.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including the all-ones start value of the field.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 2 is the binding id of the "item" variable
        if (2 == variableId) {
            setItem((com.quavitor.player.obj.PracticeHistoryItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable com.quavitor.player.obj.PracticeHistoryItem Item) {
        // The entry is stored before the flag is set so the scheduled pass reads the new entry. A
        // null entry is allowed and makes every text null.
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding that property 2 changed, then schedules executeBindings.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so there is never a field change to handle.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the flags under one lock means a setItem that arrives during binding
        // sets a fresh bit and causes another pass instead of being wiped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String itemStatsmPer = null;
        com.quavitor.player.obj.PracticesStatsData itemStatsData = null;
        java.lang.String itemStatsmStl = null;
        java.lang.String itemStatsData3PointFieldGoalsMadeFTMadeFTAttempted = null;
        com.quavitor.player.obj.PracticesStatsData.NewPracticesStats itemStatsDataStats = null;
        java.lang.String itemPracticeStartTimestamp = null;
        java.lang.String itemStatsmPtsFt = null;
        java.lang.String itemStatsmFtPct = null;
        java.lang.String itemStatsmRebounds = null;
        // Read once into a local so the whole pass uses the same entry even if setItem runs
        // meanwhile.
        com.quavitor.player.obj.PracticeHistoryItem item = mItem;
        java.lang.String itemStatsmAst = null;
        java.lang.String itemStatsmStatsData2PointFieldGoalsMadeFTMadeFTAttempted = null;

        // The 0x3 mask covers both the item bit and the invalidate bit. For example, after setItem
        // the flags are 0x1, and 0x1 & 0x3 = 1, so the block runs.
        if ((dirtyFlags & 0x3L) != 0) {


                if (item != null) {
                    // read item.statsData
                    itemStatsData = item.statsData;
                    // read item.getPracticeStartTimestamp()
                    itemPracticeStartTimestamp = item.getPracticeStartTimestamp();
                }


                if (itemStatsData != null) {
                    // read item.statsData.stats
                    itemStatsDataStats = itemStatsData.getStats();
                }


                // The local names do not match their getters: itemStatsmPtsFt holds getPts() and
                // itemStatsmFtPct holds getFgPercentString().
                if (itemStatsDataStats != null) {
                    // read item.statsData.stats.getPer()
                    itemStatsmPer = itemStatsDataStats.getPer();
                    // read item.statsData.stats.getStl()
                    itemStatsmStl = itemStatsDataStats.getStl();
                    // read item.statsData.stats.getFg3PercentString()
                    itemStatsData3PointFieldGoalsMadeFTMadeFTAttempted = itemStatsDataStats.getFg3PercentString();
                    // read item.statsData.stats.getPts()
                    itemStatsmPtsFt = itemStatsDataStats.getPts();
                    // read item.statsData.stats.getFgPercentString()
                    itemStatsmFtPct = itemStatsDataStats.getFgPercentString();
                    // read item.statsData.stats.getReb()
                    itemStatsmRebounds = itemStatsDataStats.getReb();
                    // read item.statsData.stats.getAst()
                    itemStatsmAst = itemStatsDataStats.getAst();
                    // read item.statsData.stats.getFg2PercentString()
                    itemStatsmStatsData2PointFieldGoalsMadeFTMadeFTAttempted = itemStatsDataStats.getFg2PercentString();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Views 2 to 9 show getPts, getFgPercentString, getFg2PercentString,
            // getFg3PercentString, getReb, getAst, getStl and getPer in that order. Null values
            // reach the views as null.
            TextViewBindingAdapter.setText(this.date, itemPracticeStartTimestamp);
            TextViewBindingAdapter.setText(this.mboundView2, itemStatsmPtsFt);
            TextViewBindingAdapter.setText(this.mboundView3, itemStatsmFtPct);
            TextViewBindingAdapter.setText(this.mboundView4, itemStatsmStatsData2PointFieldGoalsMadeFTMadeFTAttempted);
            TextViewBindingAdapter.setText(this.mboundView5, itemStatsData3PointFieldGoalsMadeFTMadeFTAttempted);
            TextViewBindingAdapter.setText(this.mboundView6, itemStatsmRebounds);
            TextViewBindingAdapter.setText(this.mboundView7, itemStatsmAst);
            TextViewBindingAdapter.setText(this.mboundView8, itemStatsmStl);
            TextViewBindingAdapter.setText(this.mboundView9, itemStatsmPer);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): null
    flag mapping end*/
}
