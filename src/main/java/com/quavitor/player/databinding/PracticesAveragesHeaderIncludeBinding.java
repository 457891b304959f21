/*
 * Declares the typed handles for the six score labels of the practice-averages header and the
 * bound PracticeHistoryItem, plus static entry points that create a binding for that layout. Every
 * inflate overload ends in ViewDataBinding.inflateInternal with practices_averages_header_include,
 * and the bind overloads look up the binding for an existing view. The overloads without a
 * component pass DataBindingUtil's default one. setFirst is abstract and is implemented by the
 * subclass, which writes mFirst.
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

public abstract class PracticesAveragesHeaderIncludeBinding extends ViewDataBinding {
  @NonNull
  public final QuaviTorTextView astScoreLabel;

  @NonNull
  public final QuaviTorTextView perScoreLabel;

  @NonNull
  public final QuaviTorTextView ptsScoreLabel;

  @NonNull
  public final QuaviTorTextView rebScoreLabel;

  @NonNull
  public final QuaviTorTextView stlScoreLabel;

  @NonNull
  public final QuaviTorTextView toScoreLabel;

  /**
   * This is the item whose total stats fill the labels. Only setFirst writes it, and getFirst
   * returns it as is, which may be null.
   */
  @Bindable
  protected PracticeHistoryItem mFirst;

  protected PracticesAveragesHeaderIncludeBinding(Object _bindingComponent, View _root,
      int _localFieldCount, QuaviTorTextView astScoreLabel, QuaviTorTextView perScoreLabel,
      QuaviTorTextView ptsScoreLabel, QuaviTorTextView rebScoreLabel,
      QuaviTorTextView stlScoreLabel, QuaviTorTextView toScoreLabel) {
    // The subclass passes these six labels after casting them from its lookup array.
    // _localFieldCount is the number of observed fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.astScoreLabel = astScoreLabel;
    this.perScoreLabel = perScoreLabel;
    this.ptsScoreLabel = ptsScoreLabel;
    this.rebScoreLabel = rebScoreLabel;
    this.stlScoreLabel = stlScoreLabel;
    this.toScoreLabel = toScoreLabel;
  }

  public abstract void setFirst(@Nullable PracticeHistoryItem first);

  @Nullable
  public PracticeHistoryItem getFirst() {
    return mFirst;
  }

  @NonNull
  public static PracticesAveragesHeaderIncludeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PracticesAveragesHeaderIncludeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and returns the binding registered for this layout id,
    // with the given component.
    return ViewDataBinding.<PracticesAveragesHeaderIncludeBinding>inflateInternal(inflater, R.layout.practices_averages_header_include, root, attachToRoot, component);
  }

  @NonNull
  public static PracticesAveragesHeaderIncludeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PracticesAveragesHeaderIncludeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent and no attach, the caller must place the returned root view itself.
    return ViewDataBinding.<PracticesAveragesHeaderIncludeBinding>inflateInternal(inflater, R.layout.practices_averages_header_include, null, false, component);
  }

  public static PracticesAveragesHeaderIncludeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PracticesAveragesHeaderIncludeBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The binding is looked up by this layout's id and cast to this type.
    return (PracticesAveragesHeaderIncludeBinding)bind(component, view, R.layout.practices_averages_header_include);
  }
}
