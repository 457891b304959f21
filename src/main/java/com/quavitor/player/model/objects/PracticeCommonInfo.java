/*
 * Holds a practice as Gson reads it from JSON, with @SerializedName giving the JSON keys, its
 * sessions nested as PracticeSession objects, and each session's teams nested as
 * PracticeSessionTeams. Apart from plain getters, the practice's start and end timestamps are read
 * as epoch milliseconds and turned into display strings and a rounded minute count. Formatting
 * uses US month names and the default time zone, in both Calendar and SimpleDateFormat.
 */
package com.quavitor.player.model.objects;

import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PracticeCommonInfo {

    @SerializedName("practiceId")
    private String practiceID;
    @SerializedName("teamId")
    private int teamID;
    @SerializedName("state")
    private String practiceState;
    @SerializedName("startTimestamp")
    private long startTimeStamp;
    @SerializedName("endTimestamp")
    private long endTimeStamp;
    @SerializedName("practiceDefinitionId")
    private String practiceDefinitionID;
    /**
     * Comes from the "sessions" key and is null when that key is absent.
     */
    @SerializedName("sessions")
    private PracticeSession[] practiceSessions;

    /**
     * Gson creates the object with this no-arg constructor and then fills fields by reflection, so
     * any key missing from the JSON leaves its field null or 0.
     */
    public PracticeCommonInfo() {
    }

    public PracticeCommonInfo(String practiceID, int teamID, String practiceState,
                              long startTimeStamp, long endTimeStamp, String practiceDefinitionID,
                              PracticeSession[] practiceSessions) {
        this.practiceID = practiceID;
        this.teamID = teamID;
        this.practiceState = practiceState;
        this.startTimeStamp = startTimeStamp;
        this.endTimeStamp = endTimeStamp;
        this.practiceDefinitionID = practiceDefinitionID;
        this.practiceSessions = practiceSessions;
    }

    public String getPracticeID() {
        return practiceID;
    }

    public int getTeamID() {
        return teamID;
    }

    public String getPracticeState() {
        return practiceState;
    }

    public long getStartTimeStamp() {
        return startTimeStamp;
    }

    public long getEndTimeStamp() {
        return endTimeStamp;
    }

    /**
     * Formats only the month name and two-digit day of the start, so a start on the fifth of March
     * gives "March 05", with no year or time.
     */
    public String getPracticeeStartAsString() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM dd", Locale.US);
        return simpleDateFormat.format(new Date(startTimeStamp));
    }

    /**
     * Get practice duration as string
     * @return practice duration as string
     */
    public String getPracticeDurationAsString() {

        // These default patterns fit a practice that starts and ends in one month and year, giving
        // "March 05 ( 14:00 - 15:30 ) " followed by the year; the checks below swap them when the
        // two timestamps differ.
        DateFormat startDateFormatSecond = new SimpleDateFormat("MMMM dd ( HH:mm", Locale.US);
        DateFormat endTimeFormatSecond = new SimpleDateFormat("HH:mm ) yyyy", Locale.US);

        // The Calendars only supply the month and year of each timestamp, read in the default time
        // zone, to choose the patterns.
        Calendar start = Calendar.getInstance(Locale.US);
        start.setTimeInMillis(startTimeStamp);
        Calendar end = Calendar.getInstance(Locale.US);
        end.setTimeInMillis(endTimeStamp);

        // Check is start and end time are at same month
        boolean sameMonth = start.get(Calendar.MONTH) == end.get(Calendar.MONTH);

        // Check is start and end time are at same year
        boolean sameYear = start.get(Calendar.YEAR) == end.get(Calendar.YEAR);

        // Year and month are compared separately. A different year adds the year to the start
        // part, a different month moves the full date and year to the end part, and with both the
        // year prints twice. The same month number in different years counts as the same month and
        // keeps the short end pattern.
        if(!sameYear) {
            startDateFormatSecond = new SimpleDateFormat("MMMM dd yyyy ( HH:mm", Locale.US);
        }
        if(!sameMonth) {
            endTimeFormatSecond = new SimpleDateFormat("HH:mm ) MMMM dd yyyy", Locale.US);
        }

        // The result is the start part, " - ", then the end part; a start on March 30 at 23:00 and
        // an end on April 1 at 01:00 in one year give "March 30 ( 23:00 - 01:00 ) April 01" plus
        // the year.
        StringBuilder rangeBuilder = new StringBuilder();
        rangeBuilder.append(startDateFormatSecond.format(new Date(startTimeStamp)));
        rangeBuilder.append(" - ");
        rangeBuilder.append(endTimeFormatSecond.format(new Date(endTimeStamp)));

        return rangeBuilder.toString();
    }

    /**
     * Get practice duration in minutes
     * @return practice duration in minutes
     */
    public int getPracticeDurationInMinutes() {
        // The millisecond difference is divided as a float and rounded half up to an int, so
        // 5,430,000 ms is 90.5 minutes and returns 91. An end before the start gives a negative
        // count, and two zero timestamps give 0.
        return Math.round((endTimeStamp - startTimeStamp) / 60000F);
    }

    public String getPracticeDefinitionID() {
        return practiceDefinitionID;
    }

    /**
     * Returns the same array this object holds, so changes to its elements or slots by a caller
     * change this practice too.
     */
    public PracticeSession[] getPracticeSessions() {
        return practiceSessions;
    }

    /**
     * This class contains pieces of information related to
     * practice session
     */
    public static class PracticeSession {

        @SerializedName("sessionId")
        private String sessionID;

        @SerializedName("name")
        private String sessionName;

        @SerializedName("startTimestamp")
        private long startTimeStamp;

        @SerializedName("endTimestamp")
        private long endTimeStamp;

        @SerializedName("practiceId")
        private String practiceID;

        @SerializedName("facilityId")
        private String facilityID;

        @SerializedName("courtId")
        private String courtID;

        @SerializedName("drillDefinitionId")
        private String drillDefinitionID;

        @SerializedName("teams")
        private PracticeSessionTeams[] practiceSessionTeams;

        @SerializedName("type")
        private String sessionType;

        /**
         * Stores all ten values as given; Gson fills these same fields by JSON key when
         * deserializing. A session's own timestamps are separate from the practice's, and the
         * practice's formatting methods never read them.
         */
        public PracticeSession(String sessionID, String sessionName, long startTimeStamp,
                               long endTimeStamp, String practiceID, String facilityID,
                               String courtID, String drillDefinitionID,
                               PracticeSessionTeams[] practiceSessionTeams, String sessionType) {
            this.sessionID = sessionID;
            this.sessionName = sessionName;
            this.startTimeStamp = startTimeStamp;
            this.endTimeStamp = endTimeStamp;
            this.practiceID = practiceID;
            this.facilityID = facilityID;
            this.courtID = courtID;
            this.drillDefinitionID = drillDefinitionID;
            this.practiceSessionTeams = practiceSessionTeams;
            this.sessionType = sessionType;
        }

        /**
         * Get session ID
         * @return session ID
         */
        public String getSessionID() {
            return sessionID;
        }

        /**
         * Get session name
         * @return Session name
         */
        public String getSessionName() {
            return sessionName;
        }

        public long getStartTimeStamp() {
            return startTimeStamp;
        }

        public long getEndTimeStamp() {
            return endTimeStamp;
        }

        public String getPracticeID() {
            return practiceID;
        }

        public String getFacilityID() {
            return facilityID;
        }

        /**
         * Get court id where a practice session is located
         * @return court id where a practice session is located
         */
        public String getCourtID() {
            return courtID;
        }

        /**
         * Get drill definition ID for session
         * @return drill definition id
         */
        public String getDrillDefinitionID() {
            return drillDefinitionID;
        }

        /**
         * Get practice session teams
         * @return practice session teams
         */
        public PracticeSessionTeams[] getPracticeSessionTeams() {
            return practiceSessionTeams;
        }

        /**
         * Get type of session
         * @return session type
         */
        public String getSessionType() {
            return sessionType;
        }

        @Override
        public String toString() {
            // Teams print through Arrays.toString, which lists each element's toString and prints
            // "null" for a null array.
            return "PracticeSession{" +
                    "sessionID='" + sessionID + '\'' +
                    ", sessionName='" + sessionName + '\'' +
                    ", startTimeStamp=" + startTimeStamp +
                    ", endTimeStamp=" + endTimeStamp +
                    ", practiceID='" + practiceID + '\'' +
                    ", facilityID='" + facilityID + '\'' +
                    ", courtID='" + courtID + '\'' +
                    ", drillDefinitionID='" + drillDefinitionID + '\'' +
                    ", practiceSessionTeams=" + Arrays.toString(practiceSessionTeams) +
                    ", sessionType='" + sessionType + '\'' +
                    '}';
        }

        /**
         * Class contains information related to team which shoot on practice
         */
        static class PracticeSessionTeams {

            /**
             * Filled from the "id" and "playerIds" keys; within this class only toString reads
             * these fields.
             */
            @SerializedName("id")
            private String practiceSessionTeamID;

            @SerializedName("playerIds")
            private String[] playerIDs;

            public PracticeSessionTeams(String practiceSessionTeamID, String[] playerIDs) {
                this.practiceSessionTeamID = practiceSessionTeamID;
                this.playerIDs = playerIDs;
            }

            @Override
            public String toString() {
                // Player IDs print through Arrays.toString, so a null array shows as "null"
                // instead of throwing.
                return "PracticeSessionTeams{" +
                        "practiceSessionTeamID='" + practiceSessionTeamID + '\'' +
                        ", playerIDs=" + Arrays.toString(playerIDs) +
                        '}';
            }
        }
    }
}
