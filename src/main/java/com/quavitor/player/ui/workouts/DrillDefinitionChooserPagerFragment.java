/*
 * Pages through drill definitions and returns the one the user picks to the calling activity. The
 * overrides supply the pager adapter, content URI and projection, and createArguments narrows the
 * rows to the definition with a given SYSTEM_ID. On the action button, the adapter maps the
 * current page to its drill definition id, which is sent back with RESULT_OK before the activity
 * finishes.
 */
package com.quavitor.player.ui.workouts;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.quavitor.player.R;
import com.quavitor.player.common.adapters.FragmentStatePagerCursorAdapter;
import com.quavitor.player.db.QuaviTorContract;

public class DrillDefinitionChooserPagerFragment extends DetailsItemsPagerFragment {

    public static final String EXTRA_RESULT_SELECTED_DRILL_DEF_ID = "EXTRA_RESULT_SELECTED_DRILL_DEF_ID";


    public static Bundle createArguments(String selectedDrillDefId) {
        Bundle bundle = new Bundle();
        // Selection and its single argument, stored under the ARG_SELECTION and ARG_SELECTION_ARGS
        // keys.
        bundle.putString("ARG_SELECTION", "SYSTEM_ID = ?");
        bundle.putStringArray("ARG_SELECTION_ARGS", new String[] {selectedDrillDefId});
        return bundle;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        actionBtn.setText(R.string.select_drill);
    }

    @Override
    protected void onActionBtnClicked() {
        final int currentItem = pager.getCurrentItem();
        // The cast holds because createItemsPagerAdapter returns a DrillsPagerAdapter.
        String drillDefId = ((DrillsPagerAdapter) itemsPagerAdapter).getDrillDefId(currentItem);
        Intent data = new Intent();
        data.putExtra(EXTRA_RESULT_SELECTED_DRILL_DEF_ID, drillDefId);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    @Override
    protected FragmentStatePagerCursorAdapter createItemsPagerAdapter() {
        return new DrillsPagerAdapter(getChildFragmentManager(), true, null);
    }

    @Override
    protected Uri getUri() {
        return QuaviTorContract.contentUriNoNotify(QuaviTorContract.DrillDefinitionTable.class);
    }

    @Override
    protected String[] getProjection() {
        return new String[]{"SYSTEM_ID", "NAME"};
    }
}
