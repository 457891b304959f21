/*
 * Shows a per-player box score for one practice session, switchable between scrimmage and shooting
 * drills by a radio group. On view creation it makes sure the shared Overall.players map is
 * filled, loading the team roster through the API call manager when the map is empty. Only then
 * does it request the box score; the roster's success callback chains into the scrimmage request.
 * Each box score response replaces the list adapter, and rows look up jersey number and name in
 * Overall.players by player id.
 */
package com.quavitor.player.ui.statistics.practices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quavitor.player.App;
import com.quavitor.player.R;
import com.quavitor.player.network.api.requests.GetTeamPlayersRequest;
import com.quavitor.player.network.team.stats.PracticesScore;
import com.quavitor.player.obj.Player;
import com.quavitor.player.obj.PracticeHistoryItem;
import com.quavitor.player.obj.PracticesStatsData;
import com.quavitor.player.ui.STAPIFragment;
import com.quavitor.player.utils.STSharedPreferences;

import java.util.Locale;

/**
 * Fragment responsible for showing box score of session
 */

public class BoxScore extends STAPIFragment {

    public static final String ARG_PRACTICE_ID = "ARG_PRACTICE_ID";

    public static final String ARG_TEAM_ID = "ARG_TEAM_ID";

    /**
     * Session type strings sent with the box score request; scrimmage is the type used on first
     * load.
     */
    private static final String SESSION_TYPE_SHOOTING = "shooting";
    private static final String SESSION_TYPE_SCRIMMAGE = "scrimmage";

    /**
     * Request code that routes the roster call to its success and failure branches.
     */
    private static final int REQUEST_GET_PLAYERS = 25;

    private ListView scoreList;
    private BoxScoreAdapter boxScoreAdapter;
    private long teamId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_practices_box_score, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scoreList = (ListView) view.findViewById(R.id.score_list);

        teamId = getArguments().getLong(ARG_TEAM_ID);

        // An empty shared map means no roster is cached, so the box score waits for the roster
        // request; otherwise it is fetched at once with the scrimmage type.
        if (Overall.players.size() == 0) {
            getPlayers(teamId);
        } else {
            getBoxScore(teamId, getArguments().getString(ARG_PRACTICE_ID), SESSION_TYPE_SCRIMMAGE);
        }

        ((RadioGroup) view.findViewById(R.id.type_group)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each radio change issues a new request for the same practice; ids other than the
                // two drill buttons are ignored.
                if (checkedId == R.id.scrimmage_drills_btn) {
                    getBoxScore(teamId, getArguments().getString(ARG_PRACTICE_ID), SESSION_TYPE_SCRIMMAGE);
                } else if (checkedId == R.id.shooting_drills_btn) {
                    getBoxScore(teamId, getArguments().getString(ARG_PRACTICE_ID), SESSION_TYPE_SHOOTING);
                }
            }
        });
    }

    /**
     * Get players of specific team
     *
     * @param teamId ID of team
     */
    private void getPlayers(long teamId) {
        // The loading indicator is shown only for the roster call; it is hidden in both
        // onAPICallSucceeded and onAPICallFailed.
        startLoadingIndicator();
        getAPICallManager().callAPIRequest(REQUEST_GET_PLAYERS, GetTeamPlayersRequest.class,
                GetTeamPlayersRequest.createArguments(teamId));
    }

    @Override
    public void onAPICallSucceeded(int requestCode, Bundle result, Bundle arguments) {
        switch (requestCode) {
            case REQUEST_GET_PLAYERS:

                // A null array leaves the existing map untouched, yet the box score is still
                // requested below.
                Player[] players = (Player[]) result.getParcelableArray("RESULT_PLAYERS");
                if (players != null) {
                    // Clearing the map before refilling drops players no longer returned. Keys are
                    // user ids, which the adapters look up by pid.
                    Overall.players.clear();
                    for (Player player : players) {
                        // A user jersey number of 0 falls back to the team membership's number, so
                        // user 0 with membership 23 shows 23.
                        if (player.user.jerseyNumber == 0) {
                            player.user.jerseyNumber = player.jerseyNumber;
                        }
                        Overall.players.put(player.user.id, player.user);
                    }
                }

                getBoxScore(teamId, getArguments().getString(ARG_PRACTICE_ID), SESSION_TYPE_SCRIMMAGE);
                stopLoadingIndicator();
                break;
        }
    }

    @Override
    public void onAPICallFailed(int requestCode, String errorDescription, Bundle result) {
        // On roster failure only the indicator is stopped; no box score is requested, so the list
        // stays empty.
        switch (requestCode) {
            case REQUEST_GET_PLAYERS:
                stopLoadingIndicator();
                break;
        }
    }

    /**
     * These keys must match the reads in onViewCreated and in the radio listener.
     */
    public static Bundle createArguments(String practiceId, long teamId) {

        Bundle args = new Bundle();

        args.putString(ARG_PRACTICE_ID, practiceId);
        args.putLong(ARG_TEAM_ID, teamId);

        return args;
    }

    /**
     * Queues a Volley request for the session's stats for the stored user, then parses the
     * response's stats array into items; failures go to the inherited errorListener.
     */
    private void getBoxScore(long teamId, String sessionID, String sessionType) {

        PracticesScore practicesScore = new PracticesScore(App.get(), sessionID, teamId,
                STSharedPreferences.getInstance(getContext()).getUserID(), sessionType, new Response.Listener<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                PracticeHistoryItem[] items = new Gson().fromJson(response.getAsJsonArray("stats"),
                        PracticeHistoryItem[].class);
                // A null parse result leaves the previous adapter on the list; otherwise a new
                // adapter replaces it, so switching the session type redraws every row.
                if (items != null) {
                    boxScoreAdapter = new BoxScoreAdapter(items);
                    scoreList.setAdapter(boxScoreAdapter);
                }
            }
        }, errorListener);

        App.get().queue().add(practicesScore);
    }

    /**
     * Binds one row per parsed item and recycles row views through a ViewHolder kept in the view
     * tag.
     */
    private class BoxScoreAdapter extends BaseAdapter {

        PracticeHistoryItem[] practiceHistoryItems;

        /**
         * Caches the fifteen text views of a row so each getView avoids repeated findViewById
         * calls.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            TextView jerseyNumber;

            TextView player;

            TextView per;
            TextView pts;
            TextView fg;
            TextView fga;
            TextView fgPercent;
            TextView threeFg;
            TextView threeFga;
            TextView threeFgPercent;
            TextView reb;
            TextView ast;
            TextView stl;
            TextView to;
            TextView dist;

            public ViewHolder(View itemView) {
                super(itemView);
                jerseyNumber = (TextView) itemView.findViewById(R.id.jersey_number);
                player = (TextView) itemView.findViewById(R.id.player);
                per = (TextView) itemView.findViewById(R.id.per_label);
                pts = (TextView) itemView.findViewById(R.id.pts_label);
                fg = (TextView) itemView.findViewById(R.id.fg_label);
                fga = (TextView) itemView.findViewById(R.id.fga_label);
                fgPercent = (TextView) itemView.findViewById(R.id.fg_percent_label);
                threeFg = (TextView) itemView.findViewById(R.id.three_fg_label);
                threeFga = (TextView) itemView.findViewById(R.id.three_fga_label);
                threeFgPercent = (TextView) itemView.findViewById(R.id.three_fg_percent_label);
                reb = (TextView) itemView.findViewById(R.id.reb_label);
                ast = (TextView) itemView.findViewById(R.id.ast_label);
                stl = (TextView) itemView.findViewById(R.id.stl_label);
                to = (TextView) itemView.findViewById(R.id.to_label);
                dist = (TextView) itemView.findViewById(R.id.dist_label);

            }
        }

        BoxScoreAdapter(PracticeHistoryItem[] items) {

            practiceHistoryItems = items;
        }

        @Override
        public int getCount() {
            return practiceHistoryItems.length;
        }

        @Override
        public PracticeHistoryItem getItem(int position) {
            return practiceHistoryItems[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.fragment_practices_box_score_item, null);
                convertView.setTag(new ViewHolder(convertView));
            }

            final ViewHolder holder = (ViewHolder) convertView.getTag();

            PracticeHistoryItem item = getItem(position);

            PracticesStatsData.NewPracticesStats stats = item.statsData.getStats();

            // An unknown id blanks the jersey number and name, so a recycled row does not show the
            // previous player.
            Player.Info player = Overall.players.get(item.pid);
            if (player != null) {
                holder.jerseyNumber.setText(String.valueOf(player.jerseyNumber));
                holder.player.setText(player.userName);
            } else {
                holder.jerseyNumber.setText("");
                holder.player.setText("");
            }
            holder.per.setText(stats.getPer());
            holder.pts.setText(stats.getPts());
            holder.fg.setText(stats.getFg());
            holder.fga.setText(stats.getFga());
            // Percent fields are formatted as integers with a percent sign, so 45 becomes 45%; %d
            // requires an integral value here.
            holder.fgPercent.setText(String.format(Locale.getDefault(), "%d%%", stats.getFgPercent()));
            holder.threeFg.setText(stats.getFg3());
            holder.threeFga.setText(stats.getFga3());
            holder.threeFgPercent.setText(String.format(Locale.getDefault(), "%d%%", stats.get3ptPercent()));
            holder.reb.setText(stats.getReb());
            holder.ast.setText(stats.getAst());
            holder.stl.setText(stats.getStl());
            holder.to.setText(stats.getTo());
            holder.dist.setText(stats.getDist());

            return convertView;
        }
    }
}
