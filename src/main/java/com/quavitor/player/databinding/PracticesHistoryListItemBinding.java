/*
 * Declares the date label handle and the bound PracticeHistoryItem for a practice-history row,
 * with static inflate and bind entry points for practices_history_list_item. Every inflate
 * overload ends in inflateInternal with that layout, and the bind overloads look up the binding
 * for an existing view. setItem is abstract, so a subclass supplies it and writes mItem.
 */
package com.quavitor.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.quavitor.player.R;
import com.quavitor.player.common.widgets.QuaviTorTextView;
import com.quavitor.player.obj.PracticeHistoryItem;

public abstract class PracticesHistoryListItemBinding extends ViewDataBinding {
  @NonNull
  public final QuaviTorTextView date;

  /**
   * Only setItem writes this, and getItem returns it as is, which may be null.
   */
  @Bindable
  protected PracticeHistoryItem mItem;

  protected PracticesHistoryListItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, QuaviTorTextView date) {
    // The subclass passes the date label after finding it in its lookup array.
    super(_bindingComponent, _root, _localFieldCount);
    this.date = date;
  }

  public abstract void setItem(@Nullable PracticeHistoryItem item);

  @Nullable
  public PracticeHistoryItem getItem() {
    return mItem;
  }

  @NonNull
  public static PracticesHistoryListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PracticesHistoryListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and returns the binding registered for this layout id.
    return ViewDataBinding.<PracticesHistoryListItemBinding>inflateInternal(inflater, R.layout.practices_history_list_item, root, attachToRoot, component);
  }

  @NonNull
  public static PracticesHistoryListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PracticesHistoryListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent and no attach, the caller must place the returned root view itself.
    return ViewDataBinding.<PracticesHistoryListItemBinding>inflateInternal(inflater, R.layout.practices_history_list_item, null, false, component);
  }

  public static PracticesHistoryListItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PracticesHistoryListItemBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The binding is looked up by this layout's id and cast to this type.
    return (PracticesHistoryListItemBinding)bind(component, view, R.layout.practices_history_list_item);
  }
}
