/*
 * Keeps one process-wide holder that fetches team data over Volley and caches it in memory. init
 * must run before getInstance. It builds the instance, reads the user name from preferences and at
 * once queues the managed-teams request, whose parsed result later shows up through
 * getManagedTeams. loadTeamById answers from the per-id cache when it can. Otherwise it requests
 * the public team, caches it only if it parses, and then notifies the caller.
 */
package com.quavitor.player.common.data.repository;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quavitor.player.App;
import com.quavitor.player.model.objects.TeamInfo;
import com.quavitor.player.network.HttpRequest;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.obj.ManagedTeam;
import com.quavitor.player.objects.ErrorMessage;
import com.quavitor.player.utils.STSharedPreferences;
import com.quavitor.player.utils.log.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton that loads team data from the network and caches it for use everywhere in the app.
 */
public class SessionRepository {
    private static final String TAG = SessionRepository.class.getSimpleName();
    /**
     * Set only by init; a second init replaces the instance and with it both caches.
     */
    private static SessionRepository INSTANCE;

    /**
     * Patterns filled by position through %1$s: the team id here, the user name in the
     * managed-teams pattern.
     */
    private static final String URL_PUBLIC_TEAMS_FMT = "team/public/%1$s/";
    private static final String URL_MANAGED_TEAMS_FMT = "team/player/managed/%1$s/";

    private final String username;
    /**
     * Maps team id to parsed team and holds only successful responses, so a failed id is requested
     * again on the next call.
     */
    private Map<String, TeamInfo> teams = new HashMap<>();
    /**
     * Stays null until the managed-teams response arrives with a successful envelope and parses;
     * an error leaves it as it was.
     */
    private List<ManagedTeam> managedTeams;

    private SessionRepository(Context appContext) {
        username = STSharedPreferences.getInstance(appContext).getUserName();
        loadManagedTeams();
    }

    /**
     * Throws IllegalStateException if init has not run.
     */
    public static SessionRepository getInstance() {
        if (INSTANCE == null) {
            throw new IllegalStateException("The SessionRepository is not initialised yet. Please, initialise it first.");
        }
        return INSTANCE;
    }

    public static void init(Context appContext) {
        INSTANCE = new SessionRepository(appContext);
    }

    /**
     * On a cache hit the callback runs synchronously before this method returns; otherwise it runs
     * later from the Volley response. Two calls for the same uncached id both send a request, and
     * the later response overwrites the cached entry.
     */
    public void loadTeamById(final String teamId, final Callback callback) {
        if (teams.containsKey(teamId)) {
            callback.onSuccess(teams.get(teamId));
            return;
        }

        String url = String.format(URL_PUBLIC_TEAMS_FMT, teamId);
        HttpRequest request = new HttpRequest(App.get(), Request.Method.GET, "v2/", url,
                new Response.Listener<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject response) {
                        // A null parse result is reported as the failure "No data" and nothing is
                        // cached.
                        TeamInfo teamInfo = GsonHolder.getGSONInstance().fromJson(response, TeamInfo.class);
                        if (teamInfo != null) {
                            cacheTeamInfo(teamId, teamInfo);
                            callback.onSuccess(teamInfo);
                        } else {
                            Log.e(TAG, "No data in json: " + response.toString());
                            callback.onFailure("No data");
                        }
                    }
                }, new HttpRequest.ErrorListener() {
            @Override
            public void onErrorResponse(ErrorMessage error) {
                Log.e(TAG, error.error_description);
                // The caller receives the error field, while the description goes only to the log.
                callback.onFailure(error.error);
            }
        });

        App.get().queue().add(request);
    }

    public List<ManagedTeam> getManagedTeams() {
        return managedTeams;
    }

    /**
     * Called once from the constructor; failures are only logged, with no retry and no callback.
     */
    private void loadManagedTeams() {
        String url = String.format(URL_MANAGED_TEAMS_FMT, username);
        HttpRequest request = new HttpRequest(App.get(), Request.Method.GET, "v2/", url,
                new Response.Listener<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject response) {
                        // Any response that lacks code 200, status "success" or an array under
                        // data is dropped silently, leaving managedTeams unchanged.
                        if (!isResponseSuccessful(response)) {
                            return;
                        }
                        JsonArray content = response.getAsJsonArray("data");
                        ManagedTeam[] parsedContent = GsonHolder.getGSONInstance().fromJson(content, ManagedTeam[].class);
                        if (parsedContent != null) {
                            // Arrays.asList gives a fixed-size list backed by the parsed array, so
                            // callers cannot add or remove teams.
                            managedTeams = Arrays.asList(parsedContent);
                        }
                    }

                    private boolean isResponseSuccessful(JsonObject response) {
                        return  response.has("code")
                                && response.has("status")
                                && response.has("data")
                                && response.get("data").isJsonArray()
                                && response.get("code").getAsInt() == 200
                                && "success".equals(response.get("status").getAsString());
                    }
                }, new HttpRequest.ErrorListener() {
                    @Override
                    public void onErrorResponse(ErrorMessage error) {
                        Log.e(TAG, error.error_description);
                    }
                });

        App.get().queue().add(request);
    }

    private void cacheTeamInfo(String teamId, TeamInfo teamInfo) {
        teams.put(teamId, teamInfo);
    }

    /**
     * Result of loadTeamById: the team on success, otherwise an error string.
     */
    public interface Callback {
        void onSuccess(TeamInfo teamInfo);
        void onFailure(String error);
    }

}
