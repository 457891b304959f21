/*
 * Shows one game's box score for either team: a header with both names and scores, and a list of
 * per-player stat rows. Loading takes two steps. The selected team's roster comes through the API
 * call manager and fills the shared static Overall.players map keyed by user id. A Volley request
 * then fetches the box score, and Gson parses its stats array. Rows look up jersey number and name
 * in that map, so the roster must load first. Tapping a team header switches selectedTeamID and
 * repeats both steps.
 */
package com.quavitor.player.ui.statistics.games;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quavitor.player.App;
import com.quavitor.player.R;
import com.quavitor.player.network.api.requests.GetTeamPlayersRequest;
import com.quavitor.player.network.team.stats.GamesScore;
import com.quavitor.player.obj.GameHistoryItem;
import com.quavitor.player.obj.GamesStat;
import com.quavitor.player.obj.Player;
import com.quavitor.player.obj.StatsData;
import com.quavitor.player.ui.STAPIFragment;
import com.quavitor.player.ui.statistics.practices.Overall;

import java.util.Locale;

public class GameBoxScore extends STAPIFragment {

    /**
     * Request code that picks out roster results in onAPICallSucceeded and onAPICallFailed.
     */
    private static final int REQUEST_GET_PLAYERS = 25;

    public static final String ARG_GAME_ID = "ARG_GAME_ID";
    public static final String ARG_TEAM_ID = "ARG_TEAM_ID";

    private ListView scoreList;
    /**
     * Team whose roster and box score are shown; starts as teamId and follows header taps.
     */
    private long selectedTeamID;
    /**
     * Fixed team from the arguments; it decides which header side each response fills.
     */
    private long teamId;
    private long opponentTeamID;

    private TextView team1Name;
    private TextView team2Name;
    private TextView team1Score;
    private TextView team2Score;

    private View team1Layout;
    private View team2Layout;

    private BoxScoreAdapter boxScoreAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_games_box_score, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        scoreList = view.findViewById(R.id.score_list);
        // Arguments come from createArguments; a missing ARG_TEAM_ID reads as 0.
        teamId = selectedTeamID = getArguments().getLong(ARG_TEAM_ID);
        team1Layout = view.findViewById(R.id.team1_layout);
        team2Layout = view.findViewById(R.id.team2_layout);

        team1Layout.setOnClickListener(teamsClickListener);
        team2Layout.setOnClickListener(teamsClickListener);
        // Team 1 starts selected to match selectedTeamID starting as teamId.
        team1Layout.setSelected(true);

        team1Name = view.findViewById(R.id.team1_name_label);
        team2Name = view.findViewById(R.id.team2_name_label);
        team1Score = view.findViewById(R.id.team1_score_label);
        team2Score = view.findViewById(R.id.team2_score_label);

        team1Name.setAllCaps(true);
        team2Name.setAllCaps(true);

        refreshPlayers();
    }

    /**
     * Step one of loading; only its success path goes on to getBoxScore.
     */
    private void refreshPlayers() {
        startLoadingIndicator();

        getAPICallManager().callAPIRequest(REQUEST_GET_PLAYERS, GetTeamPlayersRequest.class,
                GetTeamPlayersRequest.createArguments(selectedTeamID));
    }

    @Override
    public void onAPICallSucceeded(int requestCode, Bundle resultData, Bundle callParams) {
        if (requestCode == REQUEST_GET_PLAYERS) {
            // A null array leaves the previous map contents in place, yet the box score is still
            // requested below.
            Player[] players = (Player[]) resultData.getParcelableArray("RESULT_PLAYERS");
            if (players != null) {
                Overall.players.clear();
                for (Player player : players) {
                    // A zero jersey number on the user is replaced by the roster entry's number; a
                    // repeated user id overwrites the earlier entry.
                    if (player.user.jerseyNumber == 0) {
                        player.user.jerseyNumber = player.jerseyNumber;
                    }
                    Overall.players.put(player.user.id, player.user);
                }
            }

            // Requested only after the map is filled, so rows can resolve player names.
            getBoxScore(selectedTeamID, getArguments().getString(ARG_GAME_ID));
            stopLoadingIndicator();
        }
    }

    @Override
    public void onAPICallFailed(int requestCode, String errorMsg, Bundle callParams) {
        // On failure no box score is requested, so the list keeps what it showed before.
        if (requestCode == REQUEST_GET_PLAYERS) {
            stopLoadingIndicator();
        }
    }

    public static Bundle createArguments(String gameId, long teamId) {
        Bundle args = new Bundle();
        args.putString(ARG_GAME_ID, gameId);
        args.putLong(ARG_TEAM_ID, teamId);

        return args;
    }

    /**
     * teamID is the team whose view of the game the response gives, which may be the opponent.
     */
    private void getBoxScore(long teamID, String gameID) {
        startLoadingIndicator();

        GamesScore gamesScore = new GamesScore(App.get(), teamID, gameID, new Response.Listener<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                // A null result from Gson leaves both the list and the header as they were.
                GameHistoryItem[] gameHistoryItems = new Gson().fromJson(response.getAsJsonArray("stats"), GameHistoryItem[].class);
                if (gameHistoryItems != null) {
                    // Each response gets a new adapter that replaces the old one.
                    boxScoreAdapter = new BoxScoreAdapter(gameHistoryItems);

                    scoreList.setAdapter(boxScoreAdapter);

                    // The header comes from the first item only. opponentTeamID is set only here,
                    // from the passed-in team's response, so it stays 0 until one that is non-empty arrives.
                    if (gameHistoryItems.length > 0) {
                        GameHistoryItem scoreItem = gameHistoryItems[0];
                        // Header sides belong to teams, not to the response. Example: with teamId
                        // 7 and opponent 9, a request for 9 puts team 9's name and score in
                        // team2Name and team2Score, and opponentTeamName in team1Name.
                        boolean isOwnTeam = teamID == teamId;

                        (isOwnTeam ? team1Name : team2Name).setText(scoreItem.teamName);
                        (isOwnTeam ? team2Name : team1Name).setText(scoreItem.opponentTeamName);
                        (isOwnTeam ? team1Score : team2Score).setText(String.valueOf(scoreItem.teamScore));
                        (isOwnTeam ? team2Score : team1Score).setText(String.valueOf(scoreItem.opponentTeamScore));

                        if (isOwnTeam) {
                            opponentTeamID = scoreItem.opponentTeamId;
                        }
                    }
                }

                stopLoadingIndicator();
            }
        }, errorListener);

        // Runs on the app-wide Volley queue; failures go to the inherited errorListener.
        App.get().queue().add(gamesScore);
    }

    private View.OnClickListener  teamsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both sides are cleared first, so the toggle below always leaves the tapped side
            // selected, even if it was already selected.
            team1Layout.setSelected(false);
            team2Layout.setSelected(false);
            v.setSelected(!v.isSelected());

            switch (v.getId()) {
                case R.id.team1_layout:
                    selectedTeamID = teamId;
                    break;
                case R.id.team2_layout:
                    selectedTeamID = opponentTeamID;
                    break;
            }

            // Every tap reloads both steps, including a tap on the side already selected.
            refreshPlayers();
        }
    };

    private class BoxScoreAdapter extends BaseAdapter {

        /**
         * Typed as GamesStat, so the GameHistoryItem array passed in is read only through
         * GamesStat members.
         */
        GamesStat[] gameHistoryItems;

        BoxScoreAdapter(GamesStat[] gameHistoryItems) {
            this.gameHistoryItems = gameHistoryItems;
        }

        @Override
        public int getCount() {
            return gameHistoryItems.length;
        }

        @Override
        public GamesStat getItem(int position) {
            return gameHistoryItems[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A row view is inflated once and keeps its ViewHolder in its tag; recycled rows reuse
            // both.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.fragment_practices_box_score_item, null);
                convertView.setTag(new GameBoxScore.BoxScoreAdapter.ViewHolder(convertView));
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            GamesStat gameHistoryItem = getItem(position);
            StatsData.CommonStats stats = gameHistoryItem.totalStats.getStats();

            Player.Info playerInfo = Overall.players.get(gameHistoryItem.pid);
            // Jersey number and name come from the loaded roster and are cleared when the row's pid is not in it.
            if (playerInfo != null) {
                holder.jerseyNumber.setText(String.valueOf(playerInfo.jerseyNumber));
                holder.player.setText(playerInfo.userName);
            } else {
                holder.jerseyNumber.setText("");
                holder.player.setText("");
            }

            holder.per.setText(stats.getPer());
            // Math.round rounds halves up, so 12.5 points shows as 13.
            holder.pts.setText(String.valueOf(Math.round(stats.getPtsValue())));

            holder.fg.setText(String.valueOf(stats.getFgValue()));
            holder.fga.setText(String.valueOf(stats.getFgaValue()));
            // %d needs an integer value, and %% adds a literal percent sign, so 45 shows as 45%.
            holder.fgPercent.setText(String.format(Locale.getDefault(), "%d%%", stats.getFgPercent()));
            holder.threeFg.setText(String.valueOf(stats.getFg3Value()));
            holder.threeFga.setText(String.valueOf(stats.getFga3Value()));
            holder.threeFgPercent.setText(String.format(Locale.getDefault(), "%d%%", stats.get3ptPercent()));

            holder.reb.setText(String.valueOf(Math.round(stats.getRebValue())));
            holder.ast.setText(String.valueOf(Math.round(stats.getAstValue())));

            holder.stl.setText(String.valueOf(Math.round(stats.getStlValue())));
            holder.to.setText(String.valueOf(Math.round(stats.getToValue())));
            holder.dist.setText(stats.getDist());

            return convertView;
        }

        /**
         * Extends RecyclerView.ViewHolder but serves here only as the cached set of row views
         * stored in the ListView row's tag.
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

            public ViewHolder(View convertView) {
                super(convertView);

                jerseyNumber = (TextView) convertView.findViewById(R.id.jersey_number);
                player = (TextView) convertView.findViewById(R.id.player);
                per = (TextView) convertView.findViewById(R.id.per_label);
                pts = (TextView) convertView.findViewById(R.id.pts_label);
                fg = (TextView) convertView.findViewById(R.id.fg_label);
                fga = (TextView) convertView.findViewById(R.id.fga_label);
                fgPercent = (TextView) convertView.findViewById(R.id.fg_percent_label);
                threeFg = (TextView) convertView.findViewById(R.id.three_fg_label);
                threeFga = (TextView) convertView.findViewById(R.id.three_fga_label);
                threeFgPercent = (TextView) convertView.findViewById(R.id.three_fg_percent_label);
                reb = (TextView) convertView.findViewById(R.id.reb_label);
                ast = (TextView) convertView.findViewById(R.id.ast_label);
                stl = (TextView) convertView.findViewById(R.id.stl_label);
                to = (TextView) convertView.findViewById(R.id.to_label);
                dist = (TextView) convertView.findViewById(R.id.dist_label);
            }
        }
    }
}
