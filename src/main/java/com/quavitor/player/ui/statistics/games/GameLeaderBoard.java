/*
 * Shows team players ranked by one statistic chosen in a spinner, over a time window that ends
 * now. onViewCreated reads the arguments, fills the spinner and starts one network request. The
 * response is parsed into gamesOverall, and populate then builds, sorts and binds the rows; it
 * runs again on each spinner change once that data exists. Names and pictures come from the shared
 * Overall.players map, keyed by player id, so a row shows blank when that map lacks the id.
 */
package com.quavitor.player.ui.statistics.games;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quavitor.player.App;
import com.quavitor.player.R;
import com.quavitor.player.network.image.STImageDownloader;
import com.quavitor.player.network.team.stats.GamesRangeScore;
import com.quavitor.player.obj.GamesOverall;
import com.quavitor.player.obj.GamesStat;
import com.quavitor.player.obj.Player;
import com.quavitor.player.ui.STBaseFragment;
import com.quavitor.player.ui.statistics.practices.Overall;
import com.quavitor.player.utils.STSharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Show leader of selected attribute
 */

public class GameLeaderBoard extends STBaseFragment {

    /**
     * Argument key for the divisor that turns totals into per-game values for the counting
     * statistics.
     */
    public static final String ARG_GAMES_IN_PERIOD = "ARG_GAMES_IN_PERIOD";
    public static final String ARG_TEAM_ID = "ARG_TEAM_ID";

    /**
     * Length of the look-back window, in the same milliseconds as System.currentTimeMillis; the
     * request covers now minus this value up to now.
     */
    private long from;
    private int gamesInPeriod;
    private ListView boardList;
    private Spinner attribute;

    /**
     * Parsed response; it stays null until the request succeeds, and populate must not run before
     * then.
     */
    private GamesOverall gamesOverall;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_practices_leaderboard, container, false);
    }


    /**
     * The period goes under the literal key ARG_PERIOD, which must stay equal to the key read back
     * in onViewCreated.
     */
    public static Bundle createArgs(long from, long teamId, int gamesInPeriod) {

        Bundle args = new Bundle();
        args.putLong("ARG_PERIOD", from);
        args.putInt(ARG_GAMES_IN_PERIOD, gamesInPeriod);
        args.putLong(ARG_TEAM_ID, teamId);
        return args;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        long team = getArguments().getLong(ARG_TEAM_ID);
        gamesInPeriod = getArguments().getInt(ARG_GAMES_IN_PERIOD);

        // populate matches the selected label against fixed strings such as FG% and PTS. A
        // resource that resolves to none of the case labels yields an empty list when selected.
        String[] attributes = new String[] {getString(R.string.fg_percent), getString(R.string.ft_percent),
                getString(R.string.three_fg_p_percent), getString(R.string.pts),
                getString(R.string.reb),getString(R.string.ast), getString(R.string.stl), getString(R.string.to),
                getString(R.string.dist)};

        from = getArguments().getLong("ARG_PERIOD");

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.list_item, attributes);

        attribute = (Spinner) view.findViewById(R.id.attribute);

        attribute.setAdapter(adapter);

        // The null check covers selections made before the response arrives; in that case the
        // response handler does the first populate.
        attribute.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (gamesOverall != null) {
                    populate();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        boardList = (ListView) view.findViewById(R.id.scrimmage_leaderboard);

        // The fetch starts only after the spinner and list are bound, because the response handler
        // calls populate, which reads both.
        getAll(team);

        ((RadioGroup) view.findViewById(R.id.session_radio)).setVisibility(View.GONE);

    }

    /**
     * Requests the team's game stats for the user stored in preferences, from now minus from up to
     * now, through the app-wide Volley queue; errors go to the inherited errorListener.
     */
    private void getAll(long teamId) {
        GamesRangeScore gamesRangeScore = new GamesRangeScore(App.get(), teamId,
                STSharedPreferences.getInstance(getActivity()).getUserID(), (System.currentTimeMillis() - from),
                System.currentTimeMillis(), new Response.Listener<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                // postConstructor is called on the parsed object before populate reads its stats.
                gamesOverall = new Gson().fromJson(response, GamesOverall.class);
                if (gamesOverall != null) {
                    gamesOverall.postConstructor();
                    populate();
                }
            }
        }, errorListener);

        App.get().queue().add(gamesRangeScore);
    }

    /**
     * Builds one row per entry in gamesOverall.stats for the selected label. Percentages are used
     * as they are, while counting stats are divided by gamesInPeriod; for example, 120 points over
     * 8 games gives 15. The rows are then sorted highest first and bound through a new adapter.
     */
    private void populate() {

        List<LeaderboardItem> data = new ArrayList<>();

        // With no stats the method returns early and leaves whatever adapter is already on the
        // list.
        if (gamesOverall.stats == null || gamesOverall.stats.size() == 0) {
            return;
        }

        // A label matching no case leaves data empty, and an empty adapter still replaces the
        // list.
        switch ((String) attribute.getSelectedItem()) {
            case "FG%":
                for (GamesStat stat : gamesOverall.stats) {
                    // The lookup may return null for an unknown pid; the adapter then shows a
                    // blank name and icon.
                    data.add(new LeaderboardItem(Float.valueOf(stat.totalStats.getStats().getFgPercent()), Overall.players.get(stat.pid)));
                }
                break;

            case "FT%":
                for (GamesStat stat : gamesOverall.stats) {
                    data.add(new LeaderboardItem(Float.valueOf(stat.totalStats.getStats().getFtPercent()), Overall.players.get(stat.pid)));
                }
                break;

            case "3FG%":
                for (GamesStat stat : gamesOverall.stats) {
                    data.add(new LeaderboardItem(Float.valueOf(stat.totalStats.getStats().get3ptPercent()), Overall.players.get(stat.pid)));
                }
                break;

            case "PTS":
                for (GamesStat stat : gamesOverall.stats) {
                    data.add(new LeaderboardItem(Float.valueOf(stat.totalStats.getStats().getPtsValue() / gamesInPeriod), Overall.players.get(stat.pid)));
                }
                break;

            case "REB":
                for (GamesStat stat : gamesOverall.stats) {
                    data.add(new LeaderboardItem(Float.valueOf(stat.totalStats.getStats().getRebValue() / gamesInPeriod), Overall.players.get(stat.pid)));
                }
                break;

            case "AST":
                for (GamesStat stat : gamesOverall.stats) {
                    data.add(new LeaderboardItem(Float.valueOf(stat.totalStats.getStats().getAstValue() / gamesInPeriod), Overall.players.get(stat.pid)));
                }
                break;

            case "STL":
                for (GamesStat stat : gamesOverall.stats) {
                    data.add(new LeaderboardItem(Float.valueOf(stat.totalStats.getStats().getStlValue() / gamesInPeriod), Overall.players.get(stat.pid)));
                }
                break;

            case "TO":
                for (GamesStat stat : gamesOverall.stats) {
                    data.add(new LeaderboardItem(Float.valueOf(stat.totalStats.getStats().getToValue() / gamesInPeriod), Overall.players.get(stat.pid)));
                }
                break;

            case "DIST":
                for (GamesStat stat : gamesOverall.stats) {
                    data.add(new LeaderboardItem(Float.valueOf(stat.totalStats.getStats().getDistValue() / gamesInPeriod), Overall.players.get(stat.pid)));
                }
                break;
        }

        // Sorts in descending order, so values 12, 30 and 7 end up as 30, 12, 7; equal values keep
        // their order because Collections.sort is stable.
        Collections.sort(data, new Comparator<LeaderboardItem>() {
            @Override
            public int compare(LeaderboardItem o1, LeaderboardItem o2) {
                if (o1.value > o2.value) {
                    return -1;
                } else if (o1.value < o2.value) {
                    return 1;
                }
                return 0;
            }
        });

        LeaderboardAdapter adapter = new LeaderboardAdapter(data);
        boardList.setAdapter(adapter);
    }

    /**
     * Pairs one player's computed value with the profile looked up for that player, which may be
     * null.
     */
    private static class LeaderboardItem {

        LeaderboardItem(Float value, Player.Info player) {
            this.value = value;
            this.player = player;
        }

        Player.Info player;
        Float value;
    }

    /**
     * Reads the spinner's current selection at bind time to choose how each value is formatted.
     */
    private class LeaderboardAdapter extends BaseAdapter {

        private List<LeaderboardItem> players;

        LeaderboardAdapter(List<LeaderboardItem> players) {
            this.players = players;
        }

        @Override
        public int getCount() {
            return players.size();
        }

        @Override
        public LeaderboardItem getItem(int position) {
            return players.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Only a fresh view is inflated and tagged with a ViewHolder; recycled views reuse the
            // cached child views.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.fragment_practices_player_item, null);
                convertView.setTag(new ViewHolder(convertView));
            }

            final ViewHolder holder = (ViewHolder) convertView.getTag();

            LeaderboardItem item = getItem(position);

            Player.Info player = item.player;

            // Builds a two-digit rank from the zero-based position: 0 gives 01, 8 gives 09, and 9
            // gives 10.
            String pn = (position > 8 ? "" : "0") + String.valueOf(position + 1);
            holder.number.setText(pn);

            // Both branches write the icon and the name, so a recycled row never keeps the
            // previous player's data.
            if (player != null) {
                STImageDownloader.getInstance(getContext()).loadImageByPath(player.imageProfilePath, holder.icon, null);
                holder.name.setText(player.userName);
            } else {
                holder.icon.setImageDrawable(null);
                holder.name.setText("");
            }

            // Format value for different attributes
            if (((String) attribute.getSelectedItem()).endsWith("%")) {
                // A trailing .0 or ,0 is dropped before the percent sign, so 45.0 becomes 45% and
                // 45.5 stays 45.5%.
                holder.value.setText(item.value.toString().replaceAll("(\\.|,)0$", "") + "%");
            } else {
                // Formats to one decimal in the default locale, with negatives in parentheses. The
                // regex strips a separator followed by 0, and any remaining comma becomes a dot:
                // 3.0 becomes 3, and 2,5 becomes 2.5.
                holder.value.setText(String.format(Locale.getDefault(), "%(.1f", item.value).
                        replaceAll("(\\.|,)0", "").replaceAll(",", "."));
            }

            return convertView;
        }

    }

    /**
     * Caches the four child views of a leaderboard row in the view's tag; the RecyclerView base
     * class is used here only as a holder.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView number;
        ImageView icon;
        TextView name;
        TextView value;

        public ViewHolder(View itemView) {
            super(itemView);
            number = (TextView) itemView.findViewById(R.id.player_number);
            icon = (ImageView) itemView.findViewById(R.id.player_icon);

            name = (TextView) itemView.findViewById(R.id.player_name);
            value = (TextView) itemView.findViewById(R.id.player_value);

        }
    }
}
