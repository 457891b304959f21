/*
 * A base pager whose query comes from the fragment arguments. createArguments adds the selection,
 * selection arguments and order to the parent's resource id bundle, and the three getter overrides
 * read them back for the parent's query. Once the view exists, a header layout with an action
 * button is inflated into the parent's footer container, and clicks are routed to
 * onActionBtnClicked, which does nothing unless a subclass overrides it.
 */
package com.quavitor.player.ui.workouts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.quavitor.player.R;

public abstract class DetailsItemsPagerFragment extends ItemsPagerFragment {
    public static final String ARG_SELECTION = "ARG_SELECTION";
    public static final String ARG_SELECTION_ARGS = "ARG_SELECTION_ARGS";
    public static final String ARG_ORDER = "ARG_ORDER";

    protected Button actionBtn;

    public static Bundle createArguments(int resourceId, String selection, String[] selectionArgs, String order) {
        Bundle arguments = ItemsPagerFragment.createArguments(resourceId);

        arguments.putString(ARG_SELECTION, selection);
        arguments.putStringArray(ARG_SELECTION_ARGS, selectionArgs);
        arguments.putString(ARG_ORDER, order);

        return arguments;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // With attachToRoot true, inflate returns the container rather than the new layout, so the
        // button is found by searching the container's descendants.
        View headerView = inflater.inflate(R.layout.details_items_pager_header_layout, footerViewContainer, true);
        actionBtn = (Button) headerView.findViewById(R.id.action_btn);
        actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionBtnClicked();
            }
        });
    }

    @Override
    protected String getSelection() {
        // These getters call getArguments without a null check, so the fragment must be created
        // with an arguments bundle.
        return getArguments().getString(ARG_SELECTION);
    }

    @Override
    protected String[] getSelectionArgs() {
        return getArguments().getStringArray(ARG_SELECTION_ARGS);
    }

    @Override
    protected String getOrder() {
        return getArguments().getString(ARG_ORDER);
    }

    /**
     * Hook for subclasses; the default leaves the button without effect.
     */
    protected void onActionBtnClicked() { }
}
