/*
 * Resolves which team a game statistics screen should show, then hands off to that screen as a
 * child fragment. onCreate runs GameTeamResolutionOperation on the candidate team ids through a
 * one-shot loader. On success it adds GamesStatisticsFragment and stops the loading indicator that
 * onViewCreated started. On failure it reports the error and runs the activity's back action. Both
 * callbacks check for an existing child fragment, so a restored statistics child skips both the
 * loader and the indicator.
 */
package com.quavitor.player.statistics.insidefragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quavitor.player.R;
import com.quavitor.player.model.GameTeamResolutionOperation;
import com.quavitor.player.ui.ExceptionsHandler;
import com.quavitor.player.ui.TitleHelper;
import com.quavitor.player.utils.loaders.OneShotOperationCallBack;
import com.quavitor.player.utils.ui.FragmentSwitchHelper;
import com.quavitor.player.utils.ui.LoadingIndicator;
import com.quavitor.player.utils.ui.bundles.Args;
import com.quavitor.player.utils.ui.bundles.BundleArgument;

public class GameTeamResolutionFragment extends Fragment {

    /**
     * Holds the candidate team ids given to createFor, where the parameter is marked nullable; the
     * array goes to the resolution operation as stored.
     */
    private static final BundleArgument<long[]> ARG_TEAM_ID = new BundleArgument<>("KEY_TEAM_ID", long[].class);


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Once the statistics child has been restored there is nothing left to resolve
        if (getChildFragmentManager().getFragments().size() != 0) {
            return;
        }
        // restartLoader drops any earlier loader with id 0, so resolution runs again each time
        // this fragment is created without a restored child, recreation included.
        getLoaderManager().restartLoader(0, null, new OneShotOperationCallBack<Long>(this,
                new GameTeamResolutionOperation(ARG_TEAM_ID.get(this))) {
            @Override
            public void onOperationSuccess(Long finalTeamId) {
                // The ID argument is passed through unchanged, and the loader's resolved id
                // becomes the team for the statistics screen.
                FragmentSwitchHelper.addChild(GameTeamResolutionFragment.this,
                        GamesStatisticsFragment.createFor(Args.ID.get(GameTeamResolutionFragment.this), finalTeamId),
                        R.id.universalFragmentContainer);
                LoadingIndicator.stop(getView());
            }

            @Override
            public void onOperationFailed(Throwable error) {
                ExceptionsHandler.handleUserAwareExceptionNew(getContext(), error, "can't resolve team for game");
                // With no resolved team there is nothing to show, so the screen is left rather
                // than kept loading.
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        TitleHelper.ensureTitle(this, R.string.statistics_games_main_title);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_team_resolution, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Show the indicator only while the statistics child hasn't been added yet
        if (getChildFragmentManager().getFragments().size() == 0) {
            LoadingIndicator.start(view);
        }
    }

    public static GameTeamResolutionFragment createFor(String team, @Nullable long[] teamId) {
        // The team string and the id array are written as two separate arguments on the same
        // fragment, read back in onCreate and onSuccess.
        GameTeamResolutionFragment f = Args.ID.putTo(new GameTeamResolutionFragment(), team);
        ARG_TEAM_ID.putTo(f, teamId);
        return f;
    }
}
