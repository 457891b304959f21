/*
 * Handles the JSON reply of a sensor lookup for one team of PlayerTagFragment. An exception starts
 * a token refresh, and its RefreshRetryCallback repeats the lookup. A non-null result has its
 * "assigned" array parsed into SensorsTeam objects, and an entry assigned to the stored user id
 * sets the team's sensorId and refreshes the list. The loading indicator is stopped on every path.
 */
package com.quavitor.player.ui.settings;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.quavitor.player.obj.SensorsTeam;
import com.quavitor.player.utils.STSharedPreferences;

class TeamSensorCallback implements FutureCallback<JsonObject>
{
    final PlayerTagFragment fragment;
    final PlayerTagFragment.AssociatedTeam associatedTeam;

    TeamSensorCallback(PlayerTagFragment fragment, PlayerTagFragment.AssociatedTeam associatedTeam)
    {
        this.fragment = fragment;
        this.associatedTeam = associatedTeam;
    }

    @Override
    public void onCompleted(Exception e, JsonObject result)
    {
        // No return follows, so a result delivered together with an error is still parsed.
        if (e != null)
        {
            fragment.refreshToken(new RefreshRetryCallback(this));
        }

        if (result != null)
        {
            Gson gson = new Gson();
            // Gson returns null when the "assigned" key is missing, and the check below covers
            // that case.
            SensorsTeam[] sensorsTeams = gson.fromJson(result.getAsJsonArray("assigned"), SensorsTeam[].class);
            if (sensorsTeams!=null && sensorsTeams.length>0)
            {
                long userId = STSharedPreferences.getInstance(fragment.getContext()).getUserID();

                // If several entries match the user, the id of the last one is kept.
                for (SensorsTeam sensorsTeam : sensorsTeams)
                {
                    if (sensorsTeam.assigned != null && sensorsTeam.assigned.userId == userId)
                    {
                        associatedTeam.sensorId = sensorsTeam.id;
                        fragment.teamsAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
        fragment.stopLoadingIndicator();
    }
}
