/*
 * Holds fixed codes for the rest of the app: nested classes each group related int or String
 * values, a few top-level limits and asset URLs, and three lookup tables over court location
 * numbers 1 to 119. The static initializer fills the tables once when the class is first loaded,
 * so they are complete before any caller can read them. THREE_POINT_LOCATIONS answers membership,
 * ZONES_LOCATIONS_MAPPING sends each location to one of eleven zone numbers, and
 * SHOTS_ZONES_LOCATIONS_MAPPING sends each location to one of eleven other location numbers.
 */
package com.quavitor.player;

import android.util.SparseArray;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Static final primitive and String fields here are compile-time constants, so their values are
 * copied into calling classes when those compile, and changing one means rebuilding the callers.
 * The WeakerAccess suppression only silences the inspection that suggests narrower visibility for
 * these members.
 */
@SuppressWarnings("WeakerAccess")
public class QuaviTorConstants {

    public static final class Gender {
        public static final String FEMALE = "F";
        public static final String MALE = "M";
    }

    /**
     * The values are run-together uppercase words without separators, and a name does not always
     * match its text, as with ASSIGNED_CAMP_WORKOUT_OR_DRILL, so search the code by value as well
     * as by name.
     */
    public static final class HomeCourtMessageActionType {
        public static final String DRILL_DEFINITION = "DRILLDEFINITION";
        public static final String WORKOUT_DEFINITION = "WORKOUTDEFINITION";
        public static final String ASSIGNED_CAMP_WORKOUT_OR_DRILL = "ASSIGNEDVIRTUALCAMPWORKOUT";
        public static final String ASSIGNED_DRILL = "ASSIGNEDDRILL";
        public static final String ASSIGNED_WORKOUT = "ASSIGNEDWORKOUT";
        public static final String USER = "USER";
    }

    /**
     * Values run 1 to 4 and none is 0, so an int left at its default matches no type.
     */
    public static final class HomeCourtLocalMessageType {
        public static final int USER_ACTIVITY = 1;
        public static final int ALERT = 2;
        public static final int TEAM_MESSAGE = 3;
        public static final int USER_HISTORY = 4;
    }

    public static final class HomeCourtMessageGroup {
        public static final String USER_ACTIVITY = "USER_ACTIVITY";
        public static final String USER_ACTIVITY_CAN_FOLLOW = "USER_ACTIVITY_CANFOLLOW";
        public static final String GAME_RESULTS = "GAME_RESULTS";
        /**
         * Name and text diverge here, so a text search for ADHOCK finds only this declaration, not
         * any data carrying the value.
         */
        public static final String ADHOCK_WORKOUT_RESULTS = "LOCATION_WORKOUT_RESULTS";
        public static final String WORKOUT_RESULTS = "WORKOUT_RESULTS";
        public static final String PRACTICE_RESULTS = "PRACTICE_RESULTS";
        public static final String ALERT_ACCEPT_DENY = "ALERT_ACCEPT_DENY";
    }

    public static final class GearType {
        public static final int SHOES_GEAR_TYPE = 1;
        public static final int BALL_GEAR_TYPE = 2;
    }

    public static final class SensorType {
        /**
         * Unlike most groups here these fields are not final, so they are ordinary mutable
         * statics: any code can reassign them, readers see the current value rather than an
         * inlined copy, and they cannot serve as switch case labels.
         */
        public static int NET_SENSOR = 1;
        public static int WRIST_SENSOR = 2;
        public static int SHOOT_AWAY = 3;
    }

    public static final class ShotMeasure {
        /**
         * Also non-final, with the same consequences as in SensorType.
         */
        public static String MEASURE_ATTEMPTS = "ATTEMPT";
        public static String MEASURE_MAKE = "MAKE";
    }

    public static final class ShootAroundSinglePlayerMode {
        public static final int SINGLE_PLAYER_MODE_TIMED = 1;
        public static final int SINGLE_PLAYER_MODE_MAKES = 2;
        public static final int SINGLE_PLAYER_MODE_ATTEMPTS = 3;
        public static final int SINGLE_PLAYER_MODE_FREE = 4;
        public static final int MANUAL_ENTRY = 5;
    }

    public static final class MotionMode {
        /**
         * The seven modes run 0 to 6 with no gaps, so a mode can index a seven-slot array;
         * INITIALIZING is 0, the default of an unset int field.
         */
        public static final int MOTION_MODE_INITIALIZING = 0;
        public static final int MOTION_MODE_IDLE = 1;
        public static final int MOTION_MODE_TRAINING = 2;
        public static final int MOTION_MODE_DETECTING = 3;
        public static final int MOTION_MODE_SUSPENDED = 4;
        public static final int MOTION_MODE_DEBUG = 5;
        public static final int MOTION_MODE_VALIDATING = 6;
    }

    public static final class NotificationMessageType {
        /**
         * The four codes are neither contiguous nor in ascending order, so they suit equality
         * checks and switch labels, not range tests or array indexes.
         */
        public static final int MESSAGE_TYPE_INVITE = 4001;
        public static final int MESSAGE_TYPE_CHALLENGE_COMPLETE = 2010;
        public static final int MESSAGE_TYPE_ASSIGN_WORKOUT = 6003;
        public static final int MESSAGE_TYPE_ASSIGN_DRILL = 6004;
    }

    public static final class BannerActionType {
        public static final String ACTION_REGISTER = "REGISTER";
        public static final String ACTION_OPEN_SCREEN = "OPENSCREEN";
        public static final String ACTION_LOAD_IMAGE = "LOADIMAGE";
    }

    public static final class BannerScreenType {
        public static final String SCREEN_CHALLENGE = "GLOBALCHALLENGE";
    }

    public static final class VCAgeFilterValue {
        public static final String FILTER_0_11 = "0-11";
        public static final String FILTER_12_17 = "12-17";
        public static final String FILTER_18_100 = "18-100";
        /**
         * This ALL and the one in VCEntryTypeFilterValue hold the same text, so String.equals
         * cannot tell which filter an ALL came from.
         */
        public static final String ALL = "ALL";
    }

    public static final class VCEntryTypeFilterValue {
        public static final String SENSORS = "SENSORS";
        public static final String MANUAL = "MANUAL";
        public static final String ALL = "ALL";
    }

    public static final class ShootingTypeFilterValue {
        public static final String WORKOUTS = "WORKOUTS";
        public static final String DRILLS = "DRILLS";
    }

    public static final class ShootingPositionFilterValue {
        public static final String GUARD = "GUARD";
        public static final String FORWARD = "FORWARD";
        public static final String CENTER = "CENTER";
    }

    public static final class ShootingDifficultyFilterValue {
        public static final String EASY = "EASY";
        public static final String MEDIUM = "MEDIUM";
        public static final String HARD = "HARD";
    }

    public static final int MIN_USERNAME_LENGTH = 4;
    public static final int MIN_PASSWORD_LENGTH = 8;

    /**
     * Plain concatenation with the generated BuildConfig root, so the value follows the build
     * variant and no slash is inserted: the root must supply its own trailing separator for the
     * path to join correctly.
     */
    public static final String TEAM_V1_API = BuildConfig.WEB_SERVICE_ROOT + "team/v1/api/";

    public static final String HELP_HTML_FILE_URL = "file:///android_asset/content/help.html";
    public static final String TOS_HTML_FILE_URL = "file:///android_asset/content/tos.html";
    public static final String PRIVACY_POLICY_HTML_FILE_URL = "file:///android_asset/content/privacy_policy.html";

    /**
     * The reference is final but the HashSet is mutable, so any caller can add or remove entries
     * for the whole process. It holds 53 locations, exactly zones 8, 9 and 10 plus 68 and 76 from
     * zone 7; contains(68) is true and contains(69) is false.
     */
    public static final HashSet<Integer> THREE_POINT_LOCATIONS;

    /**
     * Each of the locations 1 to 119 appears exactly once as a key, with values 1 to 11.
     * SparseArray.get returns null for any other key, such as 0 or 120, and unboxing that null
     * into an int throws NullPointerException.
     */
    public static final SparseArray<Integer> ZONES_LOCATIONS_MAPPING;

    /**
     * Also keyed once by every location 1 to 119, but each value is another location number from
     * the same range, one of eleven targets. Results are not fixed points: get(13) is 79 and
     * get(79) is 51, and only 85 maps to itself, so a result must not be looked up again.
     */
    public static final SparseArray<Integer> SHOTS_ZONES_LOCATIONS_MAPPING;

    static {
        // Runs once at class initialization in source order, so the set exists first and both
        // arrays are created before any put. The list autoboxes each int to Integer and HashSet
        // drops duplicates, so the set size equals the number of distinct values, 53.
        THREE_POINT_LOCATIONS = new HashSet<>(Arrays.asList(
                1,13,14,26,27,39,40,52,53,54,64,65,66,67,68,
                76,77,78,79,80,81,82,88,89,90,91,92,93,94,95,96,
                97,98,99,100,101,102,103,104,105,106,107,
                108,109,110,111,112,113,114,115,116,117,118));

        // A capacity of 119 matches the 119 keys put below, so filling needs no growth.
        // SparseArray keeps keys sorted and finds them by binary search; the out-of-order puts
        // below shift entries inside its backing arrays instead of appending.
        ZONES_LOCATIONS_MAPPING = new SparseArray<>(119);

        SHOTS_ZONES_LOCATIONS_MAPPING = new SparseArray<>(119);

        // court location -> zone
        ZONES_LOCATIONS_MAPPING.put(2, 1);
        ZONES_LOCATIONS_MAPPING.put(3, 1);
        ZONES_LOCATIONS_MAPPING.put(4, 1);
        ZONES_LOCATIONS_MAPPING.put(5, 1);
        ZONES_LOCATIONS_MAPPING.put(15, 1);
        ZONES_LOCATIONS_MAPPING.put(16, 1);
        ZONES_LOCATIONS_MAPPING.put(17, 1);
        ZONES_LOCATIONS_MAPPING.put(18, 1);
        ZONES_LOCATIONS_MAPPING.put(28, 1);
        ZONES_LOCATIONS_MAPPING.put(29, 1);
        ZONES_LOCATIONS_MAPPING.put(30, 1);
        ZONES_LOCATIONS_MAPPING.put(31, 1);

        // These first groups repeat every 13 numbers: zone 2 takes 6 to 8, then 19 to 21, then 32
        // to 34, and zones 1 and 3 follow the same step.
        ZONES_LOCATIONS_MAPPING.put(6, 2);
        ZONES_LOCATIONS_MAPPING.put(7, 2);
        ZONES_LOCATIONS_MAPPING.put(8, 2);
        ZONES_LOCATIONS_MAPPING.put(19, 2);
        ZONES_LOCATIONS_MAPPING.put(20, 2);
        ZONES_LOCATIONS_MAPPING.put(21, 2);
        ZONES_LOCATIONS_MAPPING.put(32, 2);
        ZONES_LOCATIONS_MAPPING.put(33, 2);
        ZONES_LOCATIONS_MAPPING.put(34, 2);

        ZONES_LOCATIONS_MAPPING.put(9, 3);
        ZONES_LOCATIONS_MAPPING.put(10, 3);
        ZONES_LOCATIONS_MAPPING.put(11, 3);
        ZONES_LOCATIONS_MAPPING.put(12, 3);
        ZONES_LOCATIONS_MAPPING.put(22, 3);
        ZONES_LOCATIONS_MAPPING.put(23, 3);
        ZONES_LOCATIONS_MAPPING.put(24, 3);
        ZONES_LOCATIONS_MAPPING.put(25, 3);
        ZONES_LOCATIONS_MAPPING.put(35, 3);
        ZONES_LOCATIONS_MAPPING.put(36, 3);
        ZONES_LOCATIONS_MAPPING.put(37, 3);
        ZONES_LOCATIONS_MAPPING.put(38, 3);

        // From zone 4 the spacing changes: 41 to 44 is followed by 55 to 57, fourteen higher, so
        // extending these groups by adding 13 would misplace a location.
        ZONES_LOCATIONS_MAPPING.put(41, 4);
        ZONES_LOCATIONS_MAPPING.put(42, 4);
        ZONES_LOCATIONS_MAPPING.put(43, 4);
        ZONES_LOCATIONS_MAPPING.put(44, 4);
        ZONES_LOCATIONS_MAPPING.put(55, 4);
        ZONES_LOCATIONS_MAPPING.put(56, 4);
        ZONES_LOCATIONS_MAPPING.put(57, 4);

        ZONES_LOCATIONS_MAPPING.put(45, 5);
        ZONES_LOCATIONS_MAPPING.put(46, 5);
        ZONES_LOCATIONS_MAPPING.put(47, 5);
        ZONES_LOCATIONS_MAPPING.put(58, 5);
        ZONES_LOCATIONS_MAPPING.put(59, 5);
        ZONES_LOCATIONS_MAPPING.put(60, 5);

        ZONES_LOCATIONS_MAPPING.put(48, 6);
        ZONES_LOCATIONS_MAPPING.put(49, 6);
        ZONES_LOCATIONS_MAPPING.put(50, 6);
        ZONES_LOCATIONS_MAPPING.put(51, 6);
        ZONES_LOCATIONS_MAPPING.put(61, 6);
        ZONES_LOCATIONS_MAPPING.put(62, 6);
        ZONES_LOCATIONS_MAPPING.put(63, 6);

        // Zone 7 is the only zone mixing three-point and other locations: 68 and 76 are in
        // THREE_POINT_LOCATIONS, 69 to 75 are not.
        ZONES_LOCATIONS_MAPPING.put(68, 7);
        ZONES_LOCATIONS_MAPPING.put(69, 7);
        ZONES_LOCATIONS_MAPPING.put(70, 7);
        ZONES_LOCATIONS_MAPPING.put(71, 7);
        ZONES_LOCATIONS_MAPPING.put(72, 7);
        ZONES_LOCATIONS_MAPPING.put(73, 7);
        ZONES_LOCATIONS_MAPPING.put(74, 7);
        ZONES_LOCATIONS_MAPPING.put(75, 7);
        ZONES_LOCATIONS_MAPPING.put(76, 7);

        // Zone 7 continues after a gap, since 77 and 78 belong to zone 10, 79 and 80 to zone 8,
        // and 81 and 82 to zone 9.
        ZONES_LOCATIONS_MAPPING.put(83, 7);
        ZONES_LOCATIONS_MAPPING.put(84, 7);
        ZONES_LOCATIONS_MAPPING.put(85, 7);
        ZONES_LOCATIONS_MAPPING.put(86, 7);
        ZONES_LOCATIONS_MAPPING.put(87, 7);

        // Every location in zones 8, 9 and 10 is in THREE_POINT_LOCATIONS, and no location in
        // zones 1 to 6 or 11 is.
        ZONES_LOCATIONS_MAPPING.put(1, 8);
        ZONES_LOCATIONS_MAPPING.put(14, 8);
        ZONES_LOCATIONS_MAPPING.put(27, 8);
        ZONES_LOCATIONS_MAPPING.put(40, 8);
        ZONES_LOCATIONS_MAPPING.put(53, 8);
        ZONES_LOCATIONS_MAPPING.put(54, 8);
        ZONES_LOCATIONS_MAPPING.put(66, 8);
        ZONES_LOCATIONS_MAPPING.put(67, 8);
        ZONES_LOCATIONS_MAPPING.put(79, 8);
        ZONES_LOCATIONS_MAPPING.put(80, 8);
        ZONES_LOCATIONS_MAPPING.put(92, 8);

        ZONES_LOCATIONS_MAPPING.put(81, 9);
        ZONES_LOCATIONS_MAPPING.put(82, 9);
        ZONES_LOCATIONS_MAPPING.put(88, 9);
        ZONES_LOCATIONS_MAPPING.put(89, 9);
        ZONES_LOCATIONS_MAPPING.put(93, 9);
        ZONES_LOCATIONS_MAPPING.put(94, 9);
        ZONES_LOCATIONS_MAPPING.put(95, 9);
        ZONES_LOCATIONS_MAPPING.put(96, 9);
        ZONES_LOCATIONS_MAPPING.put(97, 9);
        ZONES_LOCATIONS_MAPPING.put(98, 9);
        ZONES_LOCATIONS_MAPPING.put(99, 9);
        ZONES_LOCATIONS_MAPPING.put(100, 9);
        ZONES_LOCATIONS_MAPPING.put(101, 9);
        ZONES_LOCATIONS_MAPPING.put(102, 9);
        ZONES_LOCATIONS_MAPPING.put(103, 9);
        // 104 is skipped in this run and placed in zone 10 below, so get(103) is 9, get(104) is 10
        // and get(105) is 9 again.
        ZONES_LOCATIONS_MAPPING.put(105, 9);
        ZONES_LOCATIONS_MAPPING.put(106, 9);
        ZONES_LOCATIONS_MAPPING.put(107, 9);
        ZONES_LOCATIONS_MAPPING.put(108, 9);
        ZONES_LOCATIONS_MAPPING.put(109, 9);
        ZONES_LOCATIONS_MAPPING.put(110, 9);
        ZONES_LOCATIONS_MAPPING.put(111, 9);
        ZONES_LOCATIONS_MAPPING.put(112, 9);
        ZONES_LOCATIONS_MAPPING.put(113, 9);
        ZONES_LOCATIONS_MAPPING.put(114, 9);
        ZONES_LOCATIONS_MAPPING.put(115, 9);
        ZONES_LOCATIONS_MAPPING.put(116, 9);
        ZONES_LOCATIONS_MAPPING.put(117, 9);
        ZONES_LOCATIONS_MAPPING.put(118, 9);

        ZONES_LOCATIONS_MAPPING.put(13, 10);
        ZONES_LOCATIONS_MAPPING.put(26, 10);
        ZONES_LOCATIONS_MAPPING.put(39, 10);
        ZONES_LOCATIONS_MAPPING.put(52, 10);
        ZONES_LOCATIONS_MAPPING.put(64, 10);
        ZONES_LOCATIONS_MAPPING.put(65, 10);
        ZONES_LOCATIONS_MAPPING.put(77, 10);
        ZONES_LOCATIONS_MAPPING.put(78, 10);
        ZONES_LOCATIONS_MAPPING.put(90, 10);
        ZONES_LOCATIONS_MAPPING.put(91, 10);
        ZONES_LOCATIONS_MAPPING.put(104, 10);

        // 119 is the only location in zone 11 and the largest key, and it is not a three-point
        // location.
        ZONES_LOCATIONS_MAPPING.put(119, 11);



        // SHOOTING SPOTS MAPPING

        SHOTS_ZONES_LOCATIONS_MAPPING.put(13, 79);
        // Each run gives one target; the first five targets, 79, 41, 20, 51 and 91, together take
        // exactly the 53 keys in THREE_POINT_LOCATIONS, and the other six targets take none of
        // them.
        SHOTS_ZONES_LOCATIONS_MAPPING.put(26, 79);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(39, 79);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(52, 79);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(64, 79);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(65, 79);

        // Target 41 draws from three zones: 76 is zone 7, 77, 78, 90, 91 and 104 are zone 10, the
        // rest zone 9, so these groups do not follow ZONES_LOCATIONS_MAPPING.
        SHOTS_ZONES_LOCATIONS_MAPPING.put(76, 41);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(77, 41);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(78, 41);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(88, 41);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(89, 41);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(90, 41);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(91, 41);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(102, 41);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(103, 41);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(104, 41);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(115, 41);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(116, 41);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(117, 41);

        // Target 20 takes 15 zone 9 locations, written as two runs of seven plus 118 further down.
        SHOTS_ZONES_LOCATIONS_MAPPING.put(95, 20);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(96, 20);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(97, 20);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(98, 20);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(99, 20);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(100, 20);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(101, 20);

        SHOTS_ZONES_LOCATIONS_MAPPING.put(108, 20);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(109, 20);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(110, 20);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(111, 20);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(112, 20);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(113, 20);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(114, 20);

        // 118 joins target 20 while 115 to 117 went to 41, so neighbouring numbers can split
        // between targets.
        SHOTS_ZONES_LOCATIONS_MAPPING.put(118, 20);


        // 68 joins 66 and 67 here under 51, although ZONES_LOCATIONS_MAPPING puts 68 in zone 7 and
        // 66 and 67 in zone 8.
        SHOTS_ZONES_LOCATIONS_MAPPING.put(66, 51);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(67, 51);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(68, 51);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(79, 51);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(80, 51);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(81, 51);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(82, 51);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(92, 51);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(93, 51);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(94, 51);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(105, 51);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(106, 51);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(107, 51);

        // Target 91 takes six of zone 8's eleven locations; the other five, 66, 67, 79, 80 and 92,
        // went to 51.
        SHOTS_ZONES_LOCATIONS_MAPPING.put(1, 91);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(14, 91);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(27, 91);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(40, 91);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(53, 91);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(54, 91);

        // Target 94 has 16 keys: all twelve of zone 3 plus 8 and 21 from zone 2 and 50 and 51 from
        // zone 6.
        SHOTS_ZONES_LOCATIONS_MAPPING.put(8, 94);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(9, 94);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(10, 94);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(11, 94);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(12, 94);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(21, 94);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(22, 94);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(23, 94);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(24, 94);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(25, 94);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(35, 94);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(36, 94);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(37, 94);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(38, 94);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(50, 94);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(51, 94);

        // 75 maps to 69 here while 69 maps to 75 below, so these two targets swap each time a
        // result is looked up again.
        SHOTS_ZONES_LOCATIONS_MAPPING.put(34, 69);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(47, 69);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(48, 69);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(49, 69);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(61, 69);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(62, 69);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(63, 69);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(74, 69);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(75, 69);

        // Target 85 is the only value that is also its own key: 85 maps to 85.
        SHOTS_ZONES_LOCATIONS_MAPPING.put(33, 85);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(46, 85);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(58, 85);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(59, 85);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(60, 85);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(71, 85);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(72, 85);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(73, 85);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(83, 85);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(84, 85);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(85, 85);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(86, 85);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(87, 85);

        // Target 75 gathers keys from four zones: 32 from zone 2, 43, 44 and 55 to 57 from zone 4,
        // 45 from zone 5, and 69 and 70 from zone 7.
        SHOTS_ZONES_LOCATIONS_MAPPING.put(32, 75);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(43, 75);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(44, 75);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(45, 75);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(55, 75);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(56, 75);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(57, 75);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(69, 75);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(70, 75);

        // Target 102 has the most keys, 18: all of zone 1, plus 6, 7, 19 and 20 from zone 2 and 41
        // and 42 from zone 4.
        SHOTS_ZONES_LOCATIONS_MAPPING.put(2, 102);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(3, 102);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(4, 102);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(5, 102);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(6, 102);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(7, 102);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(15, 102);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(16, 102);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(17, 102);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(18, 102);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(19, 102);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(20, 102);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(28, 102);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(29, 102);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(30, 102);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(31, 102);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(41, 102);
        SHOTS_ZONES_LOCATIONS_MAPPING.put(42, 102);

        // 119 stands alone again, as in zone 11, and its target 59 itself maps on to 85.
        SHOTS_ZONES_LOCATIONS_MAPPING.put(119, 59);

    }


}
