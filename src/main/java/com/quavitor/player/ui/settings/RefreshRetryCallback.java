/*
 * Repeats one team's sensor lookup after a token refresh. It uses the fragment's shared counter,
 * so all teams together get a limited number of retries before further attempts are dropped.
 */
package com.quavitor.player.ui.settings;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;

class RefreshRetryCallback implements FutureCallback<JsonObject>
{
    final TeamSensorCallback owner;

    RefreshRetryCallback(TeamSensorCallback o)
    {
        owner = o;
    }

    @Override
    public void onCompleted(Exception e, JsonObject result)
    {
        // The cap grows with the team count: with 3 teams, it returns once the counter exceeds 6.
        if (owner.fragment.refreshTokenAttempts > owner.fragment.associatedTeams.size() * 2)
            return; // retried too many times
        owner.fragment.getFromServer(owner.associatedTeam);
        owner.fragment.refreshTokenAttempts++;
    }
}
