/*
 * Fetches shot records from the backend and parses them into ShotChartView.Shot objects for the
 * current user. Four factory methods build the endpoint path and query parameters for practice
 * ranges, a single practice, game ranges or a single game. perform then streams the JSON response
 * with a JsonReader, expecting a root object whose first field is a "stats" array. Each array
 * element becomes one shot unless its player id differs from the current user's id. Parse, network
 * and authorization failures are wrapped in ModelOperationException.
 */
package com.quavitor.player.model;

import android.content.Context;

import com.google.gson.stream.JsonReader;
import com.quavitor.player.common.widgets.ShotChartView;
import com.quavitor.player.network.Backend;
import com.quavitor.player.network.core2.MissingPreviousAuthorizationException;
import com.quavitor.player.network.core2.ServerResponseParseException;
import com.quavitor.player.network.core2.UserNotAuthorizedException;
import com.quavitor.player.utils.Lookup;
import com.quavitor.player.utils.loaders.ModelOperation;
import com.quavitor.player.utils.loaders.ModelOperationException;
import com.quavitor.player.utils.log.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GetShotsOperation implements ModelOperation<List<ShotChartView.Shot>> {

    private static final String TAG = GetShotsOperation.class.getName();

    public static GetShotsOperation createForPractices(Context context, long teamId, long from, long to) {
        // Locale.US keeps the digits ASCII. For example, team 7 over 100..200 gives
        // "/?teamId=7&from=100&to=200", followed by the player filter.
        final String queryParams = String.format(Locale.US, "/?teamId=%d&from=%d&to=%d", teamId, from, to);
        final String playerFiler = "&playerId=" + Lookup.getInstance().lookup(Model2x.class).user.getUserID(context);
        final String endpointWithParams = "team/v1/api/stats/practices/range/shots" + queryParams + playerFiler;
        return new GetShotsOperation(endpointWithParams);
    }

    public static GetShotsOperation createForSinglePractice(Context context, String eventId, long teamId, String sessionType) {
        final String queryParams = String.format(Locale.US, "stats/practices/%s/shots/?teamId=%d", eventId, teamId);
        // An empty session type adds no parameter, so the query ends with teamId plus the player
        // filter.
        final String sessionTypeParam = sessionType.isEmpty() ? "" : "&sessionType=" + sessionType;
        final String playerFiler = "&playerId=" + Lookup.getInstance().lookup(Model2x.class).user.getUserID(context);
        final String endpointWithParams = "team/v1/api/" + queryParams + sessionTypeParam + playerFiler;
        return new GetShotsOperation(endpointWithParams);
    }

    /**
     * Game queries add no player filter, but perform still drops shots whose pid differs from the
     * current user's id.
     */
    public static GetShotsOperation createForGames(long teamId, long from, long to) {
        final String queryParams = String.format(Locale.US, "/?teamId=%d&from=%d&to=%d", teamId, from, to);
        final String endpointWithParams = "team/v1/api/stats/games/range/shots" + queryParams;
        return new GetShotsOperation(endpointWithParams);
    }

    public static GetShotsOperation createForSingleGame(String gameExternalId, long teamId) {
        final String queryParams = String.format(Locale.US, "stats/games/%s/shots/?teamId=%d", gameExternalId, teamId);
        final String endpointWithParams = "team/v1/api/" + queryParams;
        return new GetShotsOperation(endpointWithParams);
    }

    private final String endpointWithParams;

    private GetShotsOperation(String endpointWithParams) {
        this.endpointWithParams = endpointWithParams;
    }

    @Override
    public List<ShotChartView.Shot> perform(Context context) throws ModelOperationException {
        try {
            Log.d(TAG, "Start loading shots");
            final long playerId = Lookup.getInstance().lookup(Model2x.class).user.getUserID(context);
            final Backend backend = Lookup.getInstance().lookup(Backend.class);
            // try-with-resources closes the reader, and the backend char stream beneath it, on
            // every path including the parse-error throw.
            try (JsonReader jsonReader = new JsonReader(new BufferedReader(backend.getCharStream(this, endpointWithParams)))) {

            //this should be root json object
            jsonReader.beginObject();

            // Only the first field of the root object is checked. If it is not "stats", the
            // response is treated as malformed.
            if ("stats".equals(jsonReader.nextName())) {
                jsonReader.beginArray();
                final List<ShotChartView.Shot> shots = new ArrayList<>();
                while (jsonReader.hasNext()) {
                    jsonReader.beginObject();

                    // Once a pid from another player is seen, every later field of that shot is
                    // skipped and the shot itself is dropped.
                    boolean playerExcluded = false;

                    // These defaults hold for any field missing from a shot: time 0, position
                    // (0,0), a miss and zone 0.
                    long time = 0;
                    int x = 0;
                    int y = 0;
                    boolean made = false;
                    int courtZone = 0;

                    while (jsonReader.hasNext()) {
                        final String fieldName = jsonReader.nextName();
                        if (playerExcluded) {
                            jsonReader.skipValue();
                            continue;
                        }
                        if ("hsx".equals(fieldName)) {
                            x = jsonReader.nextInt();
                        } else if ("hsy".equals(fieldName)) {
                            y = jsonReader.nextInt();
                        } else if ("z".equals(fieldName)) {
                            courtZone = jsonReader.nextInt();
                        } else if ("st".equals(fieldName)) {
                            final String nextString = jsonReader.nextString();
                            // Only the exact status "MAKE" counts as made; any other string is a
                            // miss.
                            made = "MAKE".equals(nextString);
                        } else if ("t".equals(fieldName)) {
                            time = jsonReader.nextLong();
                        } else if (fieldName.equals("pid")) {
                            final long shotPlayerId = jsonReader.nextLong();
                            // A shot with no pid field is kept, because the exclusion flag is set
                            // only when a differing pid is read.
                            if (playerId != shotPlayerId) {
                                playerExcluded = true;
                            }
                        } else {
                            jsonReader.skipValue();
                        }
                    }
                    if (!playerExcluded) {
                        // Raw coordinates are divided by ten and rounded. For example, hsx 347 and
                        // hsy 125 become 35 and 13, since 12.5 rounds up.
                        shots.add(new ShotChartView.Shot(time, Math.round((float) x / 10f), Math.round((float) y / 10f), made, courtZone));
                    }
                    // endObject must follow the inner loop so the reader is positioned at the next
                    // array element.
                    jsonReader.endObject();
                }
                Log.d(TAG, "shots loading finished");
                return shots;
            } else {
                throw new ServerResponseParseException("Can't find \"stats\" for shots");
            }
            }
        } catch (ServerResponseParseException | Backend.ErrorFromServer | IOException | UserNotAuthorizedException | MissingPreviousAuthorizationException ex) {
            throw new ModelOperationException(ex);
        }
    }

}
