/*
 * Shows a single filter bar in the activity's filter bar container and opens a value dialog from
 * it. showFilter and hideFilter both go through addOrRemoveFilterView, which replaces, adds or
 * removes the bar depending on whether the container already holds a child. A click on the bar
 * toggles a FilterValuesDialog kept in a field: the picked value becomes the bar's title and is
 * passed to the FilterCallback, and dismissal turns the arrow back and clears the field.
 */
package com.quavitor.player.statistics.statisticutils;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ArrayRes;
import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quavitor.player.R;
import com.quavitor.player.statistics.leaderboard.FilterValuesDialog;
import com.quavitor.player.utils.RotateViewHelper;
import com.quavitor.player.utils.ViewUtils;
import com.quavitor.player.utils.ui.FragmentSwitchHelper;

public class FilterController {

    private FilterCallback filterCallback;
    private String filterTitle;
    private @IdRes
    int dialogContainer;
    private @ArrayRes
    int filterContentValues;
    /**
     * The open dialog, or null; a non-null value makes the next bar click dismiss instead of
     * opening another.
     */
    private FilterValuesDialog dialog;

    public FilterController(String filterTitle, @ArrayRes int filterContentValues, @IdRes int dialogContainer, FilterCallback filterCallback) {
        this.filterCallback = filterCallback;
        this.filterTitle = filterTitle;
        this.dialogContainer = dialogContainer;
        this.filterContentValues = filterContentValues;
    }

    public void showFilter(Fragment rootFragment) {
        addOrRemoveFilterView(rootFragment, true);
    }

    public void hideFilter(Fragment rootFragment) {
        addOrRemoveFilterView(rootFragment, false);
    }

    private void addOrRemoveFilterView(Fragment rootFragment, boolean needToAdd) {
        final FragmentActivity activity = rootFragment.getActivity();
        // Returns silently when the fragment is detached or its activity is finishing, so the
        // container lookup below runs only on a live activity.
        if (activity == null || activity.isFinishing()) return;

        final FrameLayout filterBarContainer = activity.findViewById(R.id.filter_bar_container);
        // Treats the container as holding at most one child, the bar: show with a bar present
        // replaces it, show on an empty container adds one, hide with a bar removes it, and hide
        // on an empty container does nothing.
        final boolean filterView = filterBarContainer.getChildCount() != 0;
        final boolean needToReplaceFilterBar = needToAdd && filterView;
        final boolean needToAddToFilterBarContainer = needToAdd && !filterView;
        final boolean needToRemoveFilterBar = !needToAdd && filterView;

        if (needToReplaceFilterBar) {
            removeViewFromFilterBarContainer(filterBarContainer);
            addFilterViewToContainer(rootFragment, filterBarContainer);
        } else if (needToRemoveFilterBar) {
            removeViewFromFilterBarContainer(filterBarContainer);
        } else if (needToAddToFilterBarContainer) {
            addFilterViewToContainer(rootFragment, filterBarContainer);
        }
    }

    private void removeViewFromFilterBarContainer(FrameLayout filterBarContainer) {
        filterBarContainer.removeViewAt(0);
    }

    private void addFilterViewToContainer(Fragment rootFragment, FrameLayout filterBarContainer) {
        // View.inflate with a root attaches the layout to the container and returns the container
        // itself, so the title and click lookups search inside it.
        final View filterView = View.inflate(filterBarContainer.getContext(), R.layout.toolbar_filter_item, filterBarContainer);
        ViewUtils.setText(filterView, R.id.filter_bar_title, filterTitle);
        setListenerToFilterBarView(rootFragment, filterView);
    }

    private void setListenerToFilterBarView(Fragment rootFragment, final View filterBarView) {
        filterBarView.findViewById(R.id.filter_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click while the dialog is open only dismisses it; the field is cleared solely
                // in moveFilterArrowToStartState, reached through onPopUpDismissed.
                if (dialog != null) {
                    dialog.dismiss();
                } else {
                    RotateViewHelper.startRotateAnimation(false, filterBarView.findViewById(R.id.filter_bar_arrow), 300);
                    dialog = FilterValuesDialog.newInstance(filterTitle, filterContentValues);
                    dialog.setSelectionCallback(new FilterValuesDialog.FilterDialogActionListener() {
                        @Override
                        public void onValueSelected(String position) {
                            // The picked string becomes the title before the callback runs, so the
                            // bar already shows it and a later showFilter inflates with it too.
                            filterTitle = position;
                            setTextIntoFilter(dialog.getContext());
                            filterCallback.onValueSelected(position);
                        }

                        @Override
                        public void onPopUpDismissed() {
                            moveFilterArrowToStartState(dialog.getContext());
                        }
                    });

                    // The dialog is added to the root fragment's parent, not to the root itself,
                    // inside the container id given to the constructor.
                    FragmentSwitchHelper.addChild(rootFragment.getParentFragment(), dialog, dialogContainer);
                }
            }
        });
    }

    private void setTextIntoFilter(Context context) {
        // The cast requires the dialog to be attached to a FragmentActivity; the title view is
        // looked up across the whole activity and skipped if absent.
        final FragmentActivity activity = (FragmentActivity) context;
        final TextView filterBarTitle = activity.findViewById(R.id.filter_bar_title);
        if (filterBarTitle != null) {
            filterBarTitle.setText(filterTitle);
        }
    }

    private void moveFilterArrowToStartState(Context context) {
        final FragmentActivity activity = (FragmentActivity) context;
        final View filterBarArrow = activity.findViewById(R.id.filter_bar_arrow);
        if (filterBarArrow != null) {
            RotateViewHelper.startRotateAnimation(true, filterBarArrow, 300);
        }
        // Clearing the field here lets the next click open a fresh dialog.
        dialog = null;
    }

    public interface FilterCallback {
        void onValueSelected(String position);
    }
}
