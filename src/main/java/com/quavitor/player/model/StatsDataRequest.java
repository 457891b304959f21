/*
 * Describes one statistics query and formats its endpoint once, in the constructor. A request
 * names either a single session by id or a time range, never both. The session type selects the
 * games or the practices path.
 */
package com.quavitor.player.model;

import java.io.Serializable;

@SuppressWarnings("WeakerAccess")
public class StatsDataRequest implements Serializable {
    private static String TEMPLATE_ENDPOINT = "team/v1/api/stats/%s/%s/score/?teamId=%d%s",
            TEMPLATE_RANGE = "&from=%d&to=%d";
    final String endpoint;
    final long teamID;
    final Long playerID;
    final Long from;
    final Long to;
    public final SessionType sessionType;

    StatsDataRequest(long teamID, Long playerID, Long from, Long to, String sessionID, SessionType sessionType) {
        // A session id mixed with either bound is rejected with IllegalArgumentException, and so
        // is a request that gives none of the three.
        if ((from != null || to != null) && sessionID != null) {
            throw new IllegalArgumentException("(from != null || to != null) && sessionID != null");
        } else if (from == null && to == null && sessionID == null) {
            throw new IllegalArgumentException("from == null && to == null && sessionID == null");
        }
        this.teamID = teamID;
        this.playerID = playerID;
        this.sessionType = sessionType;
        this.from = from;
        this.to = to;
        // Two examples. GAME, team 12, range 100 to 200 gives
        // "team/v1/api/stats/games/range/score/?teamId=12&from=100&to=200". PRACTICE, session
        // "abc", team 7 gives "team/v1/api/stats/practices/abc/score/?teamId=7".
        this.endpoint = String.format(TEMPLATE_ENDPOINT,
                sessionType == SessionType.GAME ? "games" : "practices",
                sessionID == null ? "range" : sessionID,
                teamID,
                (from != null && to != null)
                        ? String.format(TEMPLATE_RANGE, from, to)
                        : ""
        );
    }

    /**
     * Decided by from alone; a request built through createForRange always carries from.
     */
    boolean isSingleSessionRequest() {
        return from == null;
    }

    public enum SessionType {
        GAME, PRACTICE
    }
}
