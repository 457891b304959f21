/*
 * The concrete binding for fragment_practices_details, which resolves its views once and forwards
 * the bound PracticeHistoryItem into two included layouts. The static tables map view ids and
 * include slots to indexes of a 26-entry array that mapBindings fills, and the constructor picks
 * views out of that array. Setting the item or invalidating sets bits in mDirtyFlags and requests
 * a rebind. executeBindings later consumes those bits, pushes the item to both child bindings and
 * runs their own pending bindings.
 */
package com.quavitor.player.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quavitor.player.R;

public class FragmentPracticesDetailsBindingImpl extends FragmentPracticesDetailsBinding  {

  @Nullable
  private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final android.util.SparseIntArray sViewsWithIds;
  static {
    // 26 is the size of the bindings array: slots 0 to 3 hold tagged containers, 4 and 5 the
    // included layouts, and 6 to 25 the views with ids.
    sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(26);
    // Inside the container in slot 1, the practices_block_progressbars include is stored in slot
    // 5; inside slot 2, the averages header include goes to slot 4.
    sIncludes.setIncludes(1, 
            new String[] {"practices_block_progressbars"},
            new int[] {5},
            new int[] {R.layout.practices_block_progressbars});
    sIncludes.setIncludes(2, 
            new String[] {"practices_averages_header_include"},
            new int[] {4},
            new int[] {R.layout.practices_averages_header_include});
    // Each id maps to its slot in the bindings array; for example date_label goes to slot 6, which
    // the constructor casts into the dateLabel field.
    sViewsWithIds = new android.util.SparseIntArray();
    sViewsWithIds.put(R.id.date_label, 6);
    sViewsWithIds.put(R.id.mode_radio, 7);
    sViewsWithIds.put(R.id.scrimmages_btn, 8);
    sViewsWithIds.put(R.id.shooting_drills_btn, 9);
    sViewsWithIds.put(R.id.averages_label, 10);
    sViewsWithIds.put(R.id.box_score_btn, 11);
    sViewsWithIds.put(R.id.overall_charts_radio, 12);
    sViewsWithIds.put(R.id.zone_map_radio_btn, 13);
    sViewsWithIds.put(R.id.shot_chart_radio_btn, 14);
    sViewsWithIds.put(R.id.zone_map_points, 15);
    sViewsWithIds.put(R.id.zone_map, 16);
    sViewsWithIds.put(R.id.shot_chart_view, 17);
    sViewsWithIds.put(R.id.shot_chart_image_view, 18);
    sViewsWithIds.put(R.id.shot_chart, 19);
    sViewsWithIds.put(R.id.vs_image, 20);
    sViewsWithIds.put(R.id.your_averages_image, 21);
    sViewsWithIds.put(R.id.team_averages_image, 22);
    sViewsWithIds.put(R.id.practice_name, 23);
    sViewsWithIds.put(R.id.list_divider, 24);
    sViewsWithIds.put(R.id.drills_list, 25);
  }
  // views
  @NonNull
  private final android.widget.LinearLayout mboundView0;
  @NonNull
  private final android.widget.LinearLayout mboundView1;
  @Nullable
  private final com.quavitor.player.databinding.PracticesAveragesHeaderIncludeBinding mboundView2;
  @NonNull
  private final android.widget.FrameLayout mboundView3;

  public FragmentPracticesDetailsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 26, sIncludes, sViewsWithIds));
  }
  private FragmentPracticesDetailsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The local field count is 1 because the progressbars include is observed as local field 0,
    // which onFieldChange handles.
    super(bindingComponent, root, 1
      , (com.quavitor.player.common.widgets.QuaviTorTextView) bindings[10]
      , (com.quavitor.player.common.widgets.QuaviTorButton) bindings[11]
      , (com.quavitor.player.common.widgets.QuaviTorTextView) bindings[6]
      , (android.widget.ListView) bindings[25]
      , (android.view.View) bindings[24]
      , (android.widget.RadioGroup) bindings[7]
      , (android.widget.RadioGroup) bindings[12]
      , (com.quavitor.player.common.widgets.QuaviTorTextView) bindings[23]
      , (com.quavitor.player.databinding.PracticesBlockProgressbarsBinding) bindings[5]
      , (com.quavitor.player.common.widgets.QuaviTorRadioButton) bindings[8]
      , (com.quavitor.player.common.widgets.QuaviTorRadioButton) bindings[9]
      , (com.quavitor.player.common.widgets.ShotChartView) bindings[19]
      , (android.widget.ImageView) bindings[18]
      , (com.quavitor.player.common.widgets.QuaviTorRadioButton) bindings[14]
      , (android.widget.RelativeLayout) bindings[17]
      , (android.widget.FrameLayout) bindings[2]
      , (android.widget.ImageView) bindings[22]
      , (android.widget.ImageView) bindings[20]
      , (android.widget.ImageView) bindings[21]
      , (com.quavitor.player.common.widgets.ZoneMapView) bindings[16]
      , (com.quavitor.player.common.widgets.QuaviTorTextView) bindings[15]
      , (com.quavitor.player.common.widgets.QuaviTorRadioButton) bindings[13]
      );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView1 = (android.widget.LinearLayout) bindings[1];
    this.mboundView1.setTag(null);
    // Slot 4 holds the averages header include, so mboundView2 is that binding, while slot 2 is
    // the statsHeader FrameLayout around it.
    this.mboundView2 = (com.quavitor.player.databinding.PracticesAveragesHeaderIncludeBinding) bindings[4];
    setContainedBinding(this.mboundView2);
    this.mboundView3 = (android.widget.FrameLayout) bindings[3];
    this.mboundView3.setTag(null);
    this.statsHeader.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
            // 0x4 marks a full invalidation, and executeBindings tests the 0x6 mask, so the item
            // is pushed again even if it did not change.
            mDirtyFlags = 0x4L;
    }
    // The child includes are invalidated too, since each keeps its own dirty flags.
    mboundView2.invalidateAll();
    practicesBlockProgressbars.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    if (mboundView2.hasPendingBindings()) {
      return true;
    }
    if (practicesBlockProgressbars.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Id 1 is the variable id of first; any other id changes nothing and returns false.
    if (1 == variableId) {
      setFirst((com.quavitor.player.obj.PracticeHistoryItem) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setFirst(@Nullable com.quavitor.player.obj.PracticeHistoryItem First) {
    this.mFirst = First;
    synchronized(this) {
      // 0x2 marks the item as changed, and executeBindings picks it up through the 0x6 mask.
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  @Override
  public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    // Passed down so the included layouts observe lifecycle-aware data with the same owner.
    mboundView2.setLifecycleOwner(lifecycleOwner);
    practicesBlockProgressbars.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangePracticesBlockProgressbars((com.quavitor.player.databinding.PracticesBlockProgressbarsBinding) object, fieldId);
    }
    return false;
  }
  private boolean onChangePracticesBlockProgressbars(com.quavitor.player.databinding.PracticesBlockProgressbarsBinding PracticesBlockProgressbars, int fieldId) {
    // Only field id 0 of the progressbars binding sets bit 0x1. That bit lies outside the 0x6
    // mask, so it causes a binding pass without resending the item.
    switch (fieldId) {
      case 0: {
        synchronized(this) {
                mDirtyFlags |= 0x1L;
        }
        return true;
      }
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // The flags are copied and cleared inside the lock, so a setFirst that arrives during
      // binding sets fresh bits for the next pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    com.quavitor.player.obj.PracticeHistoryItem first = mFirst;

    // For example, after only setFirst the flags are 0x2, and 0x2 & 0x6 is non-zero, so both
    // includes get the item; with only 0x1 set, nothing is resent.
    if ((dirtyFlags & 0x6L) != 0) {

        this.mboundView2.setFirst(first);
        this.practicesBlockProgressbars.setFirst(first);
    }
    // The children's pending bindings run on every pass, whether or not the item was resent.
    executeBindingsOn(mboundView2);
    executeBindingsOn(practicesBlockProgressbars);
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
