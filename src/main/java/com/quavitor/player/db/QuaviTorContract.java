/*
 * Defines the content-provider authority, the URI builders and the schema metadata for a local
 * SQLite database. Each nested class marks one kind of SQL entity. Table classes name their
 * columns and hold type fragments, Join classes hold ready-made FROM-clause text, and RawQuery
 * classes hold a full SELECT plus an optional WHERE and ORDER BY. Table names are the classes'
 * simple names, so the same string appears in URIs built by contentUri and in the SQL text of
 * joins and queries. The RawQuery and Join helpers read the QUERY, WHERE, ORDER_BY and JOIN fields
 * reflectively, by their exact names.
 */
package com.quavitor.player.db;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Holds only static members, and the private constructor keeps it from being instantiated, so
 * every use goes through the class name.
 */
public class QuaviTorContract {
    /**
     * CONTENT_URI and, through it, every URI built below start from this authority string, so
     * changing it changes all of them at once.
     */
    public static final String AUTHORITY = "com.quavitor.player";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    /**
     * File name and schema version of the database. Both are package-private, so only code in this
     * package can read them.
     */
    static final String DATABASE = "QuaviTor.db";
    static final int VERSION = 19;
    /**
     * BaseColumns._ID is "_id". Every table's ID column and each raw query's first alias use it,
     * and Android cursor adapters expect a column with exactly this name.
     */
    static final String _ID = BaseColumns._ID;
    /**
     * Set as the URI fragment by contentUriNoNotify, not as a path segment or query parameter, so
     * the table name in the path is read the same way with or without it.
     */
    static final String _FRAGMENT_NO_NOTIFY = "skip-notify";
    /**
     * Key of the query parameter that carries a SQLiteDatabase.CONFLICT_* constant as a decimal
     * string. For example, CONFLICT_REPLACE is written as sqlite.conflict=5.
     */
    static final String QUERY_PARAM_CONFLICT_ALGORITHM = "sqlite.conflict";

    /**
     * The type fragments below carry leading and trailing spaces so that concatenating them never
     * runs two keywords together. For example, _TYPE_TEXT + _TYPE_UNIQUE gives " TEXT  UNIQUE ".
     * This primary-key fragment has no padding, so anything appended to it must bring its own
     * space.
     */
    private static final String _PK_AUTOINCREMENT = "INTEGER PRIMARY KEY AUTOINCREMENT";
    private static final String _TYPE_INTEGER = " INTEGER ";
    private static final String _TYPE_UNIQUE = " UNIQUE ";
    private static final String _TYPE_NOT_NULL = " NOT NULL ";
    private static final String _TYPE_REAL = " REAL ";
    private static final String _TYPE_TEXT = " TEXT ";

    /**
     * The slash is meant literally. appendEncodedPath below inserts it unencoded, so the result
     * has two segments, _wipe_ and _out_, whereas appendPath would have produced a single segment
     * with %2F inside it.
     */
    static final String PATH_WIPE_OUT = "_wipe_/_out_";
    public static final Uri URI_WIPE_OUT_DATABASE = CONTENT_URI.buildUpon().appendEncodedPath(PATH_WIPE_OUT).build();

    private QuaviTorContract() {
    }

    /**
     * Marker with no methods. Its only role is the bound Class<? extends SqlEntity> on
     * getTableName and the URI builders, which limits them to the entity kinds declared here.
     */
    interface SqlEntity {
    }

    /**
     * Marker for classes that describe a stored table: public column-name constants plus
     * package-private _SQL_<COLUMN>_TYPE fragments.
     */
    static class Table implements SqlEntity {
    }

    /**
     * Marker for view entities. It adds nothing beyond the SqlEntity bound.
     */
    static class View implements SqlEntity {
    }

    /**
     * Subclasses must declare a public static String QUERY and may declare WHERE and ORDER_BY. The
     * three static getters look these fields up by name, so renaming any of them silently changes
     * what the getters return.
     */
    static class RawQuery implements SqlEntity {
        /**
         * Class.getField finds public fields, including inherited ones, and get(null) reads a
         * static value. Any failure is wrapped into a RuntimeException, so QUERY is mandatory: the
         * field may be missing or not public, it may be an instance field (the null receiver
         * throws), or it may not hold a String (the cast throws inside the try).
         */
        static String getQueryString(Class<? extends RawQuery> entity) {
            String queryStr;
            try {
                queryStr = (String) entity.getField("QUERY").get(null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return queryStr;
        }

        /**
         * Uses the same lookup as getQueryString, but every failure yields null, so WHERE is
         * optional. For example, AssignedTeamsFilterQuery declares no WHERE, so this returns null
         * for it. A WHERE field that holds null also comes back as null.
         */
        static String getWhereString(Class<? extends RawQuery> entity) {
            String whereStr;
            try {
                whereStr = (String) entity.getField("WHERE").get(null);
            } catch (Exception e) {
                whereStr = null;
            }
            return whereStr;
        }

        /**
         * Works like getWhereString, but for ORDER_BY: a missing field gives null.
         * WorkoutResultsRawQuery yields "COLUMN_ORDER_NO ASC", while the SharingPlayer* queries
         * declare no ORDER_BY and yield null.
         */
        static String getOrderByString(Class<? extends RawQuery> entity) {
            String whereStr;
            try {
                whereStr = (String) entity.getField("ORDER_BY").get(null);
            } catch (Exception e) {
                whereStr = null;
            }
            return whereStr;
        }
    }

    /**
     * Subclasses declare a public static String JOIN holding FROM-clause text: table names and ON
     * conditions without the FROM keyword itself. WorkoutResultsRawQuery shows this by prefixing "
     * FROM " to two such strings.
     */
    static class Join implements SqlEntity {
        /**
         * JOIN is mandatory. A missing or unreadable field is rethrown wrapped in a
         * RuntimeException, just as in getQueryString.
         */
        static String getJoinTable(Class<? extends Join> entity) {
            String joinStr;
            try {
                joinStr = (String) entity.getField("JOIN").get(null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return joinStr;
        }
    }

    /**
     * Table names in SQL and URIs are the Java simple names, so UsersTable.class gives
     * "UsersTable" and PlayerProfileJoin.class gives "PlayerProfileJoin". Renaming any of these
     * classes renames the table or path segment it stands for.
     */
    public static String getTableName(Class<? extends SqlEntity> entity) {
        return entity.getSimpleName();
    }

    /**
     * Uses CONFLICT_REPLACE when the caller names no conflict strategy, so the resulting URI
     * carries sqlite.conflict=5.
     */
    public static Uri contentUri(Class<? extends SqlEntity> entity, String... path) {
        return contentUri(entity, SQLiteDatabase.CONFLICT_REPLACE, path);
    }

    public static Uri contentUri(Class<? extends SqlEntity> entity, int conflictStrategy, String... path) {
        Uri.Builder builder = CONTENT_URI.buildUpon().appendPath(getTableName(entity));
        for (String pathNext : path) {
            builder.appendPath(pathNext);
        }
        // Uri.Builder keeps the path and the query separately, so the parameter ends up after all
        // the path segments no matter when it is added.
        builder.appendQueryParameter(QUERY_PARAM_CONFLICT_ALGORITHM, Integer.toString(conflictStrategy));
        return builder.build();
    }

    /**
     * Derives the table name from the class, then delegates to the String overload with the
     * caller's conflict strategy.
     */
    public static Uri contentUriNoNotify(Class<? extends SqlEntity> entity, int conflictStrategy) {
        return contentUriNoNotify(getTableName(entity), conflictStrategy);
    }

    /**
     * Same as the overload above, with CONFLICT_REPLACE as the strategy.
     */
    public static Uri contentUriNoNotify(Class<? extends SqlEntity> entity) {
        return contentUriNoNotify(getTableName(entity), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static Uri contentUriNoNotify(String tableName, int conflictStrategy) {
        return CONTENT_URI.buildUpon()
                .appendPath(tableName)
                .fragment(_FRAGMENT_NO_NOTIFY)
                .appendQueryParameter(QUERY_PARAM_CONFLICT_ALGORITHM, Integer.toString(conflictStrategy))
                .build();
    }

    /* TABLES */

    public static final class PlayerOverviewTable extends Table {
        /**
         * Per-user summary row: workout counts for today, week, month and career, career totals,
         * social counts, default team data, and three workout ids. PlayerStatisticsOverviewJoin
         * resolves those three ids against workout history. USER_ID is declared UNIQUE below, and
         * OtherPlayerProfileOverviewJoin matches it to UsersTable.SYSTEM_ID.
         */
        public static final String ID = _ID;
        public static final String USER_ID = "USER_ID";
        public static final String TODAY_WORKOUT_COUNT = "TODAY_WORKOUT_COUNT";
        public static final String WEEK_WORKOUT_COUNT = "WEEK_WORKOUT_COUNT";
        public static final String MONTH_WORKOUT_COUNT = "MONTH_WORKOUT_COUNT";
        public static final String CAREER_WORKOUT_COUNT = "CAREER_WORKOUT_COUNT";
        public static final String DEFAULT_TEAM_NAME = "DEFAULT_TEAM_NAME";
        public static final String DEFAULT_TEAM_POSITION = "DEFAULT_TEAM_POSITION";
        public static final String CAREER_SHOTS_COUNT = "CAREER_SHOTS_COUNT";
        public static final String CAREER_POINTS_COUNT = "CAREER_POINTS_COUNT";
        public static final String CAREER_COURT_TIME = "CAREER_COURT_TIME";
        public static final String CAREER_ATTEMPT_COUNT = "CAREER_ATTEMPT_COUNT";
        public static final String FOLLOWERS_COUNT = "FOLLOWERS_COUNT";
        public static final String FOLLOWING_COUNT = "FOLLOWING_COUNT";
        public static final String TROPHIES_COUNT = "TROPHIES_COUNT";
        public static final String HIGH_SCORE_WORKOUT_STAT_ID = "HIGH_SCORE_WORKOUT_STAT_ID";
        public static final String LOW_SCORE_WORKOUT_STAT_ID = "LOW_SCORE_WORKOUT_STAT_ID";
        public static final String LAST_WORKOUT_STAT_ID = "LAST_WORKOUT_STAT_ID";

        /**
         * Each _SQL_<COLUMN>_TYPE fragment pairs with the column constant of the same name.
         * _TYPE_INTEGER + " " + _TYPE_UNIQUE expands to " INTEGER   UNIQUE "; the extra spaces do
         * not matter in SQL. Columns such as DEFAULT_TEAM_NAME and DEFAULT_TEAM_POSITION have no
         * fragment declared here.
         */
        static final String _SQL_ID_TYPE = _PK_AUTOINCREMENT;
        static final String _SQL_USER_ID_TYPE = _TYPE_INTEGER + " " + _TYPE_UNIQUE;
        static final String _SQL_CAREER_WORKOUT_COUNT_TYPE = _TYPE_INTEGER;
        static final String _SQL_MONTH_WORKOUT_COUNT_TYPE = _TYPE_INTEGER;
        static final String _SQL_WEEK_WORKOUT_COUNT_TYPE = _TYPE_INTEGER;
        static final String _SQL_TODAY_WORKOUT_COUNT_TYPE = _TYPE_INTEGER;
        static final String _SQL_CAREER_SHOTS_COUNT_TYPE = _TYPE_INTEGER;
        static final String _SQL_CAREER_POINTS_COUNT_TYPE = _TYPE_INTEGER;
        static final String _SQL_CAREER_COURT_TIME_TYPE = _TYPE_INTEGER;
        static final String _SQL_CAREER_ATTEMPT_COUNT_TYPE = _TYPE_INTEGER;
        static final String _SQL_TROPHIES_COUNT_TYPE = _TYPE_INTEGER;
        static final String _SQL_FOLLOWING_COUNT_TYPE = _TYPE_INTEGER;
        static final String _SQL_FOLLOWERS_COUNT_TYPE = _TYPE_INTEGER;
        /**
         * These three id columns are TEXT, the same type as
         * WorkoutDrillHistoryTable.WORKOUT_SYSTEM_ID, which PlayerStatisticsOverviewJoin compares
         * them to.
         */
        static final String _SQL_HIGH_SCORE_WORKOUT_STAT_ID_TYPE = _TYPE_TEXT;
        static final String _SQL_LOW_SCORE_WORKOUT_STAT_ID_TYPE = _TYPE_TEXT;
        static final String _SQL_LAST_WORKOUT_STAT_ID_TYPE = _TYPE_TEXT;
    }

    /**
     * Starts from UsersTable and left-joins gear and biometrics on their USER_ID =
     * UsersTable.SYSTEM_ID. A user with no gear or biometrics row still appears, with nulls in
     * those columns. Since both USER_ID fragments declare UNIQUE, each user matches at most one
     * row from each table when those constraints are in place.
     */
    public static final class PlayerProfileJoin extends Join {
        public static final String JOIN = getTableName(UsersTable.class) +
                " left join " + getTableName(PlayerGearTable.class) +
                " on " + getTableName(PlayerGearTable.class) + "." + PlayerGearTable.USER_ID + "=" + getTableName(UsersTable.class) + "." + UsersTable.SYSTEM_ID +
                " left join " + getTableName(PlayerBiometricsTable.class) +
                " on " + getTableName(PlayerBiometricsTable.class) + "." + PlayerBiometricsTable.USER_ID + "=" + getTableName(UsersTable.class) + "." + UsersTable.SYSTEM_ID;
    }

    public static final class PlayerStatisticsOverviewJoin extends Join {
        /**
         * Aliases that let WorkoutDrillHistoryTable be joined three times in one FROM clause.
         * Selected columns must be qualified with the alias, for example high_score_workout.NAME,
         * because the bare table name would be ambiguous.
         */
        public static final String HIGH_SCORE_WORKOUT_ALIAS = "high_score_workout";
        public static final String LOW_SCORE_WORKOUT_ALIAS = "low_score_workout";
        public static final String LAST_WORKOUT_ALIAS = "last_workout";
        /**
         * Three left joins from PlayerOverviewTable to workout history, one each for the
         * high-score, low-score and last workout id, each matched on WORKOUT_SYSTEM_ID. An
         * overview row whose id is null or unmatched keeps its place and gets nulls under that
         * alias. The aliases are written in single quotes after "as", which SQLite accepts as
         * alias names.
         */
        public static final String JOIN = getTableName(PlayerOverviewTable.class) +
                " left join " + getTableName(WorkoutDrillHistoryTable.class) + " as '" + HIGH_SCORE_WORKOUT_ALIAS + "'" +
                " on " + getTableName(PlayerOverviewTable.class) + "." + PlayerOverviewTable.HIGH_SCORE_WORKOUT_STAT_ID + "=" + HIGH_SCORE_WORKOUT_ALIAS + "." + WorkoutDrillHistoryTable.WORKOUT_SYSTEM_ID +
                " left join " + getTableName(WorkoutDrillHistoryTable.class) + " as '" + LOW_SCORE_WORKOUT_ALIAS + "'" +
                " on " + getTableName(PlayerOverviewTable.class) + "." + PlayerOverviewTable.LOW_SCORE_WORKOUT_STAT_ID + "=" + LOW_SCORE_WORKOUT_ALIAS + "." + WorkoutDrillHistoryTable.WORKOUT_SYSTEM_ID +
                " left join " + getTableName(WorkoutDrillHistoryTable.class) + " as '" + LAST_WORKOUT_ALIAS + "'" +
                " on " + getTableName(PlayerOverviewTable.class) + "." + PlayerOverviewTable.LAST_WORKOUT_STAT_ID + "=" + LAST_WORKOUT_ALIAS + "." + WorkoutDrillHistoryTable.WORKOUT_SYSTEM_ID;
    }

    public static final class OtherPlayerProfileOverviewJoin extends Join {
        /**
         * Inner join, so only overview rows whose USER_ID matches some UsersTable.SYSTEM_ID
         * appear, and users without an overview row are left out.
         */
        public static final String JOIN = getTableName(PlayerOverviewTable.class) +
                " inner join " + getTableName(UsersTable.class) +
                " on " + getTableName(PlayerOverviewTable.class) + "." + PlayerOverviewTable.USER_ID + " = " + getTableName(UsersTable.class) + "." + UsersTable.SYSTEM_ID;
    }

    public static final class PlayerGoalPerformanceTable extends Table {
        /**
         * Per-user row pairing four goal figures with four average figures of the same names, all
         * declared INTEGER. USER_ID carries a UNIQUE fragment, which allows one such row per user.
         */
        public static final String ID = _ID;
        public static final String USER_ID = "USER_ID";
        public static final String SHOOTING_PRC = "SHOOTING_PRC";
        public static final String FREE_THROW_PRC = "FREE_THROW_PRC";
        public static final String THREE_POINTS_PRC = "THREE_POINTS_PRC";
        public static final String SHOTS_PER_WEEK = "SHOTS_PER_WEEK";
        public static final String AVG_SHOOTING_PRC = "AVG_SHOOTING_PRC";
        public static final String AVG_FREE_THROW_PRC = "AVG_FREE_THROW_PRC";
        public static final String AVG_THREE_POINTS_PRC = "AVG_THREE_POINTS_PRC";
        public static final String AVG_SHOTS_PER_WEEK = "AVG_SHOTS_PER_WEEK";

        static final String _SQL_ID_TYPE = _PK_AUTOINCREMENT;
        /**
         * USER_ID is declared UNIQUE. With the CONFLICT_REPLACE default that contentUri puts on
         * URIs, a second insert for the same user would conflict on this column and replace the
         * row, if the conflict parameter is applied.
         */
        static final String _SQL_USER_ID_TYPE = _TYPE_INTEGER + " " + _TYPE_UNIQUE;
        static final String _SQL_SHOOTING_PRC_TYPE = _TYPE_INTEGER;
        static final String _SQL_FREE_THROW_PRC_TYPE = _TYPE_INTEGER;
        static final String _SQL_THREE_POINTS_PRC_TYPE = _TYPE_INTEGER;
        static final String _SQL_SHOTS_PER_WEEK_TYPE = _TYPE_INTEGER;
        static final String _SQL_AVG_SHOOTING_PRC_TYPE = _TYPE_INTEGER;
        static final String _SQL_AVG_FREE_THROW_PRC_TYPE = _TYPE_INTEGER;
        static final String _SQL_AVG_THREE_POINTS_PRC_TYPE = _TYPE_INTEGER;
        static final String _SQL_AVG_SHOTS_PER_WEEK_TYPE = _TYPE_INTEGER;
    }

    public static final class PlayerTeamTable extends Table {
        /**
         * Team rows for a player. Unlike the other per-user tables, USER_ID here has no UNIQUE
         * fragment while SYSTEM_ID does, so one user may own several rows, each with its own
         * SYSTEM_ID. IS_MANAGED and IS_DEFAULT are INTEGER flag columns.
         */
        public static final String ID = _ID;
        public static final String USER_ID = "USER_ID";
        public static final String SYSTEM_ID = "SYSTEM_ID";
        public static final String TEAM_NAME = "TEAM_NAME";
        public static final String COACH_NAME = "COACH_NAME";
        public static final String JERSEY_NUMBER = "JERSEY_NUMBER";
        public static final String PLAYER_POSITION = "PLAYER_POSITION";
        public static final String IS_MANAGED = "IS_MANAGED";
        public static final String IS_DEFAULT = "IS_DEFAULT";
        public static final String DATE_TS_CREATED = "DATE_TS_CREATED";
        public static final String DATE_TS_UPDATED = "DATE_TS_UPDATED";

        static final String _SQL_ID_TYPE = _PK_AUTOINCREMENT;
        static final String _SQL_USER_ID_TYPE = _TYPE_INTEGER;
        static final String _SQL_SYSTEM_ID_TYPE = _TYPE_INTEGER + " " + _TYPE_UNIQUE;
        static final String _SQL_IS_MANAGED_TYPE = _TYPE_INTEGER;
        static final String _SQL_IS_DEFAULT_TYPE = _TYPE_INTEGER;
        static final String _SQL_DATE_TS_CREATED_TYPE = _TYPE_INTEGER;
        static final String _SQL_DATE_TS_UPDATED_TYPE = _TYPE_INTEGER;
        static final String _SQL_JERSEY_NUMBER_TYPE = _TYPE_INTEGER;
    }

    public static final class PlayerGearTable extends Table {
        /**
         * Per-user gear row, joined to UsersTable by PlayerProfileJoin through USER_ID. BALL_BRAND
         * and SHOE_BRAND have no type fragment here.
         */
        public static final String ID = _ID;
        public static final String USER_ID = "USER_ID";
        public static final String BALL_BRAND = "BALL_BRAND";
        public static final String SHOE_BRAND = "SHOE_BRAND";
        public static final String DATE_TS_UPDATED = "DATE_TS_UPDATED";

        static final String _SQL_ID_TYPE = _PK_AUTOINCREMENT;
        static final String _SQL_USER_ID_TYPE = _TYPE_INTEGER + " " + _TYPE_UNIQUE;
        static final String _SQL_DATE_TS_UPDATED_TYPE = _TYPE_INTEGER;
    }

    public static final class PlayerBiometricsTable extends Table {
        /**
         * Per-user height and weight row, declared INTEGER. PlayerProfileJoin joins it to
         * UsersTable through USER_ID.
         */
        public static final String ID = _ID;
        public static final String USER_ID = "USER_ID";
        public static final String HEIGHT = "HEIGHT";
        public static final String WEIGHT = "WEIGHT";
        public static final String DATE_TS_UPDATED = "DATE_TS_UPDATED";

        static final String _SQL_ID_TYPE = _PK_AUTOINCREMENT;
        static final String _SQL_USER_ID_TYPE = _TYPE_INTEGER + " " + _TYPE_UNIQUE;
        static final String _SQL_HEIGHT_TYPE = _TYPE_INTEGER;
        static final String _SQL_WEIGHT_TYPE = _TYPE_INTEGER;
        static final String _SQL_DATE_TS_UPDATED_TYPE = _TYPE_INTEGER;
    }

    public static final class FollowingTable extends Table {
        /**
         * Each row links a follower's system id to a followed user's system id, with an acceptance
         * flag. The composite below names the column pair, so that one follower/followed pair can
         * be declared unique together.
         */
        public static final String ID = _ID;
        public static final String FOLLOWER_USER_SYSTEM_ID = "FOLLOWER_USER_SYSTEM_ID";
        public static final String FOLLOWED_USER_SYSTEM_ID = "FOLLOWED_USER_SYSTEM_ID";
        public static final String IS_ACCEPTED = "IS_ACCEPTED";
        /**
         * The value is "FOLLOWER_USER_SYSTEM_ID, FOLLOWED_USER_SYSTEM_ID", a plain comma-separated
         * column list. It is public here, while the other _UNIQUE_COMPOSITE fields are
         * package-private.
         */
        public static final String _UNIQUE_COMPOSITE = FOLLOWER_USER_SYSTEM_ID + ", " + FOLLOWED_USER_SYSTEM_ID;

        static final String _SQL_ID_TYPE = _PK_AUTOINCREMENT;
        static final String _SQL_FOLLOWER_USER_SYSTEM_ID_TYPE = _TYPE_INTEGER;
        static final String _SQL_FOLLOWED_USER_SYSTEM_ID_TYPE = _TYPE_INTEGER;
        static final String _SQL_IS_ACCEPTED_TYPE = _TYPE_INTEGER;
    }

    public static final class FollowedUsersJoin extends Join {
        /**
         * Matches UsersTable rows to the followed side of each following row. For a row with
         * follower 7 and followed 9, this join pairs it with user 9, and FollowersUsersJoin pairs
         * the same row with user 7.
         */
        public static final String JOIN = getTableName(UsersTable.class) +
                " inner join " + getTableName(FollowingTable.class) +
                " on " + getTableName(UsersTable.class) + "." + UsersTable.SYSTEM_ID + " = " + getTableName(FollowingTable.class) + "." + FollowingTable.FOLLOWED_USER_SYSTEM_ID;
    }

    public static final class FollowersUsersJoin extends Join {
        /**
         * Mirrors FollowedUsersJoin but matches on FOLLOWER_USER_SYSTEM_ID, so each following row
         * yields the follower's user record. Because this is an inner join, users with no matching
         * following rows are left out.
         */
        public static final String JOIN = getTableName(UsersTable.class) +
                " inner join " + getTableName(FollowingTable.class) +
                " on " + getTableName(UsersTable.class) + "." + UsersTable.SYSTEM_ID + " = " + getTableName(FollowingTable.class) + "." + FollowingTable.FOLLOWER_USER_SYSTEM_ID;
    }

    public static final class SettingsTable extends Table {
        /**
         * Per-user settings flags stored as INTEGER, with a UNIQUE USER_ID fragment that allows
         * one row per user.
         */
        public static final String ID = _ID;
        public static final String USER_ID = "USER_ID";
        public static final String IS_PUBLIC_PROFILE = "IS_PUBLIC_PROFILE";
        public static final String ENABLE_EMAIL_REMINDERS = "ENABLE_EMAIL_REMINDERS";
        public static final String SHOW_HOME_COURT_ACTIVITY = "SHOW_HOME_COURT_ACTIVITY";
        public static final String DATE_TS_UPDATED = "DATE_TS_UPDATED";

        static final String _SQL_ID_TYPE = _PK_AUTOINCREMENT;
        static final String _SQL_USER_ID_TYPE = _TYPE_INTEGER + " " + _TYPE_UNIQUE;
        static final String _SQL_IS_PUBLIC_PROFILE_TYPE = _TYPE_INTEGER;
        static final String _SQL_ENABLE_EMAIL_REMINDERS_TYPE = _TYPE_INTEGER;
        static final String _SQL_SHOW_HOME_COURT_ACTIVITY_TYPE = _TYPE_INTEGER;
        static final String _SQL_DATE_TS_UPDATED_TYPE = _TYPE_INTEGER;
    }

    public static final class UsersTable extends Table {
        /**
         * SYSTEM_ID is the value that other tables' USER_ID columns and FollowingTable's two
         * columns are matched against in the joins here. The local _id is not used in those joins.
         */
        public static final String ID = _ID;
        public static final String SYSTEM_ID = "SYSTEM_ID";
        public static final String USER_NAME = "USER_NAME";
        public static final String FIRST_NAME = "FIRST_NAME";
        public static final String LAST_NAME = "LAST_NAME";
        public static final String PLAYER_POSITION = "PLAYER_POSITION";
        public static final String JERSEY_NUMBER = "JERSEY_NUMBER";
        public static final String AVATAR = "AVATAR";
        public static final String DATE_OF_BIRTH = "DATE_OF_BIRTH";
        public static final String EMAIL = "EMAIL";
        public static final String PHONE_NUMBER = "PHONE_NUMBER";
        public static final String STREET = "STREET";
        public static final String STREET2 = "STREET2";
        public static final String CITY = "CITY";
        public static final String STATE = "STATE";
        @Deprecated
        public static final String ZIP = "ZIP";
        public static final String ZIP_CODE = "ZIP_CODE";
        public static final String GENDER = "GENDER";
        public static final String COUNTRY = "COUNTRY";
        public static final String PARENT = "PARENT";
        public static final String DATE_TS_CREATED = "DATE_TS_CREATED";
        public static final String DATE_TS_UPDATED = "DATE_TS_UPDATED";
        public static final String IS_PUBLIC_PROFILE = "IS_PUBLIC_PROFILE";

        static final String _SQL_ID_TYPE = _PK_AUTOINCREMENT;
        static final String _SQL_SYSTEM_ID_TYPE = _TYPE_INTEGER + " " + _TYPE_UNIQUE;
        static final String _SQL_DATE_TS_CREATED_TYPE = _TYPE_INTEGER;
        static final String _SQL_DATE_TS_UPDATED_TYPE = _TYPE_INTEGER;
        static final String _SQL_IS_PUBLIC_PROFILE_TYPE = _TYPE_INTEGER;
        /**
         * Date of birth is declared INTEGER, like the DATE_TS_* columns, rather than TEXT.
         */
        static final String _SQL_DATE_OF_BIRTH_TYPE = _TYPE_INTEGER;
        static final String _SQL_JERSEY_NUMBER_TYPE = _TYPE_INTEGER;
        static final String _SQL_ZIP_CODE_TYPE = _TYPE_TEXT;
        static final String _SQL_ZIP_TYPE = _TYPE_TEXT;
    }

    public static final class PlayerGoalTable extends Table {
        /**
         * Per-user goal targets with an update timestamp. The UNIQUE USER_ID fragment allows one
         * row per user.
         */
        public static final String ID = _ID;
        public static final String USER_ID = "USER_ID";
        public static final String SHOOTING_PRC = "SHOOTING_PRC";
        public static final String FREE_THROW_PRC = "FREE_THROW_PRC";
        public static final String THREE_POINTS_PRC = "THREE_POINTS_PRC";
        public static final String SHOTS_PER_WEEK = "SHOTS_PER_WEEK";
        public static final String DATE_TS_UPDATED = "DATE_TS_UPDATED";

        static final String _SQL_ID_TYPE = _PK_AUTOINCREMENT;
        static final String _SQL_USER_ID_TYPE = _TYPE_INTEGER + " " + _TYPE_UNIQUE;
        static final String _SQL_SHOOTING_PRC_TYPE = _TYPE_INTEGER;
        static final String _SQL_FREE_THROW_PRC_TYPE = _TYPE_INTEGER;
        static final String _SQL_THREE_POINTS_PRC_TYPE = _TYPE_INTEGER;
        static final String _SQL_SHOTS_PER_WEEK_TYPE = _TYPE_INTEGER;
        static final String _SQL_DATE_TS_UPDATED_TYPE = _TYPE_INTEGER;
    }

    public static final class LoggerTable extends Table {
        /**
         * Log entries keyed by a UNIQUE REQUEST_ID, with an INTEGER date and TEXT payload.
         */
        public static final String ID = _ID;
        public static final String REQUEST_ID = "REQUEST_ID";
        public static final String DATE = "DATE";
        public static final String LOG_DATA = "LOG_DATA";

        static final String _SQL_ID_TYPE = _PK_AUTOINCREMENT;
        static final String _SQL_REQUEST_ID_TYPE = _TYPE_INTEGER + " " + _TYPE_UNIQUE;
        static final String _SQL_DATE_TYPE = _TYPE_INTEGER;
        static final String _SQL_LOG_DATA_TYPE = _TYPE_TEXT;
    }

    public static final class ShotProfilesTable extends Table {
        /**
         * Key/value rows whose PROFILE_KEY is declared TEXT UNIQUE, so each key can be stored
         * once.
         */
        public static final String ID = _ID;
        public static final String PROFILE_VALUE = "PROFILE_VALUE";
        public static final String PROFILE_KEY = "PROFILE_KEY";
        public static final String PROFILE_DESCRIPTION = "PROFILE_DESCRIPTION";

        static final String _SQL_ID_TYPE = _PK_AUTOINCREMENT;
        static final String _SQL_PROFILE_KEY_TYPE = _TYPE_TEXT + " " + _TYPE_UNIQUE;
        static final String _SQL_PROFILE_VALUE_TYPE = _TYPE_TEXT;
        static final String _SQL_PROFILE_DESCRIPTION_TYPE = _TYPE_TEXT;
    }

    public static final class DrillShortDetailsJoin extends Join {
        /**
         * Every DrillTable row paired with its definition, matched by text system id. Drills whose
         * DRILL_DEFINITION_ID has no definition row drop out, because this is an inner join.
         */
        public static final String JOIN = getTableName(DrillTable.class) +
                " inner join " + getTableName(DrillDefinitionTable.class) +
                " on " + getTableName(DrillDefinitionTable.class) + "." + DrillDefinitionTable.SYSTEM_ID + " = " + getTableName(DrillTable.class) + "." + DrillTable.DRILL_DEFINITION_ID;
    }

    public static final class WorkoutDrillsDefinitionsFullJoin extends Join {
        /**
         * Link rows expanded with both the drill definition and the workout definition. A link row
         * missing either side is dropped by the inner joins.
         */
        public static final String JOIN = getTableName(WorkoutDrillsDefinitionsTable.class) +
                " inner join " + getTableName(DrillDefinitionTable.class) +
                " on " + getTableName(DrillDefinitionTable.class) + "." + DrillDefinitionTable.SYSTEM_ID + "=" + getTableName(WorkoutDrillsDefinitionsTable.class) + "." + WorkoutDrillsDefinitionsTable.DRILL_DEFINITION_ID +
                " inner join " + getTableName(WorkoutDefinitionTable.class) +
                " on " + getTableName(WorkoutDefinitionTable.class) + "." + WorkoutDefinitionTable.SYSTEM_ID + "=" + getTableName(WorkoutDrillsDefinitionsTable.class) + "." + WorkoutDrillsDefinitionsTable.WORKOUT_DEFINITION_ID;
    }

    public static final class WorkoutDrillsDefinitionsJoin extends Join {
        /**
         * The same as WorkoutDrillsDefinitionsFullJoin without the workout definition. This keeps
         * link rows whose workout definition is absent, as long as the drill definition exists.
         */
        public static final String JOIN = getTableName(WorkoutDrillsDefinitionsTable.class) +
                " inner join " + getTableName(DrillDefinitionTable.class) +
                " on " + getTableName(DrillDefinitionTable.class) + "." + DrillDefinitionTable.SYSTEM_ID + "=" + getTableName(WorkoutDrillsDefinitionsTable.class) + "." + WorkoutDrillsDefinitionsTable.DRILL_DEFINITION_ID;
    }

    public static final class DrillDetailsJoin extends Join {
        /**
         * Drill rows with their workout, matched on the workout's local _id rather than its
         * SYSTEM_ID, and with their drill definition, both as inner joins. The workout definition
         * and the assignment are left joins, so a drill row survives when those are missing and
         * gets nulls for their columns.
         */
        public static final String JOIN = getTableName(DrillTable.class) +
                " inner join " + getTableName(WorkoutTable.class) +
                " on " + getTableName(DrillTable.class) + "." + DrillTable.WORKOUT_ID + " = " + getTableName(WorkoutTable.class) + "." + WorkoutTable.ID +
                " inner join " + getTableName(DrillDefinitionTable.class) +
                " on " + getTableName(DrillDefinitionTable.class) + "." + DrillDefinitionTable.SYSTEM_ID + " = " + getTableName(DrillTable.class) + "." + DrillTable.DRILL_DEFINITION_ID +
                " left join " + getTableName(WorkoutDefinitionTable.class) +
                " on " + getTableName(WorkoutDefinitionTable.class) + "." + WorkoutDefinitionTable.SYSTEM_ID + " = " + getTableName(WorkoutTable.class) + "." + WorkoutTable.WORKOUT_DEFINITION_ID +
                " left join " + getTableName(PlayerAssignedTable.class) +
                " on " + getTableName(PlayerAssignedTable.class) + "." + PlayerAssignedTable.UNIQUE_ID + " = " + getTableName(WorkoutTable.class) + "." + WorkoutTable.ASSIGNED_UNIQUE_ID;
    }

    public static final class ShotTable extends Table {
        /**
         * Shot rows keyed by DRILL_DEFINITION_ID, with ORDER_NO, a free-throw flag, a measure and
         * location data.
         */
        public static final String ID = _ID;
        public static final String DRILL_DEFINITION_ID = "DRILL_DEFINITION_ID";
        public static final String ORDER_NO = "ORDER_NO";
        public static final String IS_FREE_THROW = "IS_FREE_THROW";
        public static final String MEASURE = "MEASURE";
        public static final String MEASURE_VALUE = "MEASURE_VALUE";
        public static final String LOCATION = "LOCATION";
        public static final String LOCATION_ZONE = "LOCATION_ZONE";

        static final String _SQL_ID_TYPE = _PK_AUTOINCREMENT;
        static final String _SQL_DRILL_DEFINITION_ID_TYPE = _TYPE_INTEGER;
        static final String _SQL_ORDER_NO_TYPE = _TYPE_INTEGER;
        static final String _SQL_LOCATION_TYPE = _TYPE_INTEGER;
        static final String _SQL_IS_FREE_THROW_TYPE = _TYPE_INTEGER;
        static final String _SQL_MEASURE_TYPE = _TYPE_INTEGER;
        static final String _SQL_MEASURE_VALUE_TYPE = _TYPE_TEXT;
        static final String _SQL_LOCATION_ZONE_TYPE = _TYPE_TEXT;
    }

    public static final class DrillDefinitionTable extends Table {
        /**
         * SYSTEM_ID is declared TEXT UNIQUE. It is the key matched by DrillTable, WorkoutTable,
         * WorkoutDrillsDefinitionsTable and DrillDefinitionPositionsTable in the joins in this
         * class.
         */
        public static final String ID = _ID;
        public static final String SYSTEM_ID = "SYSTEM_ID";
        public static final String IMAGE_PATH = "IMAGE_PATH";
        public static final String VIDEO_URL = "VIDEO_URL";
        public static final String NAME = "NAME";
        public static final String DESCRIPTION = "DESCRIPTION";
        public static final String DIFFICULTY = "DIFFICULTY";
        public static final String IS_FREE_THROW = "IS_FREE_THROW";
        public static final String OWNER = "OWNER";
        public static final String OWNER_USERNAME = "OWNER_USERNAME";
        public static final String TS_CREATED = "TS_CREATED";
        public static final String IS_ALLOWED = "IS_ALLOWED";
        public static final String IS_AVAILABLE = "IS_AVAILABLE";
        public static final String IS_FULLY_LOADED = "IS_FULLY_LOADED";
        public static final String SHOT_LOCATIONS = "SHOT_LOCATIONS";
        public static final String MEASURE_VALUE = "MEASURE_VALUE";
        public static final String MEASURE = "MEASURE";
        public static final String HIGH_SCORE_DRILL_HISTORY_ID = "HIGH_SCORE_DRILL_HISTORY_ID";
        public static final String LOW_SCORE_DRILL_HISTORY_ID = "LOW_SCORE_DRILL_HISTORY_ID";

        static final String _SQL_ID_TYPE = _PK_AUTOINCREMENT;
        static final String _SQL_SYSTEM_ID_TYPE = _TYPE_TEXT + _TYPE_UNIQUE;
        static final String _SQL_SCORE_DRILL_HISTORY_ID_TYPE = _TYPE_TEXT;
        static final String _SQL_HIGH_SCORE_DRILL_HISTORY_ID_TYPE = _TYPE_TEXT;
        static final String _SQL_IMAGE_PATH_TYPE = _TYPE_TEXT;
        static final String _SQL_VIDEO_URL_TYPE = _TYPE_TEXT;
        static final String _SQL_DIFFICULTY_TYPE = _TYPE_TEXT;
        static final String _SQL_NAME_TYPE = _TYPE_TEXT;
        static final String _SQL_DESCRIPTION_TYPE = _TYPE_TEXT;
        static final String _SQL_IS_FREE_THROW_TYPE = _TYPE_INTEGER;
        static final String _SQL_OWNER_TYPE = _TYPE_INTEGER;
        static final String _SQL_OWNER_USERNAME_TYPE = _TYPE_TEXT;
        static final String _SQL_TS_CREATED_TYPE = _TYPE_INTEGER;
        static final String _SQL_IS_ALLOWED_TYPE = _TYPE_INTEGER;
        static final String _SQL_IS_AVAILABLE_TYPE = _TYPE_INTEGER;
        static final String _SQL_IS_FULLY_LOADED_TYPE = _TYPE_INTEGER;
        static final String _SQL_SHOT_LOCATIONS_TYPE = _TYPE_TEXT;
        static final String _SQL_MEASURE_VALUE_TYPE = _TYPE_INTEGER;
        static final String _SQL_MEASURE_TYPE = _TYPE_TEXT;
    }

    public static final class DrillDefinitionPositionsTable extends Table {
        /**
         * One row per position code of a drill definition, so a definition can have several rows
         * here.
         */
        public static final String ID = _ID;
        public static final String DRILL_DEFINITION_ID = "DRILL_DEFINITION_ID";
        public static final String POSITION_CODE = "POSITION_CODE";

        static final String _SQL_ID_TYPE = _PK_AUTOINCREMENT;
        static final String _SQL_DRILL_DEFINITION_ID_TYPE = _TYPE_INTEGER;
        static final String _SQL_POSITION_CODE_TYPE = _TYPE_TEXT;
    }

    public static final class DrillDefinitionTablePositionsJoin extends Join {
        /**
         * Yields one row per (definition, position) pair: a drill definition with three position
         * codes appears three times, and one with none does not appear at all.
         */
        public static final String JOIN = getTableName(DrillDefinitionTable.class) +
                " inner join " + getTableName(DrillDefinitionPositionsTable.class) +
                " on " + getTableName(DrillDefinitionTable.class) + "." + DrillDefinitionTable.SYSTEM_ID + "=" + getTableName(DrillDefinitionPositionsTable.class) + "." + DrillDefinitionPositionsTable.DRILL_DEFINITION_ID;
    }

    public static final class DrillTable extends Table {
        /**
         * Drill instances. WORKOUT_ID is INTEGER and is matched to WorkoutTable._id in
         * DrillDetailsJoin. NO supplies COLUMN_ORDER_NO for drill rows in WorkoutResultsRawQuery,
         * so it sets their display order.
         */
        public static final String ID = _ID;
        public static final String SYSTEM_ID = "SYSTEM_ID";
        public static final String WORKOUT_ID = "WORKOUT_ID";
        public static final String DRILL_DEFINITION_ID = "DRILL_DEFINITION_ID";
        public static final String IS_COMPLETED = "IS_COMPLETED";
        public static final String IS_SYNCED = "IS_SYNCED";
        public static final String DATE_TS_START = "DATE_TS_START";
        public static final String DATE_TS_END = "DATE_TS_END";
        public static final String DURATION = "DURATION";
        public static final String POINTS = "POINTS";
        public static final String ATTEMPT_COUNT = "ATTEMPT_COUNT";
        public static final String MAKE_COUNT = "MAKE_COUNT";
        public static final String NO = "NO";

        static final String _SQL_ID_TYPE = _PK_AUTOINCREMENT;
        static final String _SQL_SYSTEM_ID_TYPE = _TYPE_TEXT + _TYPE_UNIQUE;
        static final String _SQL_WORKOUT_ID_TYPE = _TYPE_INTEGER;
        static final String _SQL_DRILL_DEFINITION_ID_TYPE = _TYPE_TEXT;
        static final String _SQL_DATE_TS_START_TYPE = _TYPE_INTEGER;
        static final String _SQL_DATE_TS_END_TYPE = _TYPE_INTEGER;
        static final String _SQL_NO_TYPE = _TYPE_INTEGER;
        static final String _SQL_DURATION_TYPE = _TYPE_INTEGER;
        static final String _SQL_POINTS_TYPE = _TYPE_INTEGER;
        static final String _SQL_ATTEMPT_COUNT_TYPE = _TYPE_INTEGER;
        static final String _SQL_MAKE_COUNT_TYPE = _TYPE_INTEGER;
        static final String _SQL_IS_COMPLETED_TYPE = _TYPE_INTEGER;
        static final String _SQL_IS_SYNCED_TYPE = _TYPE_INTEGER;
    }

    public static final class ChallengeWorkoutTable extends Table {
        /**
         * Both WORKOUT_ID and SYSTEM_ID are declared TEXT UNIQUE here, so either value identifies
         * at most one row.
         */
        public static final String ID = _ID;
        public static final String SYSTEM_ID = "SYSTEM_ID";
        public static final String IS_COMPLETE = "IS_COMPLETE";
        public static final String DATE_START = "DATE_START";
        public static final String DATE_END = "DATE_END";
        public static final String ATTEMPT_COUNT = "ATTEMPT_COUNT";
        public static final String MAKE_COUNT = "MAKE_COUNT";
        public static final String DESCRIPTION = "DESCRIPTION";
        public static final String IS_MANUAL = "IS_MANUAL";
        public static final String WORKOUT_DEFINITION_ID = "WORKOUT_DEFINITION_ID";
        public static final String POINTS = "POINTS";
        public static final String COURT_TIME = "COURT_TIME";
        public static final String WORKOUT_ID = "WORKOUT_ID";
        public static final String DRILL_DEFINITION_ID = "DRILL_DEFINITION_ID";
        public static final String MULTIPLAYER_WORKOUT_ID = "MULTIPLAYER_WORKOUT_ID";
        public static final String NAME = "NAME";

        static final String _SQL_ID_TYPE = _PK_AUTOINCREMENT;
        static final String _SQL_WORKOUT_ID_TYPE = _TYPE_TEXT + _TYPE_UNIQUE;
        static final String _SQL_SYSTEM_ID_TYPE = _TYPE_TEXT + _TYPE_UNIQUE;
        static final String _SQL_IS_COMPLETE_TYPE = _TYPE_INTEGER;
        static final String _SQL_DATE_START_TYPE = _TYPE_INTEGER;
        static final String _SQL_DATE_END_TYPE = _TYPE_INTEGER;
        static final String _SQL_COURT_TIME_TYPE = _TYPE_INTEGER;
        static final String _SQL_POINTS_TYPE = _TYPE_INTEGER;
        static final String _SQL_ATTEMPT_COUNT_TYPE = _TYPE_INTEGER;
        static final String _SQL_MAKE_COUNT_TYPE = _TYPE_INTEGER;
        static final String _SQL_DESCRIPTION_TYPE = _TYPE_TEXT;
        static final String _SQL_IS_MANUAL_TYPE = _TYPE_INTEGER;
        static final String _SQL_WORKOUT_DEFINITION_ID_TYPE = _TYPE_INTEGER;
        static final String _SQL_DRILL_DEFINITION_ID_TYPE = _TYPE_TEXT;
        static final String _SQL_MULTIPLAYER_WORKOUT_ID_TYPE = _TYPE_TEXT;
        static final String _SQL_NAME_TYPE = _TYPE_TEXT;
    }

    public static final class ChallengeTable extends Table {
        /**
         * Challenge rows that store numeric progress values (PERCENT_COMPLETE, NUM_PLAYERS,
         * NUM_DAYS_LEFT) next to separate TEXT message columns for each.
         */
        public static final String ID = _ID;
        public static final String SYSTEM_ID = "SYSTEM_ID";
        public static final String NAME = "NAME";
        public static final String CHALLENGE_TYPE = "CHALLENGE_TYPE";
        public static final String MEASURE = "MEASURE";
        public static final String MEASURE_VALUE = "MEASURE_VALUE";
        public static final String BEGIN_DATE = "BEGIN_DATE";
        public static final String END_DATE = "END_DATE";
        public static final String SHORT_DESCRIPTION = "SHORT_DESCRIPTION";
        public static final String LONG_DESCRIPTION = "LONG_DESCRIPTION";
        public static final String IMAGE_PATH = "IMAGE_PATH";
        public static final String HAS_JOINED = "HAS_JOINED";
        public static final String PERCENT_COMPLETE = "PERCENT_COMPLETE";
        public static final String NUM_PLAYERS = "NUM_PLAYERS";
        public static final String NUM_DAYS_LEFT = "NUM_DAYS_LEFT";
        public static final String PERCENT_COMPLETE_MESSAGE = "PERCENT_COMPLETE_MESSAGE";
        public static final String NUM_PLAYERS_MESSAGE = "NUM_PLAYERS_MESSAGE";
        public static final String DAYS_LEFT_MESSAGE = "DAYS_LEFT_MESSAGE";

        static final String _SQL_ID_TYPE = _PK_AUTOINCREMENT;
        static final String _SQL_SYSTEM_ID_TYPE = _TYPE_TEXT + _TYPE_UNIQUE;
        static final String _SQL_NAME_TYPE = _TYPE_TEXT;
        static final String _SQL_CHALLENGE_TYPE_TYPE = _TYPE_TEXT;
        static final String _SQL_MEASURE_TYPE = _TYPE_TEXT;
        static final String _SQL_MEASURE_VALUE_TYPE = _TYPE_INTEGER;
        static final String _SQL_BEGIN_DATE_TYPE = _TYPE_INTEGER;
        static final String _SQL_END_DATE_TYPE = _TYPE_INTEGER;
        static final String _SQL_SHORT_DESCRIPTION_TYPE = _TYPE_TEXT;
        static final String _SQL_LONG_DESCRIPTION_TYPE = _TYPE_TEXT;
        static final String _SQL_IMAGE_PATH_TYPE = _TYPE_TEXT;
        static final String _SQL_HAS_JOINED_TYPE = _TYPE_INTEGER;
        static final String _SQL_PERCENT_COMPLETE_TYPE = _TYPE_INTEGER;
        static final String _SQL_NUM_PLAYERS_TYPE = _TYPE_INTEGER;
        static final String _SQL_NUM_DAYS_LEFT_TYPE = _TYPE_INTEGER;
        static final String _SQL_PERCENT_COMPLETE_MESSAGE_TYPE = _TYPE_TEXT;
        static final String _SQL_NUM_PLAYERS_MESSAGE_TYPE = _TYPE_TEXT;
        static final String _SQL_DAYS_LEFT_MESSAGE_TYPE = _TYPE_TEXT;
    }

    public static final class ShotSummaryTable extends Table {
        /**
         * Per-location attempt and make counts tied to a workout id and a drill id, both INTEGER.
         */
        public static final String ID = _ID;
        public static final String WORKOUT_ID = "WORKOUT_ID";
        public static final String DRILL_ID = "DRILL_ID";
        public static final String SHOT_LOCATION = "SHOT_LOCATION";
        public static final String ATTEMPT_COUNT = "ATTEMPT_COUNT";
        public static final String MAKE_COUNT = "MAKE_COUNT";
        public static final String FIELD_GOAL = "FIELD_GOAL";

        static final String _SQL_ID_TYPE = _PK_AUTOINCREMENT;
        static final String _SQL_WORKOUT_ID_TYPE = _TYPE_INTEGER;
        static final String _SQL_DRILL_ID_TYPE = _TYPE_INTEGER;
        static final String _SQL_SHOT_LOCATION_TYPE = _TYPE_TEXT;
        static final String _SQL_ATTEMPT_COUNT_TYPE = _TYPE_INTEGER;
        static final String _SQL_MAKE_COUNT_TYPE = _TYPE_INTEGER;
        static final String _SQL_FIELD_GOAL_TYPE = _TYPE_INTEGER;
    }

    public static final class DrillShotDetailsTable extends Table {
        /**
         * One row per shot in a drill, with a make flag and a flight time, both INTEGER.
         */
        public static final String ID = _ID;
        public static final String DRILL_ID = "DRILL_ID";
        public static final String SHOT_LOCATION = "SHOT_LOCATION";
        public static final String IS_MAKE = "IS_MAKE";
        public static final String FLIGHT_TIME = "FLIGHT_TIME";

        static final String _SQL_ID_TYPE = _PK_AUTOINCREMENT;
        static final String _SQL_DRILL_ID_TYPE = _TYPE_INTEGER;
        static final String _SQL_SHOT_LOCATION_TYPE = _TYPE_TEXT;
        static final String _SQL_IS_MAKE_TYPE = _TYPE_INTEGER;
        static final String _SQL_FLIGHT_TIME_TYPE = _TYPE_INTEGER;
    }

    public static final class VirtualCampTable extends Table {
        /**
         * Camp rows with a UNIQUE INTEGER SYSTEM_ID fragment, an INTEGER TEAM_ID and INTEGER
         * registration dates and flags.
         */
        public static final String ID = _ID;
        public static final String DESCRIPTION = "DESCRIPTION";
        public static final String NAME = "NAME";
        public static final String IMAGE_PATH = "IMAGE_PATH";
        public static final String DATE_START = "DATE_START";
        public static final String DATE_END = "DATE_END";
        public static final String TEAM_ID = "TEAM_ID";
        public static final String IS_ACTIVE = "IS_ACTIVE";
        public static final String CAN_REGISTER = "CAN_REGISTER";
        public static final String IS_REGISTERED = "IS_REGISTERED";
        public static final String REGISTRATION_DATE_START = "REGISTRATION_DATE_START";
        public static final String SYSTEM_ID = "SYSTEM_ID";

        static final String _SQL_ID_TYPE = _PK_AUTOINCREMENT;
        static final String _SQL_SYSTEM_ID_TYPE = _TYPE_INTEGER + _TYPE_UNIQUE;
        static final String _SQL_DESCRIPTION_TYPE = _TYPE_TEXT;
        static final String _SQL_NAME_TYPE = _TYPE_TEXT;
        static final String _SQL_IMAGE_PATHT_TYPE = _TYPE_TEXT;
        static final String _SQL_DATE_START_TYPE = _TYPE_INTEGER;
        static final String _SQL_DATE_END_TYPE = _TYPE_INTEGER;
        static final String _SQL_TEAM_ID_TYPE = _TYPE_INTEGER;
        static final String _SQL_IS_ACTIVE_TYPE = _TYPE_INTEGER;
        static final String _SQL_CAN_REGISTER_TYPE = _TYPE_INTEGER;
        static final String _SQL_IS_REGISTERED_TYPE = _TYPE_INTEGER;
        static final String _SQL_REGISTRATION_DATE_START_TYPE = _TYPE_INTEGER;
    }

    public static final class HomeCourtMessageTable extends Table {
        /**
         * Message rows. SYSTEM_ID alone is not unique; the composite below makes the pair
         * (SYSTEM_ID, LOCAL_MESSAGE_TYPE) the key, so one message id can be stored once per local
         * type.
         */
        public static final String ID = _ID;
        public static final String MESSAGE_ID = "MESSAGE_ID";
        public static final String MESSAGE = "MESSAGE";
        public static final String MESSAGE_TYPE = "MESSAGE_TYPE";
        public static final String TEAM_ID = "TEAM_ID";
        public static final String IMAGE_PATH = "IMAGE_PATH";
        public static final String DATE_TS_CREATED = "DATE_TS_CREATED";
        public static final String MESSAGE_SECONDARY = "MESSAGE_SECONDARY";
        public static final String MESSAGE_GROUP = "MESSAGE_GROUP";
        /**
         * The stored column name is "MESSAGE_DATA_JSON", not "MESSAGE_DATA". SQL built from this
         * constant uses the longer name.
         */
        public static final String MESSAGE_DATA = "MESSAGE_DATA_JSON";
        public static final String FIELD_ACTIONS = "FIELD_ACTIONS";
        public static final String TEAM_NAME = "TEAM_NAME";
        public static final String SYSTEM_ID = "SYSTEM_ID";
        public static final String LOCAL_MESSAGE_TYPE = "LOCAL_MESSAGE_TYPE";

        static final String _SQL_ID_TYPE = _PK_AUTOINCREMENT;
        static final String _SQL_MESSAGE_ID_TYPE = _TYPE_INTEGER;
        static final String _SQL_SYSTEM_ID_TYPE = _TYPE_TEXT;
        static final String _SQL_LOCAL_MESSAGE_TYPE_TYPE = _TYPE_INTEGER;
        static final String _SQL_MESSAGE_TYPE = _TYPE_TEXT;
        static final String _SQL_MESSAGE_TYPE_TYPE = _TYPE_INTEGER;
        static final String _SQL_TEAM_NAME_TYPE = _TYPE_TEXT;
        static final String _SQL_TEAM_ID_TYPE = _TYPE_INTEGER;
        static final String _SQL_IMAGE_PATH_TYPE = _TYPE_TEXT;
        static final String _SQL_DATE_TS_CREATED_TYPE = _TYPE_INTEGER;
        static final String _SQL_MESSAGE_SECONDARY_TYPE = _TYPE_TEXT;
        static final String _SQL_MESSAGE_GROUP_TYPE = _TYPE_TEXT;
        static final String _SQL_MESSAGE_DATA_TYPE = _TYPE_TEXT;
        static final String _SQL_FIELD_ACTIONS_TYPE = _TYPE_TEXT;

        /**
         * The value is "SYSTEM_ID, LOCAL_MESSAGE_TYPE". A message "abc" can therefore have one row
         * with local type 1 and another with local type 2.
         */
        static final String _UNIQUE_COMPOSITE = SYSTEM_ID + ", " + LOCAL_MESSAGE_TYPE;
    }

    public static final class HomecourtMessagesExtRawQuery extends RawQuery {
        /**
         * Aliased to _id, so the message's local row id is the cursor's _id column, which Android
         * cursor adapters look for.
         */
        public static final String COLUMN_MESSAGE_ID = BaseColumns._ID;
        public static final String COLUMN_MESSAGE_SYSTEM_ID = "COLUMN_MESSAGE_SYSTEM_ID";
        public static final String COLUMN_MESSAGE_TEXT = "COLUMN_MESSAGE_TEXT";
        public static final String COLUMN_MESSAGE_ACTIONS = "COLUMN_MESSAGE_ACTIONS";
        public static final String COLUMN_MESSAGE_SECONDARY_TEXT = "COLUMN_MESSAGE_SECONDARY_TEXT";
        public static final String COLUMN_MESSAGE_IMAGE_PATH = "COLUMN_MESSAGE_IMAGE_PATH";
        public static final String COLUMN_MESSAGE_DATE_TS_CREATED = "COLUMN_MESSAGE_DATE_TS_CREATED";
        public static final String COLUMN_MESSAGE_GROUP = "COLUMN_MESSAGE_GROUP";
        public static final String COLUMN_MESSAGE_DATA = "COLUMN_MESSAGE_DATA";
        public static final String COLUMN_MESSAGE_IS_LIKED = "COLUMN_MESSAGE_IS_LIKED";
        public static final String COLUMN_MESSAGE_LIKE_URL = "COLUMN_MESSAGE_LIKE_URL";
        public static final String COLUMN_MESSAGE_LIKE_JSON = "COLUMN_MESSAGE_LIKE_JSON";
        public static final String COLUMN_MESSAGE_LARGE_IMAGE = "COLUMN_MESSAGE_LARGE_IMAGE";
        public static final String COLUMN_MESSAGE_USER_ID = "COLUMN_MESSAGE_USER_ID";
        public static final String COLUMN_MESSAGE_USER_NAME = "COLUMN_MESSAGE_USER_NAME";
        public static final String COLUMN_WORKOUT_ID = "COLUMN_WORKOUT_ID";
        public static final String COLUMN_IS_SHOOT_AROUND = "COLUMN_IS_SHOOT_AROUND";
        public static final String COLUMN_IS_FOLLOWING = "COLUMN_IS_FOLLOWING";
        /**
         * Selects message columns under COLUMN_* aliases, left-joins the extra data on
         * MESSAGE_SYSTEM_ID, and left-joins the following rows. The follower id placeholder sits
         * inside the ON clause rather than in a WHERE. That keeps messages whose author is not
         * followed: they get null Following columns, which the CASE turns into COLUMN_IS_FOLLOWING
         * 0. The extra-data join uses the system id only, so two local-type copies of one message
         * share a single extra row.
         */
        public static final String QUERY = " select " +
                getTableName(HomeCourtMessageTable.class) + "." + HomeCourtMessageTable.ID + " as " + COLUMN_MESSAGE_ID + ", "
                + getTableName(HomeCourtMessageTable.class) + "." + HomeCourtMessageTable.SYSTEM_ID + " as " + COLUMN_MESSAGE_SYSTEM_ID + ", "
                + getTableName(HomeCourtMessageTable.class) + "." + HomeCourtMessageTable.DATE_TS_CREATED + " as " + COLUMN_MESSAGE_DATE_TS_CREATED + ", "
                + getTableName(HomeCourtMessageTable.class) + "." + HomeCourtMessageTable.IMAGE_PATH + " as " + COLUMN_MESSAGE_IMAGE_PATH + ", "
                + getTableName(HomeCourtMessageTable.class) + "." + HomeCourtMessageTable.MESSAGE + " as " + COLUMN_MESSAGE_TEXT + ", "
                + getTableName(HomeCourtMessageTable.class) + "." + HomeCourtMessageTable.FIELD_ACTIONS + " as " + COLUMN_MESSAGE_ACTIONS + ", "
                + getTableName(HomeCourtMessageTable.class) + "." + HomeCourtMessageTable.MESSAGE_SECONDARY + " as " + COLUMN_MESSAGE_SECONDARY_TEXT + ", "
                + getTableName(HomeCourtMessageTable.class) + "." + HomeCourtMessageTable.MESSAGE_GROUP + " as " + COLUMN_MESSAGE_GROUP + ", "
                + getTableName(HomeCourtMessageTable.class) + "." + HomeCourtMessageTable.MESSAGE_DATA + " as " + COLUMN_MESSAGE_DATA + ", "
                + getTableName(HomeCourtExtraMessageDataTable.class) + "." + HomeCourtExtraMessageDataTable.IS_LIKED + " as " + COLUMN_MESSAGE_IS_LIKED + ", "
                + getTableName(HomeCourtExtraMessageDataTable.class) + "." + HomeCourtExtraMessageDataTable.LIKE_URL + " as " + COLUMN_MESSAGE_LIKE_URL + ", "
                + getTableName(HomeCourtExtraMessageDataTable.class) + "." + HomeCourtExtraMessageDataTable.LIKES_JSON + " as " + COLUMN_MESSAGE_LIKE_JSON + ", "
                + getTableName(HomeCourtExtraMessageDataTable.class) + "." + HomeCourtExtraMessageDataTable.LARGE_IMAGE + " as " + COLUMN_MESSAGE_LARGE_IMAGE + ", "
                + getTableName(HomeCourtExtraMessageDataTable.class) + "." + HomeCourtExtraMessageDataTable.USER_ID + " as " + COLUMN_MESSAGE_USER_ID + ", "
                + getTableName(HomeCourtExtraMessageDataTable.class) + "." + HomeCourtExtraMessageDataTable.USER_NAME + " as " + COLUMN_MESSAGE_USER_NAME + ", "
                + getTableName(HomeCourtExtraMessageDataTable.class) + "." + HomeCourtExtraMessageDataTable.WORKOUT_ID + " as " + COLUMN_WORKOUT_ID + ", "
                + getTableName(HomeCourtExtraMessageDataTable.class) + "." + HomeCourtExtraMessageDataTable.IS_SHOOTAROUND + " as " + COLUMN_IS_SHOOT_AROUND + ", "
                + "case when " + getTableName(FollowingTable.class) + "." + FollowingTable.ID + " is null "
                + " then 0 else 1 end as '" + COLUMN_IS_FOLLOWING + "'"
                + " from " + getTableName(HomeCourtMessageTable.class)
                + " left join " + getTableName(HomeCourtExtraMessageDataTable.class)
                + " on " + getTableName(HomeCourtExtraMessageDataTable.class) + "." + HomeCourtExtraMessageDataTable.MESSAGE_SYSTEM_ID
                + " = " + getTableName(HomeCourtMessageTable.class) + "." + HomeCourtMessageTable.SYSTEM_ID
                + " left join " + getTableName(FollowingTable.class)
                + " on " + getTableName(FollowingTable.class) + "." + FollowingTable.FOLLOWED_USER_SYSTEM_ID
                + " = " + getTableName(HomeCourtExtraMessageDataTable.class) + "." + HomeCourtExtraMessageDataTable.USER_ID
                + " and " + getTableName(FollowingTable.class) + "." + FollowingTable.FOLLOWER_USER_SYSTEM_ID
                + " = ?";
        /**
         * Unqualified, because LOCAL_MESSAGE_TYPE exists only in HomeCourtMessageTable among the
         * joined tables. Its placeholder follows the one in QUERY, so when WHERE is appended after
         * QUERY the follower id is bound first and the local type second.
         */
        public static final String WHERE = HomeCourtMessageTable.LOCAL_MESSAGE_TYPE + " = ? ";
        /**
         * Sorts by creation time, newest first. It names the source column rather than its
         * COLUMN_MESSAGE_DATE_TS_CREATED alias, which SQLite resolves either way.
         */
        public static final String ORDER_BY = HomeCourtMessageTable.DATE_TS_CREATED + " desc ";
    }

    public static final class HomeCourtExtraMessageDataTable extends Table {
        /**
         * Extra data for a message, keyed by MESSAGE_SYSTEM_ID, which is declared TEXT UNIQUE, so
         * each message system id can have at most one extra row. USER_ID is matched to
         * FollowingTable.FOLLOWED_USER_SYSTEM_ID in HomecourtMessagesExtRawQuery.
         */
        public static final String ID = _ID;
        public static final String MESSAGE_SYSTEM_ID = "MESSAGE_SYSTEM_ID";
        public static final String IS_LIKED = "IS_LIKED";
        public static final String LIKE_URL = "LIKE_URL";
        public static final String LIKES_JSON = "LIKES_JSON";
        public static final String LARGE_IMAGE = "LARGE_IMAGE";
        public static final String USER_ID = "USER_ID";
        public static final String USER_NAME = "USER_NAME";
        public static final String WORKOUT_ID = "WORKOUT_ID";
        public static final String IS_SHOOTAROUND = "IS_SHOOTAROUND";

        static final String _SQL_ID_TYPE = _PK_AUTOINCREMENT;
        static final String _SQL_MESSAGE_SYSTEM_ID_TYPE = _TYPE_TEXT + _TYPE_UNIQUE;
        static final String _SQL_IS_LIKED_TYPE = _TYPE_INTEGER;
        static final String _SQL_LIKE_URL_TYPE = _TYPE_TEXT;
        static final String _SQL_LIKES_STRING_TYPE = _TYPE_TEXT;
        static final String _SQL_IMAGE_TYPE = _TYPE_TEXT;
        static final String _SQL_USER_ID_TYPE = _TYPE_INTEGER;
        static final String _SQL_USER_NAME_TYPE = _TYPE_TEXT;
        static final String _SQL_WORKOUT_ID_TYPE = _TYPE_TEXT;
        static final String _SQL_IS_SHOOTAROUND_TYPE = _TYPE_INTEGER;
    }

    public static final class BLEDataTable extends Table {
        /**
         * Device rows whose DEVICE_ID and DEVICE_TYPE fragments each carry UNIQUE, so under those
         * constraints a second device of the same type conflicts with the first.
         */
        public static final String ID = _ID;
        public static final String DEVICE_ID = "DEVICE_ID";
        public static final String DEVICE_TYPE = "DEVICE_TYPE";
        public static final String DEVICE_NAME = "DEVICE_NAME";
        public static final String DATE_TS_LAST_CONNECT = "DATE_TS_LAST_CONNECT";

        static final String _SQL_ID_TYPE = _PK_AUTOINCREMENT;
        static final String _SQL_DEVICE_TYPE_TYPE = _TYPE_TEXT + _TYPE_UNIQUE;
        static final String _SQL_DEVICE_ID_TYPE = _TYPE_TEXT + _TYPE_UNIQUE;
        static final String _SQL_DEVICE_NAME_TYPE = _TYPE_TEXT;
        static final String _SQL_DATE_TS_LAST_CONNECT_TYPE = _TYPE_INTEGER;
    }

    public static final class WorkoutTable extends Table {
        /**
         * Workout rows with a local _id and a TEXT SYSTEM_ID. DrillTable links to the local _id;
         * definitions are linked through WORKOUT_DEFINITION_ID (INTEGER) and DRILL_DEFINITION_ID
         * (TEXT). WorkoutResultsRawQuery emits a summary row only for workouts whose
         * DRILL_DEFINITION_ID is null. The two multiplayer group ids differ in type: local
         * INTEGER, system TEXT.
         */
        public static final String ID = _ID;
        public static final String SYSTEM_ID = "SYSTEM_ID";
        public static final String USER_ID = "USER_ID";
        public static final String USER_NAME = "USER_NAME";
        public static final String IS_LOCAL_ONLY = "IS_LOCAL_ONLY";
        public static final String IS_MULTIPLAYER = "IS_MULTIPLAYER";
        public static final String IS_MANUAL = "IS_MANUAL";
        public static final String IS_SHOOT_AROUND = "IS_SHOOT_AROUND";
        public static final String IS_SYNCED = "IS_SYNCED";
        public static final String IS_COMPLETED = "IS_COMPLETED";
        public static final String DATE_TS_START = "DATE_TS_START";
        public static final String DATE_TS_END = "DATE_TS_END";
        public static final String DURATION = "DURATION";
        public static final String POINTS = "POINTS";
        public static final String ATTEMPT_COUNT = "ATTEMPT_COUNT";
        public static final String MAKE_COUNT = "MAKE_COUNT";
        public static final String FREE_THROW_ATTEMPTS = "FREE_THROW_ATTEMPTS";
        public static final String FREE_THROW_MAKES = "FREE_THROW_MAKES";
        public static final String THREEPT_ATTEMPTS = "THREEPT_ATTEMPTS";
        public static final String THREEPT_MAKES = "THREEPT_MAKES";
        public static final String FIELDGOAL_ATTEMPTS = "FIELDGOAL_ATTEMPTS";
        public static final String FIELDGOAL_MAKES = "FIELDGOAL_MAKES";
        public static final String WORKOUT_DEFINITION_ID = "WORKOUT_DEFINITION_ID";
        public static final String DRILL_DEFINITION_ID = "DRILL_DEFINITION_ID";
        public static final String ASSIGNED_UNIQUE_ID = "ASSIGNED_UNIQUE_ID";
        public static final String IMAGE_ID = "IMAGE_ID";
        public static final String MULTIPLAYER_WORKOUT_LOCAL_GROUP_ID = "MULTIPLAYER_WORKOUT_LOCAL_GROUP_ID";
        public static final String MULTIPLAYER_WORKOUT_SYSTEM_GROUP_ID = "MULTIPLAYER_WORKOUT_SYSTEM_GROUP_ID";

        static final String _SQL_ID_TYPE = _PK_AUTOINCREMENT;
        static final String _SQL_SYSTEM_ID_TYPE = _TYPE_TEXT + _TYPE_UNIQUE;
        static final String _SQL_USER_ID_TYPE = _TYPE_INTEGER;
        static final String _SQL_USER_NAME_TYPE = _TYPE_TEXT;
        static final String _SQL_IS_LOCAL_ONLY_TYPE = _TYPE_INTEGER;
        static final String _SQL_IS_MULTIPLAYER_TYPE = _TYPE_INTEGER;
        static final String _SQL_IS_MANUAL_TYPE = _TYPE_INTEGER;
        static final String _SQL_IS_SHOOT_AROUND_TYPE = _TYPE_INTEGER;
        static final String _SQL_IS_SYNCED_TYPE = _TYPE_INTEGER;
        static final String _SQL_IS_COMPLETED_TYPE = _TYPE_INTEGER;
        static final String _SQL_DATE_TS_START_TYPE = _TYPE_INTEGER;
        static final String _SQL_DATE_TS_END_TYPE = _TYPE_INTEGER;
        static final String _SQL_DURATION_TYPE = _TYPE_INTEGER;
        static final String _SQL_POINTS_TYPE = _TYPE_INTEGER;
        static final String _SQL_ATTEMPT_COUNT_TYPE = _TYPE_INTEGER;
        static final String _SQL_MAKE_COUNT_TYPE = _TYPE_INTEGER;
        static final String _SQL_FREE_THROW_ATTEMPTS_TYPE = _TYPE_INTEGER;
        static final String _SQL_FREE_THROW_MAKES_TYPE = _TYPE_INTEGER;
        static final String _SQL_THREEPT_TYPE = _TYPE_INTEGER;
        static final String _SQL_THREEPT_MAKES_TYPE = _TYPE_INTEGER;
        static final String _SQL_FIELDGOAL_ATTEMPTS_TYPE = _TYPE_INTEGER;
        static final String _SQL_FIELDGOAL_MAKES_TYPE = _TYPE_INTEGER;
        static final String _SQL_WORKOUT_DEFINITION_ID_TYPE = _TYPE_INTEGER;
        static final String _SQL_DRILL_DEFINITION_ID_TYPE = _TYPE_TEXT;
        static final String _SQL_ASSIGNED_UNIQUE_ID_TYPE = _TYPE_INTEGER;
        static final String _SQL_IMAGE_ID_TYPE = _TYPE_TEXT;
        static final String _SQL_MULTIPLAYER_WORKOUT_LOCAL_GROUP_ID_TYPE = _TYPE_INTEGER;
        static final String _SQL_MULTIPLAYER_WORKOUT_SYSTEM_GROUP_ID_TYPE = _TYPE_TEXT;
    }

    public static final class WorkoutDefinitionTable extends Table {
        /**
         * SYSTEM_ID is declared INTEGER UNIQUE, matching the INTEGER WORKOUT_DEFINITION_ID columns
         * in WorkoutTable, PlayerAssignedTable and WorkoutDrillsDefinitionsTable that join against
         * it.
         */
        public static final String ID = _ID;
        public static final String SYSTEM_ID = "SYSTEM_ID";
        public static final String IMAGE_PATH = "IMAGE_PATH";
        public static final String TITLE_IMAGE_PATH = "TITLE_IMAGE_PATH";
        public static final String VIDEO_URL = "VIDEO_URL";
        public static final String NAME = "NAME";
        public static final String DESCRIPTION = "DESCRIPTION";
        public static final String DIFFICULTY = "DIFFICULTY";
        public static final String IS_FEATURED = "IS_FEATURED";
        public static final String DRILLS_COUNT = "DRILLS_COUNT";
        public static final String HIGH_SCORE_WORKOUT_HISTORY_ID = "HIGH_SCORE_WORKOUT_HISTORY_ID";
        public static final String LOW_SCORE_WORKOUT_HISTORY_ID = "LOW_SCORE_WORKOUT_HISTORY_ID";
        public static final String SYSTEM_CODE = "SYSTEM_CODE";
        public static final String TS_CREATED = "TS_CREATED";
        public static final String IS_ALLOWED = "IS_ALLOWED";
        public static final String IS_AVAILABLE = "IS_AVAILABLE";
        public static final String IS_FULLY_LOADED = "IS_FULLY_LOADED";


        static final String _SQL_ID_TYPE = _PK_AUTOINCREMENT;
        static final String _SQL_SYSTEM_ID_TYPE = _TYPE_INTEGER + _TYPE_UNIQUE;
        static final String _SQL_LOW_SCORE_WORKOUT_HISTORY_ID_TYPE = _TYPE_TEXT;
        static final String _SQL_HIGH_SCORE_WORKOUT_HISTORY_ID_TYPE = _TYPE_TEXT;
        static final String _SQL_IMAGE_PATH_TYPE = _TYPE_TEXT;
        static final String _SQL_TITLE_IMAGE_PATH_TYPE = _TYPE_TEXT;
        static final String _SQL_VIDEO_URL_TYPE = _TYPE_TEXT;
        static final String _SQL_DIFFICULTY_TYPE = _TYPE_TEXT;
        static final String _SQL_NAME_TYPE = _TYPE_TEXT;
        static final String _SQL_DESCRIPTION_TYPE = _TYPE_TEXT;
        static final String _SQL_IS_FEATURED_TYPE = _TYPE_INTEGER;
        static final String _SQL_DRILLS_COUNT_TYPE = _TYPE_INTEGER;
        static final String _SQL_SYSTEM_CODE_TYPE = _TYPE_TEXT;
        static final String _SQL_TS_CREATED_TYPE = _TYPE_INTEGER;
        static final String _SQL_IS_ALLOWED_TYPE = _TYPE_INTEGER;
        static final String _SQL_IS_AVAILABLE_TYPE = _TYPE_INTEGER;
        static final String _SQL_IS_FULLY_LOADED_TYPE = _TYPE_INTEGER;
    }

    public static final class WorkoutDrillsDefinitionsTable extends Table {
        /**
         * Many-to-many link between workout definitions (INTEGER id) and drill definitions (TEXT
         * id). The same drill definition can appear under several workouts, and the reverse also
         * holds.
         */
        public static final String ID = _ID;
        public static final String WORKOUT_DEFINITION_ID = "WORKOUT_DEFINITION_ID";
        public static final String DRILL_DEFINITION_ID = "DRILL_DEFINITION_ID";

        static final String _SQL_ID_TYPE = _PK_AUTOINCREMENT;
        static final String _SQL_WORKOUT_DEFINITION_ID_TYPE = _TYPE_INTEGER;
        static final String _SQL_DRILL_DEFINITION_ID_TYPE = _TYPE_TEXT;
    }

    public static final class WorkoutDefinitionTablePositionsJoin extends Join {
        /**
         * Walks from a workout definition through its drill links to each drill's position codes.
         * For example, a workout with two drills that each have three positions yields six rows,
         * and a position shared by both drills appears twice.
         */
        public static final String JOIN = getTableName(WorkoutDefinitionTable.class) +
                " inner join " + getTableName(WorkoutDrillsDefinitionsTable.class) +
                " on " + getTableName(WorkoutDefinitionTable.class) + "." + WorkoutDefinitionTable.SYSTEM_ID + "=" + getTableName(WorkoutDrillsDefinitionsTable.class) + "." + WorkoutDrillsDefinitionsTable.WORKOUT_DEFINITION_ID +
                " inner join " + getTableName(DrillDefinitionPositionsTable.class) +
                " on " + getTableName(WorkoutDrillsDefinitionsTable.class) + "." + WorkoutDrillsDefinitionsTable.DRILL_DEFINITION_ID + "=" + getTableName(DrillDefinitionPositionsTable.class) + "." + DrillDefinitionPositionsTable.DRILL_DEFINITION_ID;
    }

    public static final class WorkoutDetailsJoin extends Join {
        /**
         * Keeps every workout row, because both joins are left joins. A workout tied to a single
         * drill definition gets that definition's columns, and one tied to a workout definition
         * gets those; unmatched sides come back null.
         */
        public static final String JOIN = getTableName(WorkoutTable.class) +
                " left join " + getTableName(DrillDefinitionTable.class) +
                " on " + getTableName(DrillDefinitionTable.class) + "." + DrillDefinitionTable.SYSTEM_ID + " = " + getTableName(WorkoutTable.class) + "." + WorkoutTable.DRILL_DEFINITION_ID +
                " left join " + getTableName(WorkoutDefinitionTable.class) +
                " on " + getTableName(WorkoutDefinitionTable.class) + "." + WorkoutDefinitionTable.SYSTEM_ID + " = " + getTableName(WorkoutTable.class) + "." + WorkoutTable.WORKOUT_DEFINITION_ID;
    }

    public static final class WorkoutDrillHistoryTable extends Table {
        /**
         * Workout history rows with two UNIQUE identifiers, WORKOUT_SYSTEM_ID (TEXT) and
         * WORKOUT_ID (INTEGER). PlayerStatisticsOverviewJoin matches its three stat ids against
         * WORKOUT_SYSTEM_ID.
         */
        public static final String ID = _ID;
        public static final String WORKOUT_SYSTEM_ID = "WORKOUT_SYSTEM_ID";
        public static final String NAME = "NAME";
        public static final String WORKOUT_ID = "WORKOUT_ID";
        public static final String VIRTUAL_CAMP_ID = "VIRTUAL_CAMP_ID";
        public static final String USER_ID = "USER_ID";
        public static final String DRILL_DEFINITION_ID = "DRILL_DEFINITION_ID";
        public static final String DATE_TS_START = "DATE_TS_START";
        public static final String DATE_TS_END = "DATE_TS_END";
        public static final String IS_SHOOT_AROUND = "IS_SHOOT_AROUND";
        public static final String IS_SHOOT_AROUND_LOCATIONS = "IS_SHOOT_AROUND_LOCATIONS";
        public static final String WORKOUT_DEFINITION_ID = "WORKOUT_DEFINITION_ID";
        public static final String IS_SYNCED = "IS_SYNCED";
        public static final String IS_MULTIPLAYER = "IS_MULTIPLAYER";
        public static final String IS_MANUAL = "IS_MANUAL";
        public static final String COURT_TIME = "COURT_TIME";
        public static final String POINTS = "POINTS";
        public static final String DESCRIPTION = "DESCRIPTION";
        public static final String RANK = "RANK";
        public static final String ATTEMPT_COUNT = "ATTEMPT_COUNT";
        public static final String MAKE_COUNT = "MAKE_COUNT";
        public static final String WORKOUT_CHALLENGE_DEFINITION_ID = "WORKOUT_CHALLENGE_DEFINITION_ID";
        public static final String MULTIPLAYER_WORKOUT_LOCAL_GROUP_ID = "MULTIPLAYER_WORKOUT_LOCAL_GROUP_ID";
        public static final String MULTIPLAYER_WORKOUT_SYSTEM_GROUP_ID = "MULTIPLAYER_WORKOUT_SYSTEM_GROUP_ID";

        static final String _SQL_ID_TYPE = _PK_AUTOINCREMENT;
        static final String _SQL_WORKOUT_SYSTEM_ID_TYPE = _TYPE_TEXT + _TYPE_UNIQUE;
        static final String _SQL_USER_ID_TYPE = _TYPE_INTEGER;
        static final String _SQL_WORKOUT_ID_TYPE = _TYPE_INTEGER + _TYPE_UNIQUE;
        static final String _SQL_VIRTUAL_CAMP_ID_TYPE = _TYPE_INTEGER;
        static final String _SQL_NAME_TYPE = _TYPE_TEXT;
        static final String _SQL_COURT_TIME_TYPE = _TYPE_INTEGER;
        static final String _SQL_DESCRIPTION_TYPE = _TYPE_TEXT;
        static final String _SQL_IS_SHOOT_AROUND_LOCATIONS_TYPE = _TYPE_INTEGER;
        static final String _SQL_WORKOUT_DEFINITION_ID_TYPE = _TYPE_INTEGER;
        static final String _SQL_ATTEMPT_COUNT_TYPE = _TYPE_INTEGER;
        static final String _SQL_MAKE_COUNT_TYPE = _TYPE_INTEGER;
        static final String _SQL_DATE_TS_START_TYPE = _TYPE_INTEGER;
        static final String _SQL_DATE_TS_END_TYPE = _TYPE_INTEGER;
        static final String _SQL_DRILL_DEFINITION_ID_TYPE = _TYPE_TEXT;
        static final String _SQL_POINTS_TYPE = _TYPE_INTEGER;
        static final String _SQL_RANK_TYPE = _TYPE_INTEGER;
        static final String _SQL_IS_SHOOT_AROUND_TYPE = _TYPE_INTEGER;
        static final String _SQL_IS_SYNCED_TYPE = _TYPE_INTEGER;
        static final String _SQL_IS_MANUAL_TYPE = _TYPE_INTEGER;
        static final String _SQL_IS_MULTIPLAYER_TYPE = _TYPE_INTEGER;
        static final String _SQL_WORKOUT_CHALLENGE_DEFINITION_ID_TYPE = _TYPE_INTEGER;
        static final String _SQL_MULTIPLAYER_WORKOUT_SYSTEM_GROUP_ID_TYPE = _TYPE_TEXT;
        static final String _SQL_MULTIPLAYER_WORKOUT_LOCAL_GROUP_ID_TYPE = _TYPE_INTEGER;
    }

    public static final class WorkoutResultsRawQuery extends RawQuery {
        /**
         * Result columns that the two branches of the UNION below share. COLUMN_TYPE tells the
         * summary row (TYPE_WORKOUT_SUMMARY) apart from drill rows (TYPE_DRILL), and COLUMN_ID
         * holds a WorkoutTable _id in the first case and a DrillTable _id in the second.
         */
        public static final String COLUMN_ID = BaseColumns._ID;
        public static final String COLUMN_ORDER_NO = "COLUMN_ORDER_NO";
        public static final String COLUMN_TYPE = "COLUMN_TYPE";
        public static final String COLUMN_NAME = "COLUMN_NAME";
        public static final String COLUMN_WORKOUT_DEF_ID = "COLUMN_WORKOUT_DEF_ID";
        public static final String COLUMN_DRILL_DEF_ID = "COLUMN_DRILL_DEF_ID";
        public static final String COLUMN_IS_SYNCED = "COLUMN_IS_SYNCED";
        public static final int TYPE_WORKOUT_SUMMARY = 1;
        public static final int TYPE_DRILL = 2;
        /**
         * The first branch returns the workout's own row only when its DRILL_DEFINITION_ID is
         * null, with COLUMN_ORDER_NO fixed at -1000. The second branch returns drills from
         * DrillDetailsJoin, ordered by their NO; its "DrillTable." + WorkoutTable.ID resolves to
         * DrillTable._id. UNION rather than UNION ALL removes identical rows.
         */
        public static final String QUERY = "  select " +
                getTableName(WorkoutTable.class) + "." + WorkoutTable.ID + " as " + COLUMN_ID + ", " +
                getTableName(WorkoutDefinitionTable.class) + "." + WorkoutDefinitionTable.NAME + " as " + COLUMN_NAME + ", " +
                TYPE_WORKOUT_SUMMARY + " as " + COLUMN_TYPE + ", " +
                getTableName(WorkoutTable.class) + "." + WorkoutTable.WORKOUT_DEFINITION_ID + " as " + COLUMN_WORKOUT_DEF_ID + ", " +
                getTableName(WorkoutTable.class) + "." + WorkoutTable.DRILL_DEFINITION_ID + " as " + COLUMN_DRILL_DEF_ID + ", " +
                getTableName(WorkoutTable.class) + "." + WorkoutTable.IS_SYNCED + " as " + COLUMN_IS_SYNCED + ", " +
                " -1000 " + " as " + COLUMN_ORDER_NO +
                " FROM " + WorkoutDetailsJoin.JOIN +
                " WHERE " + getTableName(WorkoutTable.class) + "." + WorkoutTable.ID + " = ? and " +
                "  " + getTableName(WorkoutTable.class) + "." + WorkoutTable.DRILL_DEFINITION_ID + " is null " +
                " UNION " +
                " select " +
                getTableName(DrillTable.class) + "." + WorkoutTable.ID + " as " + COLUMN_ID + ", " +
                getTableName(DrillDefinitionTable.class) + "." + DrillDefinitionTable.NAME + " as " + COLUMN_NAME + ", " +
                TYPE_DRILL + " as " + COLUMN_TYPE + "," +
                getTableName(WorkoutTable.class) + "." + WorkoutTable.WORKOUT_DEFINITION_ID + " as " + COLUMN_WORKOUT_DEF_ID + ", " +
                getTableName(DrillTable.class) + "." + DrillTable.DRILL_DEFINITION_ID + " as " + COLUMN_DRILL_DEF_ID + ", " +
                getTableName(DrillTable.class) + "." + DrillTable.IS_SYNCED + " as " + COLUMN_IS_SYNCED + ", " +
                getTableName(DrillTable.class) + "." + DrillTable.NO + " as " + COLUMN_ORDER_NO +
                " FROM " + DrillDetailsJoin.JOIN;
        /**
         * QUERY's second branch ends without a WHERE, so this filter, appended after QUERY,
         * restricts only the drill rows. Both placeholders take the same workout id: the one in
         * QUERY for the summary row and this one for its drills.
         */
        public static final String WHERE = getTableName(DrillTable.class) + "." + DrillTable.WORKOUT_ID + " = ? ";
        /**
         * Orders by the result alias, as SQLite requires for a compound select. With drills
         * numbered 1 and 2, workout 12 yields the summary row (-1000), then drill 1, then drill 2.
         */
        public static final String ORDER_BY = COLUMN_ORDER_NO + " ASC";
    }

    public static final class SharingPlayerShootAroundDataQueryBySystemID extends RawQuery {
        /**
         * Must stay declared above QUERY. The value comes from a method call, so it is not a
         * compile-time constant, and static fields initialise in textual order; moved below QUERY,
         * it would still be null when QUERY is built and QUERY would contain "null".
         */
        private static final String workoutTableName = getTableName(WorkoutTable.class);
        /**
         * Each column is aliased to its own name, so the cursor exposes the same column names as
         * WorkoutTable. Only shot-related totals, duration and the shoot-around flag are read.
         */
        public static final String QUERY = "SELECT " +
                workoutTableName + "." + WorkoutTable.FREE_THROW_MAKES + " as " + WorkoutTable.FREE_THROW_MAKES + ", " +
                workoutTableName + "." + WorkoutTable.FREE_THROW_ATTEMPTS + " as " + WorkoutTable.FREE_THROW_ATTEMPTS + ", " +
                workoutTableName + "." + WorkoutTable.FIELDGOAL_MAKES + " as " + WorkoutTable.FIELDGOAL_MAKES + ", " +
                workoutTableName + "." + WorkoutTable.FIELDGOAL_ATTEMPTS + " as " + WorkoutTable.FIELDGOAL_ATTEMPTS + ", " +
                workoutTableName + "." + WorkoutTable.DURATION + " as " + WorkoutTable.DURATION + ", " +
                workoutTableName + "." + WorkoutTable.IS_SHOOT_AROUND + " as " + WorkoutTable.IS_SHOOT_AROUND +
                "  FROM " + workoutTableName;
        /**
         * Filters by the workout's text SYSTEM_ID. The ByActiveID variant has the same select list
         * but filters by the local _id instead.
         */
        public static final String WHERE = workoutTableName + "." + WorkoutTable.SYSTEM_ID + " = ? ";
    }

    public static final class SharingPlayerShootAroundDataQueryByActiveID extends RawQuery {
        /**
         * Same declaration-order rule as in the BySystemID variant: this name must initialise
         * before QUERY reads it.
         */
        private static final String workoutTableName = getTableName(WorkoutTable.class);
        public static final String QUERY = "SELECT " +
                workoutTableName + "." + WorkoutTable.FREE_THROW_MAKES + " as " + WorkoutTable.FREE_THROW_MAKES + ", " +
                workoutTableName + "." + WorkoutTable.FREE_THROW_ATTEMPTS + " as " + WorkoutTable.FREE_THROW_ATTEMPTS + ", " +
                workoutTableName + "." + WorkoutTable.FIELDGOAL_MAKES + " as " + WorkoutTable.FIELDGOAL_MAKES + ", " +
                workoutTableName + "." + WorkoutTable.FIELDGOAL_ATTEMPTS + " as " + WorkoutTable.FIELDGOAL_ATTEMPTS + ", " +
                workoutTableName + "." + WorkoutTable.DURATION + " as " + WorkoutTable.DURATION + "," +
                workoutTableName + "." + WorkoutTable.IS_SHOOT_AROUND + " as " + WorkoutTable.IS_SHOOT_AROUND +
                "  FROM " + workoutTableName;
        /**
         * Filters by the local _id, which is the only difference from
         * SharingPlayerShootAroundDataQueryBySystemID.
         */
        public static final String WHERE = workoutTableName + "." + WorkoutTable.ID + " = ? ";
    }

    public static final class SharingPlayerWorkoutDataQueryBySystemID extends RawQuery {
        /**
         * Both table names must initialise before QUERY, which reads them, because static fields
         * initialise in textual order.
         */
        private static final String workoutTableName = getTableName(WorkoutTable.class);
        private static final String workoutDefinitionTableName = getTableName(WorkoutDefinitionTable.class);
        /**
         * Inner-joins WorkoutDefinitionTable, so a workout with no matching definition, for
         * example one tied only to a drill definition, yields no row at all.
         */
        public static final String QUERY = "SELECT " +
                workoutTableName + "." + WorkoutTable.DURATION + " as " + WorkoutTable.DURATION + ", " +
                workoutTableName + "." + WorkoutTable.POINTS + " as " + WorkoutTable.POINTS + ", " +
                workoutTableName + "." + WorkoutTable.ATTEMPT_COUNT + " as " + WorkoutTable.ATTEMPT_COUNT + ", " +
                workoutTableName + "." + WorkoutTable.MAKE_COUNT + " as " + WorkoutTable.MAKE_COUNT + ", " +
                workoutTableName + "." + WorkoutTable.WORKOUT_DEFINITION_ID + " as " + WorkoutTable.WORKOUT_DEFINITION_ID + ", " +
                workoutTableName + "." + WorkoutTable.DRILL_DEFINITION_ID + " as " + WorkoutTable.DRILL_DEFINITION_ID + ", " +
                workoutTableName + "." + WorkoutTable.ID + " as " + WorkoutTable.ID + ", " +
                workoutTableName + "." + WorkoutTable.SYSTEM_ID + " as " + WorkoutTable.SYSTEM_ID + ", " +
                workoutDefinitionTableName + "." + WorkoutDefinitionTable.NAME + " as " + WorkoutDefinitionTable.NAME +
                "  FROM " + workoutTableName +
                " INNER JOIN " + workoutDefinitionTableName +
                " ON " + workoutTableName + "." + WorkoutTable.WORKOUT_DEFINITION_ID + "=" + workoutDefinitionTableName + "." + WorkoutDefinitionTable.SYSTEM_ID;
        /**
         * Filters by the workout's text SYSTEM_ID. The ByActiveID class below repeats QUERY and
         * differs only in this clause.
         */
        public static final String WHERE = workoutTableName + "." + WorkoutTable.SYSTEM_ID + " = ? ";
    }

    public static final class SharingPlayerWorkoutDataQueryByActiveID extends RawQuery {
        /**
         * Same declaration-order rule as in SharingPlayerWorkoutDataQueryBySystemID: both names
         * must initialise before QUERY.
         */
        private static final String workoutTableName = getTableName(WorkoutTable.class);
        private static final String workoutDefinitionTableName = getTableName(WorkoutDefinitionTable.class);
        /**
         * Same select list and inner join as the BySystemID variant, so workouts without a
         * matching workout definition again return nothing.
         */
        public static final String QUERY = "SELECT " +
                workoutTableName + "." + WorkoutTable.DURATION + " as " + WorkoutTable.DURATION + ", " +
                workoutTableName + "." + WorkoutTable.POINTS + " as " + WorkoutTable.POINTS + ", " +
                workoutTableName + "." + WorkoutTable.ATTEMPT_COUNT + " as " + WorkoutTable.ATTEMPT_COUNT + ", " +
                workoutTableName + "." + WorkoutTable.MAKE_COUNT + " as " + WorkoutTable.MAKE_COUNT + ", " +
                workoutTableName + "." + WorkoutTable.WORKOUT_DEFINITION_ID + " as " + WorkoutTable.WORKOUT_DEFINITION_ID + ", " +
                workoutTableName + "." + WorkoutTable.DRILL_DEFINITION_ID + " as " + WorkoutTable.DRILL_DEFINITION_ID + ", " +
                workoutTableName + "." + WorkoutTable.ID + " as " + WorkoutTable.ID + ", " +
                workoutTableName + "." + WorkoutTable.SYSTEM_ID + " as " + WorkoutTable.SYSTEM_ID + ", " +
                workoutDefinitionTableName + "." + WorkoutDefinitionTable.NAME + " as " + WorkoutDefinitionTable.NAME +
                "  FROM " + workoutTableName +
                " INNER JOIN " + workoutDefinitionTableName +
                " ON " + workoutTableName + "." + WorkoutTable.WORKOUT_DEFINITION_ID + "=" + workoutDefinitionTableName + "." + WorkoutDefinitionTable.SYSTEM_ID;
        /**
         * Filters by the local _id instead of SYSTEM_ID.
         */
        public static final String WHERE = workoutTableName + "." + WorkoutTable.ID + " = ? ";
    }

    public static final class AssignedTeamsFilterQuery extends RawQuery {
        /**
         * Aliases TEAM_ID to _id for cursor adapters. DISTINCT applies to the (team id, team name)
         * pair, so a team id stored with two different names yields two rows. No WHERE is
         * declared, so getWhereString returns null for this class.
         */
        public static final String QUERY = "select distinct " + PlayerAssignedTable.TEAM_ID + " as _id, " +
                PlayerAssignedTable.TEAM_NAME + " FROM " + getTableName(PlayerAssignedTable.class);
    }

    public static final class AssignedTeamsFilterQueryModified extends RawQuery {
        /**
         * Same as AssignedTeamsFilterQuery, but also returns TEAM_ID under its own name, so
         * readers can fetch the id by column name as well as through _id.
         */
        public static final String QUERY = "select distinct " + PlayerAssignedTable.TEAM_ID
                + " as _id, " + PlayerAssignedTable.TEAM_ID + ", "
                + PlayerAssignedTable.TEAM_NAME + " FROM " + getTableName(PlayerAssignedTable.class);
    }

    public static final class PlayerAssignedTable extends Table {
        /**
         * Assignment rows. UNIQUE_ID (TEXT UNIQUE) is what WorkoutTable.ASSIGNED_UNIQUE_ID points
         * to in DrillDetailsJoin, and a row refers to either a workout definition or a drill
         * definition by their id types.
         */
        public static final String ID = _ID;
        public static final String UNIQUE_ID = "UNIQUE_ID";
        public static final String SCHEDULE_ID = "SCHEDULE_ID";
        public static final String WORKOUT_DEFINITION_ID = "WORKOUT_DEFINITION_ID";
        public static final String DRILL_DEFINITION_ID = "DRILL_DEFINITION_ID";

        public static final String TEAM_ID = "TEAM_ID";
        public static final String VIRTUAL_CAMP_ID = "VIRTUAL_CAMP_ID";
        public static final String DATE_TO_COMPLETE = "DATE_TO_COMPLETE";
        public static final String NAME = "NAME";
        public static final String DESCRIPTION = "DESCRIPTION";
        public static final String IMAGE_PATH = "IMAGE_PATH";
        public static final String TEAM_NAME = "TEAM_NAME";

        /**
         * The value is "SCHEDULE_ID, DATE_TO_COMPLETE", so one schedule can appear once for each
         * completion date.
         */
        static final String _UNIQUE_COMPOSITE = SCHEDULE_ID + ", " + DATE_TO_COMPLETE;

        static final String _SQL_ID_TYPE = _PK_AUTOINCREMENT;
        static final String _SQL_UNIQUE_ID_TYPE = _TYPE_TEXT + _TYPE_UNIQUE;
        static final String _SQL_SCHEDULE_ID_TYPE = _TYPE_TEXT;
        static final String _SQL_WORKOUT_DEFINITION_ID_TYPE = _TYPE_INTEGER;
        static final String _SQL_DRILL_DEFINITION_ID_TYPE = _TYPE_TEXT;
        static final String _SQL_TEAM_ID_TYPE = _TYPE_INTEGER;
        static final String _SQL_VIRTUAL_CAMP_ID_TYPE = _TYPE_INTEGER;
        static final String _SQL_DATE_TO_COMPLETE_TYPE = _TYPE_INTEGER;
        static final String _SQL_NAME_TYPE = _TYPE_TEXT;
        static final String _SQL_DESCRIPTION_TYPE = _TYPE_TEXT;
        static final String _SQL_IMAGE_PATH_TYPE = _TYPE_TEXT;
        static final String _SQL_TEAM_NAME_TYPE = _TYPE_INTEGER;
    }

    public static final class ManualWorkoutTable extends Table {
        /**
         * Manually entered workouts with a TEXT UNIQUE SYSTEM_ID, a user, totals and an optional
         * drill definition.
         */
        public static final String ID = _ID;
        public static final String SYSTEM_ID = "SYSTEM_ID";
        public static final String USER_ID = "USER_ID";
        public static final String DATE_TS_START = "DATE_TS_START";
        public static final String DURATION = "DURATION";
        public static final String POINTS = "POINTS";
        public static final String ATTEMPT_COUNT = "ATTEMPT_COUNT";
        public static final String MAKE_COUNT = "MAKE_COUNT";
        public static final String IS_SYNCED = "IS_SYNCED";
        public static final String DRILL_DEFINITION_ID = "DRILL_DEFINITION_ID";
        public static final String NAME = "NAME";
        public static final String DESCRIPTION = "DESCRIPTION";

        static final String _SQL_ID_TYPE = _PK_AUTOINCREMENT;
        static final String _SQL_SYSTEM_ID_TYPE = _TYPE_TEXT + _TYPE_UNIQUE;
        static final String _SQL_USER_ID_TYPE = _TYPE_INTEGER;
        static final String _SQL_DATE_TS_START_TYPE = _TYPE_INTEGER;
        static final String _SQL_DURATION_TYPE = _TYPE_INTEGER;
        static final String _SQL_POINTS_TYPE = _TYPE_INTEGER;
        static final String _SQL_ATTEMPT_COUNT_TYPE = _TYPE_INTEGER;
        static final String _SQL_MAKE_COUNT_TYPE = _TYPE_INTEGER;
        static final String _SQL_IS_SYNCED_TYPE = _TYPE_INTEGER;
        static final String _SQL_DRILL_DEFINITION_ID_TYPE = _TYPE_TEXT;
        static final String _SQL_NAME_TYPE = _TYPE_TEXT;
        static final String _SQL_DESCRIPTION_TYPE = _TYPE_TEXT;
    }

    public static final class ManualWorkoutShotsTable extends Table {
        public static final String ID = _ID;
        /**
         * Per-location shot counts for a manual workout. MANUAL_WORKOUT_ID is INTEGER, so it can
         * hold ManualWorkoutTable's local _id but not its text SYSTEM_ID.
         */
        public static final String MANUAL_WORKOUT_ID = "MANUAL_WORKOUT_ID";
        public static final String ATTEMPT_COUNT = "ATTEMPT_COUNT";
        public static final String MAKE_COUNT = "MAKE_COUNT";
        public static final String SHOT_LOCATION = "SHOT_LOCATION";

        static final String _SQL_ID_TYPE = _PK_AUTOINCREMENT;
        static final String _SQL_MANUAL_WORKOUT_ID_TYPE = _TYPE_INTEGER;
        static final String _SQL_ATTEMPT_COUNT_TYPE = _TYPE_INTEGER;
        static final String _SQL_MAKE_COUNT_TYPE = _TYPE_INTEGER;
        static final String _SQL_SHOT_LOCATION_TYPE = _TYPE_TEXT;
    }

    public static final class GearTypeTable extends Table {
        /**
         * Gear brands per type. The composite "TYPE, SYSTEM_ID" lets one SYSTEM_ID repeat under
         * different TYPE values.
         */
        public static final String ID = _ID;
        public static final String TYPE = "TYPE";
        public static final String BRAND = "BRAND";
        public static final String SYSTEM_ID = "SYSTEM_ID";

        static final String _SQL_ID_TYPE = _PK_AUTOINCREMENT;
        static final String _SQL_TYPE_TYPE = _TYPE_INTEGER;
        static final String _SQL_BRAND_TYPE = _TYPE_TEXT;
        static final String _SQL_SYSTEM_ID_TYPE = _TYPE_INTEGER;

        static final String _UNIQUE_COMPOSITE = TYPE + ", " + SYSTEM_ID;
    }

    public static final class LocationTypeTable extends Table {
        /**
         * Location lookup rows whose LOCATION_KEY is declared TEXT UNIQUE, with an INTEGER
         * position. The value fragment carries one extra trailing space.
         */
        public static final String ID = _ID;
        public static final String LOCATION_KEY = "LOCATION_KEY";
        public static final String LOCATION_POSITION = "LOCATION_POSITION";
        public static final String LOCATION_VALUE = "LOCATION_VALUE";

        static final String _SQL_ID_TYPE = _PK_AUTOINCREMENT;
        static final String _SQL_LOCATION_KEY_TYPE = _TYPE_TEXT + " " + _TYPE_UNIQUE;
        static final String _SQL_LOCATION_POSITION_TYPE = _TYPE_INTEGER;
        static final String _SQL_LOCATION_VALUE_TYPE = _TYPE_TEXT + " ";
    }

    public static final class PositionTypeTable extends Table {
        /**
         * Position lookup whose POSITION_KEY is declared TEXT UNIQUE. POSITION_VALUE has no type
         * fragment here.
         */
        public static final String ID = _ID;
        public static final String POSITION_VALUE = "POSITION_VALUE";
        public static final String POSITION_KEY = "POSITION_KEY";

        static final String _SQL_ID_TYPE = _PK_AUTOINCREMENT;
        static final String _SQL_POSITION_KEY_TYPE = _TYPE_TEXT + " " + _TYPE_UNIQUE;
    }

    public static final class PlayerAvailableWorkoutTable extends Table {
        /**
         * Workouts available to a user over a time window, keyed by a TEXT UNIQUE SYSTEM_ID, with
         * INTEGER references to a workout definition and a challenge definition.
         */
        public static final String ID = _ID;
        public static final String SYSTEM_ID = "SYSTEM_ID";
        public static final String USER_ID = "USER_ID";
        public static final String WORKOUT_DEFINITION_ID = "WORKOUT_DEFINITION_ID";
        public static final String WORKOUT_CHALLENGE_DEFINITION_ID = "WORKOUT_CHALLENGE_DEFINITION_ID";
        public static final String DATE_TS_START = "DATE_TS_START";
        public static final String DATE_TS_END = "DATE_TS_END";
        static final String _SQL_ID_TYPE = _PK_AUTOINCREMENT;
        static final String _SQL_SYSTEM_ID_TYPE = _TYPE_TEXT + _TYPE_UNIQUE;
        static final String _SQL_USER_ID_TYPE = _TYPE_INTEGER;
        static final String _SQL_WORKOUT_DEFINITION_ID_TYPE = _TYPE_INTEGER;
        static final String _SQL_WORKOUT_CHALLENGE_DEFINITION_ID_TYPE = _TYPE_INTEGER;
        static final String _SQL_DATE_TS_START_TYPE = _TYPE_INTEGER;
        static final String _SQL_DATE_TS_END_TYPE = _TYPE_INTEGER;
    }
}
