/*
 * Fills the three shooting lines of the practice progress block with made/attempted text from
 * first.totalStatsData.stats: fg with fga, ft with fta, and fg3 with fga3. setFirst and
 * invalidateAll set a bit in mDirtyFlags and request a rebind. executeBindings later takes and
 * clears those bits under the lock, reads six strings down a null-checked chain and joins each
 * pair with a slash. The three progress views and three label texts are found by id and handed to
 * the base class, but nothing here writes them.
 */
package com.quavitor.player.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quavitor.player.R;

public class PracticesBlockProgressbarsBindingImpl extends PracticesBlockProgressbarsBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps six view ids to slots 4 to 9 so mapBindings finds those views by id rather than by
        // tag. Slot 0 is the root and slots 1 to 3 are the tagged labels.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.fg_progress, 4);
        sViewsWithIds.put(R.id.fg_label_text, 5);
        sViewsWithIds.put(R.id.ft_progress, 6);
        sViewsWithIds.put(R.id.ft_label_text, 7);
        sViewsWithIds.put(R.id.three_pt_progress, 8);
        sViewsWithIds.put(R.id.three_pt_label_text, 9);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public PracticesBlockProgressbarsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Ten slots in all: the root, three tagged labels and six views found by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private PracticesBlockProgressbarsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments follow the base field order. fg takes slots 1, 5 and 4 (label, label text,
        // progress), ft takes 2, 7 and 6, and threePt takes 3, 9 and 8.
        super(bindingComponent, root, 0
            , (com.quavitor.player.common.widgets.QuaviTorTextView) bindings[1]
            , (com.quavitor.player.common.widgets.QuaviTorTextView) bindings[5]
            , (com.quavitor.player.common.widgets.STProgressView) bindings[4]
            , (com.quavitor.player.common.widgets.QuaviTorTextView) bindings[2]
            , (com.quavitor.player.common.widgets.QuaviTorTextView) bindings[7]
            , (com.quavitor.player.common.widgets.STProgressView) bindings[6]
            , (com.quavitor.player.common.widgets.QuaviTorTextView) bindings[3]
            , (com.quavitor.player.common.widgets.QuaviTorTextView) bindings[9]
            , (com.quavitor.player.common.widgets.STProgressView) bindings[8]
            );
        // Only the root and the three tagged labels have their tags cleared; the views found by id
        // are not touched.
        this.fgLabel.setTag(null);
        this.ftLabel.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.threePtLabel.setTag(null);
        setRootTag(root);
        // The field starts as all ones, but this call replaces that with 0x2 before the first
        // pass.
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
            // Reading and clearing the bits together under the lock gives a setFirst made during
            // this pass its own rebind.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String firstTotalStatsDataStatsFga3 = null;
        java.lang.String firstTotalStatsDataStatsFg3 = null;
        java.lang.String firstTotalStatsDataStatsFt = null;
        java.lang.String firstTotalStatsDataStatsFg = null;
        java.lang.String fgLabelJavaLangStringFirstTotalStatsDataStatsFgA = null;
        java.lang.String ftLabelJavaLangStringFirstTotalStatsDataStatsFtA = null;
        java.lang.String threePtLabelJavaLangStringFirstTotalStatsDataStatsFg3A = null;
        java.lang.String firstTotalStatsDataStatsFta = null;
        java.lang.String firstTotalStatsDataStatsFga = null;
        java.lang.String fgLabelJavaLangStringFirstTotalStatsDataStatsFgAFirstTotalStatsDataStatsFg = null;
        java.lang.String threePtLabelJavaLangStringFirstTotalStatsDataStatsFga3B = null;
        java.lang.String ftLabelJavaLangStringFirstTotalStatsDataStatsFtAFirstTotalStatsDataStatsFta = null;
        com.quavitor.player.obj.PracticeHistoryItem first = mFirst;
        com.quavitor.player.obj.PracticesStatsData firstTotalStatsData = null;
        com.quavitor.player.obj.PracticesStatsData.NewPracticesStats firstTotalStatsDataStats = null;

        if ((dirtyFlags & 0x3L) != 0) {



                // Each link of the chain is null-checked, so a null first, totalStatsData or stats
                // leaves all six strings null.
                if (first != null) {
                    // read first.totalStatsData
                    firstTotalStatsData = first.totalStatsData;
                }


                if (firstTotalStatsData != null) {
                    // read first.totalStatsData.stats
                    firstTotalStatsDataStats = firstTotalStatsData.getStats();
                }


                if (firstTotalStatsDataStats != null) {
                    // read first.totalStatsData.stats.fga3
                    firstTotalStatsDataStatsFga3 = firstTotalStatsDataStats.getFga3();
                    // read first.totalStatsData.stats.fg3
                    firstTotalStatsDataStatsFg3 = firstTotalStatsDataStats.getFg3();
                    // read first.totalStatsData.stats.ft
                    firstTotalStatsDataStatsFt = firstTotalStatsDataStats.getFt();
                    // read first.totalStatsData.stats.fg
                    firstTotalStatsDataStatsFg = firstTotalStatsDataStats.getFg();
                    // read first.totalStatsData.stats.fta
                    firstTotalStatsDataStatsFta = firstTotalStatsDataStats.getFta();
                    // read first.totalStatsData.stats.fga
                    firstTotalStatsDataStatsFga = firstTotalStatsDataStats.getFga();
                }
            // read ("" + first.totalStatsData.stats.fg) + ("/")
            fgLabelJavaLangStringFirstTotalStatsDataStatsFgA = ("" + firstTotalStatsDataStatsFg) + ("/");
            // read (("" + first.totalStatsData.stats.fg) + ("/")) + (first.totalStatsData.stats.fga)
            fgLabelJavaLangStringFirstTotalStatsDataStatsFgAFirstTotalStatsDataStatsFg = (fgLabelJavaLangStringFirstTotalStatsDataStatsFgA) + (firstTotalStatsDataStatsFga);
            // read ("" + first.totalStatsData.stats.fg3) + ("/")
            threePtLabelJavaLangStringFirstTotalStatsDataStatsFg3A = ("" + firstTotalStatsDataStatsFg3) + ("/");
            // read (("" + first.totalStatsData.stats.fg3) + ("/")) + (first.totalStatsData.stats.fga3)
            threePtLabelJavaLangStringFirstTotalStatsDataStatsFga3B = (threePtLabelJavaLangStringFirstTotalStatsDataStatsFg3A) + (firstTotalStatsDataStatsFga3);
            // read ("" + first.totalStatsData.stats.ft) + ("/")
            ftLabelJavaLangStringFirstTotalStatsDataStatsFtA = ("" + firstTotalStatsDataStatsFt) + ("/");
            // read (("" + first.totalStatsData.stats.ft) + ("/")) + (first.totalStatsData.stats.fta)
            ftLabelJavaLangStringFirstTotalStatsDataStatsFtAFirstTotalStatsDataStatsFta = (ftLabelJavaLangStringFirstTotalStatsDataStatsFtA) + (firstTotalStatsDataStatsFta);
        }
        // Each label gets made + "/" + attempted; for example, fg "5" and fga "12" give "5/12".
        // The joining runs even when the chain stopped at a null, and string concatenation turns
        // null into the text "null", so a null first shows "null/null" in all three labels.
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.fgLabel, fgLabelJavaLangStringFirstTotalStatsDataStatsFgAFirstTotalStatsDataStatsFg);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.ftLabel, ftLabelJavaLangStringFirstTotalStatsDataStatsFtAFirstTotalStatsDataStatsFta);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.threePtLabel, threePtLabelJavaLangStringFirstTotalStatsDataStatsFga3B);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): first
        flag 1 (0x2L): rebind everything
    flag mapping end*/
}
