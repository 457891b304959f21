/*
 * Declares the binding type for a workout history row: it exposes the percent text view and holds
 * the bound History.HistoryItem, whose setter a subclass supplies. Its static inflate and bind
 * methods create the binding for layout practices_workout_history_list_item, either by inflating
 * that layout or by attaching to a view that is already inflated. The overloads without a
 * component argument pass DataBindingUtil.getDefaultComponent() to their deprecated counterparts,
 * which do the actual inflating or binding.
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
import com.quavitor.player.ui.statistics.practices.History;

public abstract class PracticesWorkoutHistoryListItemBinding extends ViewDataBinding {
    @NonNull
    public final com.quavitor.player.common.widgets.QuaviTorTextView percent;
    @Bindable
    protected History.HistoryItem mItem;

    /**
     * The local field count is forwarded to ViewDataBinding, and percent is the view the subclass
     * constructor found.
     */
    protected PracticesWorkoutHistoryListItemBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.quavitor.player.common.widgets.QuaviTorTextView percent) {
        super(_bindingComponent, _root, _localFieldCount);
        this.percent = percent;
    }
    public abstract void setItem(@Nullable History.HistoryItem Item);
    @Nullable
    public History.HistoryItem getItem() {
        // Returns whatever setItem last stored, or null before any call.
        return mItem;
    }

    @NonNull
    public static PracticesWorkoutHistoryListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static PracticesWorkoutHistoryListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (PracticesWorkoutHistoryListItemBinding)inflateInternal(inflater, R.layout.practices_workout_history_list_item, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static PracticesWorkoutHistoryListItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static PracticesWorkoutHistoryListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        return (PracticesWorkoutHistoryListItemBinding)inflateInternal(inflater, R.layout.practices_workout_history_list_item, null, false, bindingComponent);
    }
    @NonNull
    public static PracticesWorkoutHistoryListItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static PracticesWorkoutHistoryListItemBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        return (PracticesWorkoutHistoryListItemBinding)bind(bindingComponent, view, R.layout.practices_workout_history_list_item);
    }
}
