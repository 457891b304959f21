/*
 * Displays the weekly-shots and shooting-percentage goals next to the player's performance, each
 * with a circular progress ratio and a completion image. A loader started in onCreate runs
 * GoalsModel.UserGoalsOperationSet through CachedDataLoadCallback. It passes a UserGoals object
 * holding a goals cursor and a performance cursor to onOperationSuccess, which writes into the
 * views of fragment_goals2x. Both failure callbacks only log.
 */
package com.quavitor.player.ui.profile;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quavitor.player.R;
import com.quavitor.player.model.GoalsModel;
import com.quavitor.player.model.UserGoals;
import com.quavitor.player.utils.ViewUtils;
import com.quavitor.player.utils.loaders.CachedDataLoadCallback;

public class GoalsFragment extends Fragment {

    /**
     * Built from the runtime class, so a subclass logs under its own name.
     */
    private final String TAG = getClass().getName();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loader id 0 is the only one used. initLoader reuses an existing loader with that id
        // instead of restarting it.
        getLoaderManager().initLoader(0, null,
                new CachedDataLoadCallback<UserGoals>(getContext(),
                        new GoalsModel.UserGoalsOperationSet()) {
                    @Override
                    public void onOperationSuccess(UserGoals data) {
                        Log.d(GoalsFragment.this.TAG, "User goals data loaded successfully: " + data.toString());

                        int shootsPerWeekGoal = data.goalsCursor.getGoalShootsPerWeek();
                        int userShootsPerWeekPerformance = data.goalsPerformanceCursor.getUserShootsPerWeekPerformance();
                        ViewUtils.setText(getView(), R.id.userShootGoalsPerWeekTextView, String.valueOf(shootsPerWeekGoal));
                        ViewUtils.setText(getView(), R.id.userShootPerformanceTextView, String.valueOf(userShootsPerWeekPerformance));
                        // The ratio is performance divided by goal, and a zero goal gives 0 rather
                        // than a float division by zero. Examples: goal 200 with performance 150
                        // gives 0.75; performance 250 gives 1.25, which is not clamped here.
                        float shootPerWeekPercentage = shootsPerWeekGoal == 0 ? 0f
                                : (float) userShootsPerWeekPerformance / (float) shootsPerWeekGoal;
                        CircleProgressLayout shootPerformanceLayout =
                                (CircleProgressLayout) getView().findViewById(R.id.shootsPerformanceLayout);
                        shootPerformanceLayout.setPercentage(shootPerWeekPercentage);
                        // Whether the completion image is shown depends on the ratio reaching 1.
                        ViewUtils.changeVisibilityInvisible(getView(), R.id.shoots_complete_image_view,
                                shootPerWeekPercentage >= 1f);

                        int shootingGoal = data.goalsCursor.getGoalShootingPercentage();
                        int userShootingPerformance = data.goalsPerformanceCursor.getUserShootingPerformance();
                        ViewUtils.setText(getView(), R.id.userShootingGoalsTextView, String.valueOf(shootingGoal));
                        ViewUtils.setText(getView(), R.id.userShootingPerformanceTextView, String.valueOf(userShootingPerformance));
                        // Same scheme as the weekly shots: with a shooting goal of 50 and
                        // performance of 40, the ratio is 0.8 and the completion image stays
                        // hidden.
                        float shootingPercentage = shootingGoal == 0 ? 0f
                                : (float) userShootingPerformance / (float) shootingGoal;
                        CircleProgressLayout shootingPerformanceLayout =
                                (CircleProgressLayout) getView().findViewById(R.id.shootingPerformanceLayout);
                        shootingPerformanceLayout.setPercentage(shootingPercentage);
                        ViewUtils.changeVisibilityInvisible(getView(), R.id.shooting_complete_image_view,
                                shootingPercentage >= 1f);
                    }

                    // A refresh failure and a load failure are only logged at debug level; the
                    // views are left as they are.
                    @Override
                    public void onDataRefreshFailed(Throwable cause) {
                        Log.d(GoalsFragment.this.TAG, "But have a problem with user goals data refresh: ", cause);
                    }

                    @Override
                    public void onOperationFailed(Throwable cause) {
                        Log.d(GoalsFragment.this.TAG, "Can't load user goals data: ", cause);
                    }
                });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_goals2x, container, false);
    }
}
