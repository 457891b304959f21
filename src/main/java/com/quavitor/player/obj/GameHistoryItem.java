/*
 * Game stat record shaped for display: scores become strings and the game start timestamp becomes
 * a readable US-English date.
 */
package com.quavitor.player.obj;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class GameHistoryItem extends GamesStat implements Serializable{
    /**
     * The pattern gives the full month name, the day of month, then 12-hour hours and minutes with
     * an AM/PM marker, in the default time zone.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MMMM d - hh:mma", Locale.US);
    public long gameStartTimestamp;

    public GameHistoryItem() {
    }

    public String getGameStartTimestamp() {
        // SimpleDateFormat.format accepts a Number, so the long is read as milliseconds since the
        // epoch.
        return DATE_FORMAT.format(gameStartTimestamp);
    }

    public String getTeamScore() {
        return String.valueOf(teamScore);
    }

    public String getTeamName() {
        return teamName;
    }

    public String getOpponentTeamName() {
        return opponentTeamName;
    }

    public String getOpponentTeamScore() {
        return String.valueOf(opponentTeamScore);
    }

    @Override
    public String toString() {
        // Lists every inherited and own field, for debugging.
        return "GameHistoryItem{" +
                "tid=" + tid +
                ", gid='" + gid + '\'' +
                ", pid=" + pid +
                ", itemDate=" + itemDate +
                ", stats=" + stats +
                ", totalStats=" + totalStats +
                ", teamName='" + teamName + '\'' +
                ", opponentTeamId=" + opponentTeamId +
                ", opponentTeamName='" + opponentTeamName + '\'' +
                ", teamScore=" + teamScore +
                ", gameStartTimestamp=" + gameStartTimestamp +
                ", opponentTeamScore=" + opponentTeamScore +
                '}';
    }
}
