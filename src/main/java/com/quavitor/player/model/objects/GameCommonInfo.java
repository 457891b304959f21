/*
 * Describes one game's shared details (ids, start and end timestamps, session names, both teams'
 * names, jersey colors and scores, and facility, court and tournament ids), mapped from JSON keys
 * through Gson's SerializedName. Beyond plain getters it turns the millisecond timestamps into
 * display text and a whole-minute duration. isEmpty reports whether every field still holds its
 * Java default. Formatting uses Locale.US month names and the default time zone that Calendar and
 * SimpleDateFormat pick up.
 */
package com.quavitor.player.model.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class GameCommonInfo implements Serializable {

    /**
     * Each SerializedName gives the JSON key Gson reads and writes for the field below it, with
     * team1 keys filling the player-team values and team2 keys filling the opponent values. A Java
     * field can be renamed without touching the JSON, but changing a key string changes which JSON
     * value is read.
     */
    @SerializedName("id")
    private String gameID;
    @SerializedName("startTimestamp")
    private long startTimeStamp;
    @SerializedName("endTimestamp")
    private long endTimeStamp;
    @SerializedName("sessions")
    private String[] gameSessionNames;
    @SerializedName("team1Id")
    private long playerTeamID;
    @SerializedName("team2Id")
    private long opponentTeamID;
    @SerializedName("team1Name")
    private String playerTeamName;
    @SerializedName("team2Name")
    private String opponentTeamName;
    @SerializedName("team1JerseyColor")
    private String playerTeamJerseyColor;
    @SerializedName("team2JerseyColor")
    private String opponentTeamJerseyColor;
    @SerializedName("team1Score")
    private int playerTeamScore;
    @SerializedName("team2Score")
    private int opponentTeamScore;
    @SerializedName("facilityId")
    private String gameFacilityID;
    @SerializedName("courtId")
    private String gameCourtID;
    @SerializedName("tournamentId")
    private String gameTournamentID;

    public GameCommonInfo(String gameID,
                          long startTimeStamp,
                          long endTimeStamp,
                          String[] gameSessionNames,
                          long playerTeamID,
                          long opponentTeamID,
                          String playerTeamName,
                          String opponentTeamName,
                          String playerTeamJerseyColor,
                          String opponentTeamJerseyColor,
                          int playerTeamScore,
                          int opponentTeamScore,
                          String gameFacilityID,
                          String gameCourtID,
                          String gameTournamentID) {
        this.gameID = gameID;
        this.startTimeStamp = startTimeStamp;
        this.endTimeStamp = endTimeStamp;
        this.gameSessionNames = gameSessionNames;
        this.playerTeamID = playerTeamID;
        this.opponentTeamID = opponentTeamID;
        this.playerTeamName = playerTeamName;
        this.opponentTeamName = opponentTeamName;
        this.playerTeamJerseyColor = playerTeamJerseyColor;
        this.opponentTeamJerseyColor = opponentTeamJerseyColor;
        this.playerTeamScore = playerTeamScore;
        this.opponentTeamScore = opponentTeamScore;
        this.gameFacilityID = gameFacilityID;
        this.gameCourtID = gameCourtID;
        this.gameTournamentID = gameTournamentID;
    }

    public String getGameID() {
        return gameID;
    }

    public long getStartTimeStamp() {
        return startTimeStamp;
    }

    public long getEndTimeStamp() {
        return endTimeStamp;
    }

    /**
     * Formats only the month name and two-digit day of startTimeStamp, e.g. "March 05", dropping
     * year and time. A new SimpleDateFormat is created on each call, so no formatter instance is
     * shared between callers.
     */
    public String getGameStartAsString() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd", Locale.US);
        return dateFormat.format(new Date(startTimeStamp));
    }

    /**
     * Builds "start - end" text whose shape depends on whether the two timestamps share a year and
     * a month; both halves are formatted in the default time zone.
     */
    public String getGameDurationAsString() {
        DateFormat sameMonthGameStartFormat = new SimpleDateFormat("MMMM dd ( HH:mm", Locale.US);
        DateFormat sameMonthGameEndFormat = new SimpleDateFormat("HH:mm ) yyyy", Locale.US);

        Calendar startCalendar = Calendar.getInstance(Locale.US);
        startCalendar.setTimeInMillis(startTimeStamp);
        Calendar endCalendar = Calendar.getInstance(Locale.US);
        endCalendar.setTimeInMillis(endTimeStamp);

        boolean isSameMonth = (startCalendar.get(Calendar.MONTH) == endCalendar.get(Calendar.MONTH));
        boolean isSameYear = (startCalendar.get(Calendar.YEAR) == endCalendar.get(Calendar.YEAR));
        // When both timestamps fall in the same year the start reads like "March 05 ( 14:00";
        // otherwise the year is inserted after the day, before the bracket.
        DateFormat gameStartDateFormat = (isSameYear) ? sameMonthGameStartFormat : new SimpleDateFormat("MMMM dd yyyy ( HH:mm", Locale.US);
        // When the month fields match, the end shows only time and year, giving "March 05 ( 14:00
        // - 15:30 ) " followed by the four-digit year. Otherwise the end reads time, closing
        // bracket, then month, day and year.
        DateFormat gameEndDateFormat = (isSameMonth) ? sameMonthGameEndFormat : new SimpleDateFormat("HH:mm ) MMMM dd yyyy", Locale.US);

        return new StringBuilder(gameStartDateFormat.format(new Date(startTimeStamp))).append(" - ").append(gameEndDateFormat.format(new Date(endTimeStamp))).toString();
    }

    /**
     * The long difference is widened to float, divided by 60,000 ms and rounded to the nearest
     * minute with halves going up. For example 5,400,000 ms gives 90, and 90,000 ms gives 1.5,
     * which rounds to 2. An end before the start yields a negative count.
     */
    public int getGameDurationInMinutes() {
        float durationInMillis =  endTimeStamp - startTimeStamp;
        return Math.round(durationInMillis / (1000.0f * 60.0f));
    }

    public String[] getGameSessionNames() {
        return gameSessionNames;
    }

    public long getPlayerTeamID() {
        return playerTeamID;
    }

    public long getOpponentTeamID() {
        return opponentTeamID;
    }

    public String getPlayerTeamName() {
        return playerTeamName;
    }

    public String getOpponentTeamName() {
        return opponentTeamName;
    }

    public String getPlayerTeamJerseyColor() {
        return playerTeamJerseyColor;
    }

    public String getOpponentTeamJerseyColor() {
        return opponentTeamJerseyColor;
    }

    public int getPlayerTeamScore() {
        return playerTeamScore;
    }

    public int getOpponentTeamScore() {
        return opponentTeamScore;
    }

    public String getGameFacilityID() {
        return gameFacilityID;
    }

    public String getGameCourtID() {
        return gameCourtID;
    }

    public String getGameTournamentID() {
        return gameTournamentID;
    }

    /**
     * True only when every field equals its Java default, with null references and zero numbers,
     * meaning nothing was supplied by the constructor or the JSON. A single nonzero score or one
     * non-null name makes it false.
     */
    public boolean isEmpty() {
        return (gameID == null)
                && (startTimeStamp == 0)
                && (endTimeStamp == 0)
                && (gameSessionNames == null)
                && (playerTeamID == 0)
                && (opponentTeamID == 0)
                && (playerTeamName == null)
                && (opponentTeamName == null)
                && (playerTeamJerseyColor == null)
                && (opponentTeamJerseyColor == null)
                && (playerTeamScore == 0)
                && (opponentTeamScore == 0)
                && (gameFacilityID == null)
                && (gameCourtID == null)
                && (gameTournamentID == null);
    }

    /**
     * Arrays.toString prints the session names' elements rather than the array's identity hash.
     */
    @Override
    public String toString() {
        return "GameCommonInfo{" +
                "gameID='" + gameID + '\'' +
                ", startTimeStamp=" + startTimeStamp +
                ", endTimeStamp=" + endTimeStamp +
                ", gameSessionNames=" + Arrays.toString(gameSessionNames) +
                ", playerTeamID=" + playerTeamID +
                ", opponentTeamID=" + opponentTeamID +
                ", playerTeamName='" + playerTeamName + '\'' +
                ", opponentTeamName='" + opponentTeamName + '\'' +
                ", playerTeamJerseyColor='" + playerTeamJerseyColor + '\'' +
                ", opponentTeamJerseyColor='" + opponentTeamJerseyColor + '\'' +
                ", playerTeamScore=" + playerTeamScore +
                ", opponentTeamScore=" + opponentTeamScore +
                ", gameFacilityID='" + gameFacilityID + '\'' +
                ", gameCourtID='" + gameCourtID + '\'' +
                '}';
    }
}
