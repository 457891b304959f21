/*
 * Shows the shots recorded for one drill, whose ID comes from the fragment arguments, both on a
 * shot map and in a horizontal list. A loader runs the drill-shots operation when the fragment is
 * created, and on success wires the map and the list to the same array so that tapping a list row
 * highlights that location on the map and a user tap on the map selects the matching row. The
 * list's first row is a synthetic total, so every list position is one greater than the array
 * index it shows. Load failures go to the shared exception handler with the drill ID in the
 * message.
 */
package com.quavitor.player.ui.shoot;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavitor.player.R;
import com.quavitor.player.common.widgets.AbstractShotLocationsView;
import com.quavitor.player.common.widgets.SimpleShotLocationView;
import com.quavitor.player.model.ShootingModel;
import com.quavitor.player.model.ShotLocation2x;
import com.quavitor.player.obj.ShotLocation;
import com.quavitor.player.ui.ExceptionsHandler;
import com.quavitor.player.utils.ArraysUtils;
import com.quavitor.player.utils.loaders.DataLoadOperationCallBack;
import com.quavitor.player.utils.ui.AdvancedRecyclerViewAdapter;
import com.quavitor.player.utils.ui.RecyclerItemSelectionHelper;
import com.quavitor.player.utils.ui.RecyclerItemSelectionListener;
import com.quavitor.player.utils.ui.bundles.Args;

public class DrillShotsFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The views are looked up only in the success callback, after onCreateView has inflated
        // the layout, so the result must arrive while the fragment has a view.
        getLoaderManager().initLoader(0, null,
                new DataLoadOperationCallBack<ShotLocation2x[]>(getContext(),
                        new ShootingModel.GetDrillShotsOperation(getDrillID()), false) {
                    @Override
                    public void onOperationSuccess(ShotLocation2x[] shotLocation2XArray) {
                        final View v = DrillShotsFragment.this.getView();
                        final SimpleShotLocationView shotLocationView = v.findViewById(R.id.shots_map);
                        shotLocationView.setLocations(shotLocation2XArray);
                        final ShotLocationsAdapter adapter = new ShotLocationsAdapter(DrillShotsFragment.this.getContext(), shotLocation2XArray,
                                new RecyclerItemSelectionListener<ShotLocation2x>() {
                                    @Override
                                    public void onItemSelected(AdvancedRecyclerViewAdapter<ShotLocation2x, ? extends RecyclerView.ViewHolder> adapter, int position) {
                                        final ShotLocation2x item = adapter.getItemAt(position);
                                        // Position 0 is the total row, whose item is null, so -1
                                        // is passed to the map instead of a location.
                                        shotLocationView.setSelectedItem(item != null ? item.getLocation() : -1);
                                    }
                                });
                        shotLocationView.setOnShotSelectedListener(new AbstractShotLocationsView.OnShotSelectedListener<ShotLocation>() {
                            @Override
                            public void onShotLocationSelected(int groupIndex, ShotLocation location, boolean fromUser) {
                                // Only selections the user makes on the map are copied into the
                                // list; selections set from code, such as those coming from the
                                // list, are ignored.
                                if (fromUser) {
                                    adapter.setSelectedLocation(location);
                                }
                            }
                        });
                        final RecyclerView shotsRecyclerView = v.findViewById(R.id.shots_recycler_view);
                        shotsRecyclerView.setLayoutManager(new LinearLayoutManager(DrillShotsFragment.this.getContext(), LinearLayoutManager.HORIZONTAL, false));
                        shotsRecyclerView.setAdapter(adapter);
                    }

                    @Override
                    public void onOperationFailed(Throwable t) {
                        ExceptionsHandler.handleUserAwareExceptionNew(DrillShotsFragment.this.getContext(), t,
                                "Can't load shots for drill: " + getDrillID());
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_drill_shots, container, false);
    }

    /**
     * The drill ID is read from the arguments written by createFor.
     */
    private String getDrillID() {
        return Args.ID.getTyped(this);
    }

    public static DrillShotsFragment createFor(Context context, String drillID) {
        return Args.createFragmentForID(context, DrillShotsFragment.class, drillID);
    }

    /**
     * Row 0 shows the total of all shots and rows 1 to n show shotLocations[0] to
     * shotLocations[n-1]; every method here applies that offset of one.
     */
    private static class ShotLocationsAdapter extends AdvancedRecyclerViewAdapter<ShotLocation2x, ShotLocationHolder> {
        private final LayoutInflater inflater;
        private final RecyclerItemSelectionHelper selectionHelper;

        private ShotLocation2x[] shotLocations;

        private ShotLocationsAdapter(Context context, ShotLocation2x[] shotLocation2XArray, RecyclerItemSelectionListener<ShotLocation2x> itemSelectionListener) {
            inflater = LayoutInflater.from(context);
            this.shotLocations = shotLocation2XArray;
            selectionHelper = new RecyclerItemSelectionHelper(this, itemSelectionListener);
        }

        @Override
        public ShotLocationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ShotLocationHolder(inflater, parent);
        }

        @Override
        public void onBindViewHolder(ShotLocationHolder holder, int position) {
            // Example with 3 locations: getItemCount returns 4, position 0 shows the total and
            // position 2 shows shotLocations[1].
            if (position == 0) {
                holder.displayTotalShots(ShotLocation2x.getTotalShots(shotLocations));
            } else {
                holder.displayShotLocation(shotLocations[position - 1]);
            }
            // Runs after the content is bound so the row's selected state is refreshed every time
            // a holder is reused.
            selectionHelper.updateSelectionState(holder, position);
        }

        @Override
        public int getItemCount() {
            return shotLocations.length + 1;
        }

        @Override
        public ShotLocation2x getItemAt(int position) {
            // Returns null for the total row; the selection listener relies on this to send -1 to
            // the map.
            return position != 0 ? shotLocations[position - 1] : null;
        }

        private void setSelectedLocation(ShotLocation location) {
            // Adding 1 turns the array index into its list row, because row 0 holds the total.
            selectionHelper.updateSelectedPositionAndNotifyAdapter(ArraysUtils.indexOf(shotLocations, location) + 1);
        }
    }

    /**
     * Holds one list row: a number and a line of text describing it, used for both the total row
     * and the per-location rows.
     */
    private static class ShotLocationHolder extends RecyclerView.ViewHolder {
        private final TextView shotCounts;
        private final TextView shotsCountDescription;

        private ShotLocationHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.view_shot_location, parent, false));
            shotCounts = itemView.findViewById(R.id.shots_count);
            shotsCountDescription = itemView.findViewById(R.id.shots_description);
        }

        private void displayShotLocation(ShotLocation2x shotLocation) {
            // measureValue is the count shown in the big number field, and getMeasureText supplies
            // the matching description.
            shotCounts.setText(Integer.toString(shotLocation.measureValue));
            shotsCountDescription.setText(shotLocation.getMeasureText(itemView.getContext()));
        }

        private void displayTotalShots(int totalShots) {
            shotCounts.setText(Integer.toString(totalShots));
            shotsCountDescription.setText(R.string.total);
        }
    }
}
