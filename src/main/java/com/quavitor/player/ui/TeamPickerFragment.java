/*
 * Loads the player's teams through a cached loader. When any exist, it places a
 * TitleBarPickerFragment child that lists them by id and name with the remembered team
 * preselected. Each pick is stored both in the saved instance state and in shared preferences,
 * then reported to the parent fragment. The parent must implement TeamPickerSelectionListener,
 * which is also told when the team list is empty.
 */
package com.quavitor.player.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quavitor.player.R;
import com.quavitor.player.model.AllTeamsModel;
import com.quavitor.player.utils.STSharedPreferences;
import com.quavitor.player.utils.loaders.CachedDataLoadCallback;
import com.quavitor.player.utils.log.Log;
import com.quavitor.player.utils.ui.FragmentSwitchHelper;
import com.quavitor.player.utils.ui.bundles.PersistentValue;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

public class TeamPickerFragment extends Fragment implements TitleBarPickerFragment.PickerSelectionListener {

    private static final String TAG = TeamPickerFragment.class.getName();

    private STSharedPreferences preferences;
    /**
     * Built from the saved state, with the last id stored in preferences passed as the default
     * value.
     */
    private PersistentValue<Long> selectedTeamID;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = STSharedPreferences.getInstance(getContext());
        selectedTeamID = new PersistentValue<>(savedInstanceState, "STATE_KEY_SELECTED_TEAM_ID",preferences.getLastSelectedTeamId(), Long.class);
        // Loader id 0; the callback handles both fresh and cached results, and both kinds of
        // failure.
        getLoaderManager().initLoader(0, null, new CachedDataLoadCallback<List<AllTeamsModel.PlayerTeam>>(getContext(), new AllTeamsModel.TeamsOperationSet()) {

            @Override
            public void onOperationSuccess(List<AllTeamsModel.PlayerTeam> playerTeams) {
                if (playerTeams.size() > 0) {
                    // LinkedHashMap keeps the loader's order, so the picker lists teams in that
                    // order.
                    final LinkedHashMap<Serializable, String> items = new LinkedHashMap<>();
                    for (AllTeamsModel.PlayerTeam team : playerTeams) {
                        items.put(team.teamId, team.teamName);
                    }
                    final TitleBarPickerFragment pickerFragment = TitleBarPickerFragment.createFor(items, selectedTeamID.get());
                    FragmentSwitchHelper.replaceChild(TeamPickerFragment.this, R.id.universalFragmentContainer, pickerFragment);
                    // The parent hears about the initial team only if the remembered id is among
                    // the loaded teams.
                    if (selectedTeamID.get() != null) {
                        loadInitialTeam(selectedTeamID.get(), playerTeams);
                    }
                } else {
                    // With no teams, no picker is added and the parent is told instead.
                    final TeamPickerSelectionListener listener = getListener();
                    if (listener != null) {
                        listener.onNoTeamsAvailable();
                    }
                }
            }

            @Override
            public void onDataRefreshFailed(Throwable t) {
                // Refresh failures are reported the same way as operation failures.
                onOperationFailed(t);
            }

            @Override
            public void onOperationFailed(Throwable t) {
                ExceptionsHandler.handleUserAwareExceptionNew(TeamPickerFragment.this.getContext(), t, "Can't refresh teams list");
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current selection so it survives recreation of the fragment.
        selectedTeamID.save(outState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_container, container, false);
    }

    @Override
    public void onPickerItemSelected(Serializable itemID) {
        Log.d(TAG, "Team selected: " + itemID);
        // The cast assumes the picker reports the Long team ids that were put into its item map.
        final Long teamID = (Long) itemID;
        selectedTeamID.set(teamID);
        preferences.setLastSelectedTeamId(teamID);
        final TeamPickerSelectionListener listener = getListener();
        if (listener != null) {
            listener.onTeamSelected(teamID);
        }
    }

    /**
     * Linear search that notifies the listener at most once, and not at all if the id is missing,
     * for example a team no longer returned.
     */
    private void loadInitialTeam(long teamID, List<AllTeamsModel.PlayerTeam> teams) {
        for (AllTeamsModel.PlayerTeam team : teams) {
            if (teamID == team.teamId) {
                final TeamPickerSelectionListener listener = getListener();
                if (listener != null) {
                    listener.onTeamSelected(teamID);
                }
                break;
            }
        }
    }

    private TeamPickerSelectionListener getListener() {
        // Only the direct parent fragment is consulted; otherwise the error is logged and null is
        // returned, so callers skip the notification.
        final Fragment targetFragment = getParentFragment();
        if (targetFragment instanceof TeamPickerSelectionListener) {
            return (TeamPickerSelectionListener) targetFragment;
        } else {
            Log.e(TAG, "Can't find TeamPickerSelectionListener");
            return null;
        }
    }

    public interface TeamPickerSelectionListener {
        void onTeamSelected(long teamID);

        void onNoTeamsAvailable();
    }
}
