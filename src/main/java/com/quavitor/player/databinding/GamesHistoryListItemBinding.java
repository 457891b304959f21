/*
 * Holds the two score label views of the games_history_list_item layout and one bindable
 * GameHistoryItem. The static inflate and bind methods produce an instance from that layout, and a
 * concrete subclass implements setItem and the binding logic.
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
import com.quavitor.player.obj.GameHistoryItem;

public abstract class GamesHistoryListItemBinding extends ViewDataBinding {
  @NonNull
  public final QuaviTorTextView team1ScoreLabel;

  @NonNull
  public final QuaviTorTextView team2ScoreLabel;

  /**
   * Set through setItem in the subclass and read by getItem; it stays null until an item is bound.
   */
  @Bindable
  protected GameHistoryItem mItem;

  protected GamesHistoryListItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, QuaviTorTextView team1ScoreLabel,
      QuaviTorTextView team2ScoreLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.team1ScoreLabel = team1ScoreLabel;
    this.team2ScoreLabel = team2ScoreLabel;
  }

  /**
   * Takes a nullable item, as the annotation allows.
   */
  public abstract void setItem(@Nullable GameHistoryItem Item);

  @Nullable
  public GameHistoryItem getItem() {
    return mItem;
  }

  @NonNull
  public static GamesHistoryListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component from DataBindingUtil, which may be null if none was set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static GamesHistoryListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root only supplies layout parameters, and the caller must add
    // the view itself.
    return ViewDataBinding.<GamesHistoryListItemBinding>inflateInternal(inflater, R.layout.games_history_list_item, root, attachToRoot, component);
  }

  @NonNull
  public static GamesHistoryListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static GamesHistoryListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the view is not attached and its layout parameters are not resolved
    // against any container.
    return ViewDataBinding.<GamesHistoryListItemBinding>inflateInternal(inflater, R.layout.games_history_list_item, null, false, component);
  }

  public static GamesHistoryListItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static GamesHistoryListItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of a games_history_list_item layout for the cast to hold.
    return (GamesHistoryListItemBinding)bind(component, view, R.layout.games_history_list_item);
  }
}
