/*
 * Declares handles for the practice progress block and the bound PracticeHistoryItem. For each of
 * fg, ft and threePt there is a label, a label text and an STProgressView. Every inflate overload
 * ends in inflateInternal with practices_block_progressbars, and the bind overloads look up the
 * binding for an existing view. setFirst is abstract; the subclass implements it and writes only
 * the three labels, while the label texts and progress views are exposed but not written by its
 * binding pass.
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
import com.quavitor.player.common.widgets.STProgressView;
import com.quavitor.player.common.widgets.QuaviTorTextView;
import com.quavitor.player.obj.PracticeHistoryItem;

public abstract class PracticesBlockProgressbarsBinding extends ViewDataBinding {
  @NonNull
  public final QuaviTorTextView fgLabel;

  @NonNull
  public final QuaviTorTextView fgLabelText;

  @NonNull
  public final STProgressView fgProgress;

  @NonNull
  public final QuaviTorTextView ftLabel;

  @NonNull
  public final QuaviTorTextView ftLabelText;

  @NonNull
  public final STProgressView ftProgress;

  @NonNull
  public final QuaviTorTextView threePtLabel;

  @NonNull
  public final QuaviTorTextView threePtLabelText;

  @NonNull
  public final STProgressView threePtProgress;

  /**
   * This is the item whose total stats feed the labels. Only setFirst writes it, and getFirst
   * returns it as is, which may be null.
   */
  @Bindable
  protected PracticeHistoryItem mFirst;

  protected PracticesBlockProgressbarsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, QuaviTorTextView fgLabel, QuaviTorTextView fgLabelText,
      STProgressView fgProgress, QuaviTorTextView ftLabel, QuaviTorTextView ftLabelText,
      STProgressView ftProgress, QuaviTorTextView threePtLabel,
      QuaviTorTextView threePtLabelText, STProgressView threePtProgress) {
    // The subclass passes these nine views after casting them from its lookup array.
    // _localFieldCount is the number of observed fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.fgLabel = fgLabel;
    this.fgLabelText = fgLabelText;
    this.fgProgress = fgProgress;
    this.ftLabel = ftLabel;
    this.ftLabelText = ftLabelText;
    this.ftProgress = ftProgress;
    this.threePtLabel = threePtLabel;
    this.threePtLabelText = threePtLabelText;
    this.threePtProgress = threePtProgress;
  }

  public abstract void setFirst(@Nullable PracticeHistoryItem first);

  @Nullable
  public PracticeHistoryItem getFirst() {
    return mFirst;
  }

  @NonNull
  public static PracticesBlockProgressbarsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil's default component and otherwise behaves like the four-argument
    // overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PracticesBlockProgressbarsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and returns the binding registered for this layout id.
    return ViewDataBinding.<PracticesBlockProgressbarsBinding>inflateInternal(inflater, R.layout.practices_block_progressbars, root, attachToRoot, component);
  }

  @NonNull
  public static PracticesBlockProgressbarsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PracticesBlockProgressbarsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent and no attach, the caller must place the returned root view itself.
    return ViewDataBinding.<PracticesBlockProgressbarsBinding>inflateInternal(inflater, R.layout.practices_block_progressbars, null, false, component);
  }

  public static PracticesBlockProgressbarsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PracticesBlockProgressbarsBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The binding is looked up by this layout's id and cast to this type.
    return (PracticesBlockProgressbarsBinding)bind(component, view, R.layout.practices_block_progressbars);
  }
}
