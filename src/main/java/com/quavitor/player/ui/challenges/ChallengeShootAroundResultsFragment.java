/*
 * Shows the results of one recorded workout from a challenge history: a progress view of the
 * shooting percentage, the made and attempted counts, and court time split into minutes and
 * seconds. The history item comes from the arguments on first creation and from saved state after
 * recreation, and is written back in onSaveInstanceState.
 */
package com.quavitor.player.ui.challenges;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavitor.player.R;
import com.quavitor.player.common.widgets.STProgressView;
import com.quavitor.player.obj.ChallengeWorkoutHistory;
import com.quavitor.player.ui.STBaseFragment;

public class ChallengeShootAroundResultsFragment extends STBaseFragment {
    private static final String TAG = ChallengeShootAroundResultsFragment.class.getName();

    private static final String ARG_SHOOTAROUND_OBJ = "ARG_SHOOTAROUND_OBJ";

    private ChallengeWorkoutHistory.WorkoutUserHistory historyItem;

    public static Bundle createArguments(ChallengeWorkoutHistory.WorkoutUserHistory item) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(ARG_SHOOTAROUND_OBJ, item);
        return arguments;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over the arguments, so after recreation the item stored in
        // onSaveInstanceState is the one used.
        if (savedInstanceState != null) {
            historyItem = savedInstanceState.getParcelable(ARG_SHOOTAROUND_OBJ);
        } else {
            historyItem = getArguments().getParcelable(ARG_SHOOTAROUND_OBJ);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shoot_around_results, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        STProgressView progressView = (STProgressView) view.findViewById(R.id.shots_made_progress);
        TextView shotsMade = (TextView) view.findViewById(R.id.shots_made);
        TextView attempts = (TextView) view.findViewById(R.id.attempts);
        TextView courtTimeMin = (TextView) view.findViewById(R.id.court_min);
        TextView courtTimeSec = (TextView) view.findViewById(R.id.court_sec);
        // The buttons panel of the results layout is hidden in this screen.
        view.findViewById(R.id.buttons_panel).setVisibility(View.GONE);

        int made = historyItem.getMakeCount();
        int taken = historyItem.getAttemptCount();
        // Court time is multiplied by 1000 into milliseconds before the minute and second split
        // below.
        int duration = historyItem.getCourtTime() * 1000;
        // Percentage made, rounded to a whole number: 7 made of 10 taken gives 70.
        progressView.setProgress((int) Math.round(made * 1.0 / taken * 100));
        shotsMade.setText(String.valueOf(made));
        attempts.setText(String.valueOf(taken));

        // E.g. court time 125 gives 125000 ms, so 2 whole minutes and 125 - 120 = 5 seconds, shown
        // zero-padded as "02" and "05".
        int durationMin = (int) ((duration * 1.0) / DateUtils.MINUTE_IN_MILLIS);
        int durationSec = (int) ((duration * 1.0) / DateUtils.SECOND_IN_MILLIS - durationMin * 60);
        courtTimeMin.setText(String.format("%02d", durationMin));
        courtTimeSec.setText(String.format("%02d", durationSec));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(ARG_SHOOTAROUND_OBJ, historyItem);
        super.onSaveInstanceState(outState);
    }
}
