/*
 * Fills one game-history row from a single GameHistoryItem: five text views get the game's start
 * time, both team names and both scores. setItem and invalidateAll set a bit in mDirtyFlags and
 * ask for a rebind. executeBindings later takes and clears those bits under the object lock and
 * copies the item's strings into the labels. No field of the item is observed, so edits made
 * inside it appear only after setItem is called again.
 */
package com.quavitor.player.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class GamesHistoryListItemBindingImpl extends GamesHistoryListItemBinding {

    /**
     * Both lookup tables are null because there are no included layouts and no views found by id
     * alone, so mapBindings finds every view through its binding tag.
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
    @NonNull
    private final com.quavitor.player.common.widgets.QuaviTorTextView mboundView1;
    @NonNull
    private final com.quavitor.player.common.widgets.QuaviTorTextView mboundView2;
    @NonNull
    private final com.quavitor.player.common.widgets.QuaviTorTextView mboundView4;

    public GamesHistoryListItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a six-slot array: slot 0 is the root, slots 1, 2 and 4 are kept in
        // this class, and slots 3 and 5 become the two score labels.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private GamesHistoryListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.quavitor.player.common.widgets.QuaviTorTextView) bindings[3]
            , (com.quavitor.player.common.widgets.QuaviTorTextView) bindings[5]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Each view's lookup tag is cleared once it has been found; setRootTag then stores this
        // binding on the root so a later bind on that view can find it.
        this.mboundView0.setTag(null);
        this.mboundView1 = (com.quavitor.player.common.widgets.QuaviTorTextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (com.quavitor.player.common.widgets.QuaviTorTextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView4 = (com.quavitor.player.common.widgets.QuaviTorTextView) bindings[4];
        this.mboundView4.setTag(null);
        this.team1ScoreLabel.setTag(null);
        this.team2ScoreLabel.setTag(null);
        setRootTag(root);
        // The field starts with every bit set, but this call replaces that with 0x2 before any
        // pass runs, so the first pass fills all labels even if no item is ever set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns instead of ORing, so a pending item bit is dropped; both bits lie
                // under the same 0x3 mask, so the full pass still runs.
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
        // Variable id 2 is the item; any other id returns false, telling the caller this binding
        // did not accept it.
        if (2 == variableId) {
            setItem((com.quavitor.player.obj.GameHistoryItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable com.quavitor.player.obj.GameHistoryItem Item) {
        this.mItem = Item;
        synchronized(this) {
            // ORing keeps a pending rebind-everything bit; listeners of property 2 are told before
            // the rebind is scheduled.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count passed to super is 0, so nothing is observed and this never
        // reports a change.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The bits are read and cleared together under the lock, so a setItem that arrives
            // during this pass sets fresh bits and gets its own rebind.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String itemTeamScore = null;
        java.lang.String itemOpponentTeamScore = null;
        java.lang.String itemGameStartTimestamp = null;
        java.lang.String itemTeamName = null;
        java.lang.String itemOpponentTeamName = null;
        com.quavitor.player.obj.GameHistoryItem item = mItem;

        if ((dirtyFlags & 0x3L) != 0) {



                // A null item leaves all five strings null, and every label is then given null
                // text.
                if (item != null) {
                    // read item.teamScore
                    itemTeamScore = item.getTeamScore();
                    // read item.opponentTeamScore
                    itemOpponentTeamScore = item.getOpponentTeamScore();
                    // read item.gameStartTimestamp
                    itemGameStartTimestamp = item.getGameStartTimestamp();
                    // read item.teamName
                    itemTeamName = item.getTeamName();
                    // read item.opponentTeamName
                    itemOpponentTeamName = item.getOpponentTeamName();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, itemGameStartTimestamp);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, itemTeamName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, itemOpponentTeamName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.team1ScoreLabel, itemTeamScore);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.team2ScoreLabel, itemOpponentTeamScore);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): rebind everything
    flag mapping end*/
}
