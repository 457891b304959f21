/*
 * Turns the drill definition list into a picker: tapping a drill opens a definition pager in a new
 * activity, and when that activity returns OK the chosen definition id becomes this activity's
 * result and the activity closes. Other request codes and non-OK results go to the superclass.
 */
package com.quavitor.player.ui.workouts;

import android.app.Activity;
import android.content.Intent;

import com.quavitor.player.R;
import com.quavitor.player.ui.profile.FragmentContainerActivity;

/**
 * <p>Displays a list of user drill definitions and waits for user to pick one of them.
 * </p>
 * <p>Uses {@link #EXTRA_RESULT_SELECTED_DRILL_DEF_ID} as activity result argument if picked</p>
 */
public class PickDrillDefinitionFragment extends UserDrillDefinitionsFragment {

    private static final int REQUEST_SELECT_DRILL = 1;

    public static final String EXTRA_RESULT_SELECTED_DRILL_DEF_ID = "EXTRA_RESULT_SELECTED_DRILL_DEF_ID";

    /**
     * The list's own where clause is passed on so the pager shows the same set of definitions, and
     * drillPos opens it on the tapped drill.
     */
    @Override
    protected void onDrillSelected(int drillPos) {

        String whereClause = getSelectionWhereClause();

        // Upper-casing both sides gives case-insensitive name order.
        String order = "UPPER(NAME) ASC ";

        Intent intent = new FragmentContainerActivity.Builder(getActivity(), DrillDefinitionChooserPagerFragment.class)
                .setFragmentArguments(DrillDefinitionChooserPagerFragment.createArguments(drillPos, whereClause, null, order))
                .setActivityTitle(getString(R.string.title_activity_drill_details))
                .createIntent();


        startActivityForResult(intent, REQUEST_SELECT_DRILL);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The id string is forwarded as received, even when the extra is absent and it is null.
        if(resultCode == Activity.RESULT_OK && requestCode == REQUEST_SELECT_DRILL) {

            String selectedDefId = data.getStringExtra(EXTRA_RESULT_SELECTED_DRILL_DEF_ID);

            Intent resultIntent = new Intent();
            resultIntent.putExtra(EXTRA_RESULT_SELECTED_DRILL_DEF_ID, selectedDefId);
            getActivity().setResult(Activity.RESULT_OK, resultIntent);
            getActivity().finish();
        }
        else
            super.onActivityResult(requestCode,resultCode,data);

    }
}
