/*
 * Lists the workouts one player logged in a camp, fetched once per view using the camp id, user id
 * and name filter from its arguments. A successful result replaces the adapter's content; a
 * failure only stops the loading indicator. Each row shows its 1-based position, the workout name,
 * makes over attempts and a percentage. Tapping a row opens that workout's results summary in a
 * container activity.
 */
package com.quavitor.player.ui.camps;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quavitor.player.R;
import com.quavitor.player.network.api.requests.GetVirtualCampLeaderboardUserHistoryRequest;
import com.quavitor.player.obj.WorkoutResultsSummaryShort;
import com.quavitor.player.ui.STAPIFragment;
import com.quavitor.player.ui.profile.FragmentContainerActivity;
import com.quavitor.player.ui.workouts.WorkoutResultsSummaryPagerFragment;
import com.quavitor.player.utils.QuaviTorCalculator;

public class VCLeaderboardUserHistoryFragment extends STAPIFragment {
    public static final String TAG = VCLeaderboardFragment.class.getName();

    private static final String ARG_CAMP_ID = "ARG_CAMP_ID";
    private static final String ARG_USER_ID = "ARG_USER_ID";
    private static final String ARG_NAME_FILTER = "ARG_NAME_FILTER";

    private static final int REQUEST_LOAD_WORKOUTS = 1;

    private long campId;
    private long userId;
    /**
     * May be null when no name filter was chosen; it is passed on unchanged.
     */
    private String nameFilter;

    private VCUserWorkoutsAdapter workoutsAdapter;

    public static Bundle createArguments(long campId, long userId, String nameFilter) {
        Bundle bundle = new Bundle();
        bundle.putLong(ARG_CAMP_ID, campId);
        bundle.putLong(ARG_USER_ID, userId);
        bundle.putString(ARG_NAME_FILTER, nameFilter);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        campId = getArguments().getLong(ARG_CAMP_ID);
        userId = getArguments().getLong(ARG_USER_ID);
        nameFilter = getArguments().getString(ARG_NAME_FILTER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camps_leaderboard_user_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView list = view.findViewById(R.id.workouts_list);
        workoutsAdapter = new VCUserWorkoutsAdapter(getActivity());
        list.setAdapter(workoutsAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header or footer, so the position maps straight to an adapter
                // item.
                WorkoutResultsSummaryShort workoutSummary = workoutsAdapter.getItem(position);

                String workoutId = workoutSummary.getId();
                String workoutName = workoutSummary.getName();
                // A null workout name gives a null title instead of failing on toUpperCase.
                new FragmentContainerActivity.Builder(getActivity(), WorkoutResultsSummaryPagerFragment.class)
                        .setFragmentArguments(WorkoutResultsSummaryPagerFragment.createArgumentsForSystemId(workoutId, false))
                        .setActivityTitle(workoutName != null ? workoutName.toUpperCase() : null)
                        .startActivity();
            }
        });

        // Each new view starts with an empty adapter, so the workouts are requested again, also
        // after recreation.
        loadWorkouts();
    }

    private void loadWorkouts() {
        startLoadingIndicator();

        // Arguments carry the camp, the player and the name filter, so the history matches the
        // leaderboard view it was opened from.
        getAPICallManager().callAPIRequest(REQUEST_LOAD_WORKOUTS, GetVirtualCampLeaderboardUserHistoryRequest.class,
                GetVirtualCampLeaderboardUserHistoryRequest.createArguments(campId, userId, nameFilter));
    }

    @Override
    public void onAPICallSucceeded(int requestCode, Bundle callbackData, Bundle requestData) {
        if (requestCode == REQUEST_LOAD_WORKOUTS) {
            WorkoutResultsSummaryShort[] workouts = GetVirtualCampLeaderboardUserHistoryRequest.getWorkouts(callbackData);
            // Clearing first makes a repeated load replace the rows rather than append to them.
            workoutsAdapter.clear();
            workoutsAdapter.addAll(workouts);

            stopLoadingIndicator();
        }
    }

    @Override
    public void onAPICallFailed(int requestCode, String resultMessage, Bundle requestData) {
        if (requestCode == REQUEST_LOAD_WORKOUTS) {
            // No error is shown; the list stays as it was.
            stopLoadingIndicator();
        }
    }

    private static class VCUserWorkoutsAdapter extends ArrayAdapter<WorkoutResultsSummaryShort> {
        public VCUserWorkoutsAdapter(Context context) {
            // Resource id 0 is enough because getView inflates its own layout and never uses
            // ArrayAdapter's default view creation.
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WorkoutResultsSummaryShort workoutSummary = getItem(position);

            ViewHolder viewHolder;
            // Recycled rows reuse the holder stored in their tag, so findViewById runs once per
            // inflated row.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.vc_user_workout_list_item, parent, false);

                viewHolder = new ViewHolder(convertView);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            String workoutName = workoutSummary.getName();
            viewHolder.nameView.setText(workoutName != null ? workoutName.toUpperCase() : null);
            // The number is the row's 1-based list position, not a value from the workout.
            viewHolder.noView.setText(String.valueOf(position + 1));
            viewHolder.descriptionView.setText(getContext().getString(R.string.vc_results_makes_text, workoutSummary.getMakes(), workoutSummary.getAttempts()));

            // Percentage is computed from makes and attempts by the shared calculator.
            int prc = QuaviTorCalculator.calculateShotsPrc(workoutSummary.getMakes(), workoutSummary.getAttempts());
            viewHolder.prcView.setText(prc + "%");

            return convertView;
        }

        /**
         * Caches the four text views of a row so getView can rebind them without looking them up
         * again.
         */
        private static class ViewHolder {
            private TextView noView;
            private TextView nameView;
            private TextView descriptionView;
            private TextView prcView;

            public ViewHolder(View rootView) {
                noView = rootView.findViewById(R.id.order_no_view);
                nameView = rootView.findViewById(R.id.workout_name_text_view);
                descriptionView = rootView.findViewById(R.id.workout_results);
                prcView = rootView.findViewById(R.id.workout_results_prc);
            }
        }
    }
}
