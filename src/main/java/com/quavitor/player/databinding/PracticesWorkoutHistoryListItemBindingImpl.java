/*
 * Binds a History.HistoryItem to a workout history row of four views: a LinearLayout root, two
 * text views and the inherited percent view. setItem or setVariable stores the item, sets dirty
 * bit 0x1 and asks for a rebind, while invalidateAll sets bit 0x2. executeBindings takes and
 * clears the bits under the lock, then writes the item's date, name and percents strings to their
 * views. A null item sends null to all three views.
 */
package com.quavitor.player.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

public class PracticesWorkoutHistoryListItemBindingImpl extends PracticesWorkoutHistoryListItemBinding  {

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
    private final com.quavitor.player.common.widgets.QuaviTorTextView mboundView1;
    @NonNull
    private final com.quavitor.player.common.widgets.QuaviTorTextView mboundView2;

    /**
     * mapBindings collects the four tagged views into an array indexed 0 to 3.
     */
    public PracticesWorkoutHistoryListItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private PracticesWorkoutHistoryListItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Index 3 goes up as percent, and 0 means no observable fields are tracked.
        super(bindingComponent, root, 0
            , (com.quavitor.player.common.widgets.QuaviTorTextView) bindings[3]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (com.quavitor.player.common.widgets.QuaviTorTextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (com.quavitor.player.common.widgets.QuaviTorTextView) bindings[2];
        this.mboundView2.setTag(null);
        // Tags are cleared on every view, including the inherited percent view, once lookup is
        // done.
        this.percent.setTag(null);
        setRootTag(root);
        // Called last so the 0x2 bit forces a first pass after all views are assigned, even if no
        // item is ever set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is an assignment, not an OR. Either bit alone passes the 0x3 check, so a
                // pending item bit makes no difference once it is replaced.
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
        // 2 is the binding id of the "item" variable
        if (2 == variableId) {
            setItem((com.quavitor.player.ui.statistics.practices.History.HistoryItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable com.quavitor.player.ui.statistics.practices.History.HistoryItem Item) {
        this.mItem = Item;
        synchronized(this) {
            // The flag is set under the same lock executeBindings uses, so a change made during
            // binding triggers another pass.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and zeroing the flags together means hasPendingBindings reports false once
            // this pass starts.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String itemDate = null;
        java.lang.String itemPercents = null;
        java.lang.String itemName = null;
        com.quavitor.player.ui.statistics.practices.History.HistoryItem item = mItem;

        if ((dirtyFlags & 0x3L) != 0) {



                if (item != null) {
                    // read item.date
                    itemDate = item.getDate();
                    // read item.percents
                    itemPercents = item.getPercents();
                    // read item.name
                    itemName = item.getName();
                }
        }
        // Index 1 gets the date and index 2 the name. The 0x3 mask holds for any set bit, for
        // example 0x2 after invalidateAll.
        if ((dirtyFlags & 0x3L) != 0) {

            TextViewBindingAdapter.setText(this.mboundView1, itemDate);
            TextViewBindingAdapter.setText(this.mboundView2, itemName);
            TextViewBindingAdapter.setText(this.percent, itemPercents);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): null
    flag mapping end*/
}
