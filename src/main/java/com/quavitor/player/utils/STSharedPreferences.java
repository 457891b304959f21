/*
 * Typed getters and setters over two private SharedPreferences files, reached through a lazily
 * created singleton. userPrefs holds per-user flags, shoot-around preferences, setup progress and
 * view dates, and clearAllUserData wipes all of it. applicationPrefs holds the request log size,
 * an app-level data-loaded flag and the deprecated device-setup flags, and it survives that wipe.
 * The user ID is read through the Model2x user object looked up when the instance is built. Call
 * update once to fold the deprecated flags into the need-setup-sensors flag and remove them from
 * applicationPrefs.
 */
package com.quavitor.player.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.quavitor.player.model.Model2x;

import java.util.Date;

public class STSharedPreferences {

    /**
     * Most keys carry the package prefix; KEY_DATA_WAS_LOADED does not, and the same key is
     * written to both files independently.
     */
    private final static String KEY_USER_ID = "com.quavitor.player" + ".KEY_USER_ID",
            KEY_DATA_WAS_LOADED = "key_data_was_loaded!",
            KEY_USER_NAME = "com.quavitor.player" + ".KEY_USER_NAME",
            KEY_IS_NEW_USER = "com.quavitor.player" + ".KEY_IS_NEW_USER",
            KEY_IS_FIRST_MULTI_PLAYER_START = "com.quavitor.player" + ".KEY_IS_FIRST_MULTI_PLAYER_START",
            KEY_SHOOT_AROUND_PREFERABLE_ATTEMPTS = "com.quavitor.player" + ".KEY_SHOOT_AROUND_PREFERABLE_ATTEMPTS",
            KEY_SHOOT_AROUND_PREFERABLE_MAKES = "com.quavitor.player" + ".KEY_SHOOT_AROUND_PREFERABLE_MAKES",
            KEY_SHOOT_AROUND_PREFERABLE_DURATION = "com.quavitor.player" + ".KEY_SHOOT_AROUND_PREFERABLE_DURATION",
            KEY_NEED_SETUP_SENSORS = "com.quavitor.player" + ".KEY_NEED_SETUP_SENSORS",
            KEY_LAST_SHOOTING_UPDATE = "com.quavitor.player" + ".KEY_LAST_SHOOTING_UPDATE",
            KEY_LAST_SELECTED_TEAM_ID = "com.quavitor.player" + ".KEY_LAST_SELECTED_TEAM_ID";
    /**
     * These legacy keys are read only from applicationPrefs, by the deprecated getters and by
     * update, which deletes them.
     */
    @Deprecated
    private final static String KEY_DEVICE_SETUP_SKIPPED = "com.quavitor.player" + ".KEY_DEVICE_SETUP_SKIPPED";
    @Deprecated
    private final static String KEY_DEVICE_PAIR_COMPLETED = "com.quavitor.player" + ".KEY_DEVICE_PAIR_COMPLETED";
    @Deprecated
    private final static String KEY_DEVICE_ATTACH_COMPLETED = "com.quavitor.player" + ".KEY_DEVICE_ATTACH_COMPLETED";
    @Deprecated
    private final static String KEY_WRIST_SENSOR_PAIRED = "com.quavitor.player" + ".KEY_WRIST_SENSOR_PAIRED";
    @Deprecated
    private final static String KEY_NET_SENSOR_PAIRED = "com.quavitor.player" + ".KEY_NET_SENSOR_PAIRED";
    private final static String KEY_DEVICE_WRIST_SETUP_COMPLETED ="com.quavitor.player" + ".KEY_DEVICE_WRIST_SETUP_COMPLETED",
            KEY_DEVICE_NET_SETUP_COMPLETED ="com.quavitor.player" + ".KEY_DEVICE_NET_SETUP_COMPLETED",
            KEY_DEVICE_TRAIN_COMPLETED ="com.quavitor.player" + ".KEY_DEVICE_TRAIN_COMPLETED",
            KEY_TEAM_MESSAGES_VIEW_DATE = "com.quavitor.player" + ".KEY_TEAM_MESSAGES_VIEW_DATE",
            KEY_NEED_TO_OPEN_SHOOTING_HINT = "com.quavitor.player" + ".KEY_NEED_TO_OPEN_SHOOTING_HINT",
            KEY_REQUESTS_LOG_LENGTH = "com.quavitor.player" + ".KEY_REQUESTS_LOG_LENGTH",
            KEY_NEED_TO_OPEN_SHOOT_AWAY_WORKOUTS_ALERT = "com.quavitor.player" + ".KEY_NEED_TO_OPEN_SHOOT_AWAY_WORKOUTS_ALERT";
   /**
    * Defaults returned by the shoot-around getters until the matching setter has stored a value.
    */
   private final static int DEFAULT_SHOOT_AROUND_DURATION = 300;
   private final static int DEFAULT_SHOOT_AROUND_ATTEMPTS = 25;
   private final static int DEFAULT_SHOOT_AROUND_MAKES = 25;

   /**
    * File name ends in "_quavitor"; this is the file clearAllUserData empties.
    */
   private final SharedPreferences userPrefs;
   /**
    * File name ends in "_quavitor_user"; nothing in this class clears it wholesale.
    */
   private final SharedPreferences applicationPrefs;
   private Context context;
/**
 * Resolved once, as each instance is built; getUserID depends on it.
 */
private Model2x model2x = Lookup.getInstance().lookup(Model2x.class);
    private STSharedPreferences(Context context) {
        userPrefs = context.getSharedPreferences(context.getPackageName() + "_quavitor", Context.MODE_PRIVATE);
        applicationPrefs = context.getSharedPreferences(context.getPackageName() + "_quavitor_user", Context.MODE_PRIVATE);
        this.context = context;
    }

    private static STSharedPreferences instance = null;

    /**
     * The first caller's context is kept for the life of the process; contexts passed on later
     * calls are ignored.
     */
    public static STSharedPreferences getInstance(Context context) {
        if(instance == null)
            instance = new STSharedPreferences(context);
        return instance;
    }


    public boolean isNewUser() {
        return userPrefs.getBoolean(KEY_IS_NEW_USER, false);
    }

    public void saveIsNewUser(boolean isNew) {
        SharedPreferences.Editor editor = userPrefs.edit();
        editor.putBoolean(KEY_IS_NEW_USER, isNew);
        editor.apply();
        // Marking a user as new also queues the shooting hint; saving false leaves the hint flag
        // as it was.
        if(isNew)
            saveNeedToOpenShootingHint(true);
    }

    public boolean isNeedToOpenShootingHint() {
        return userPrefs.getBoolean(KEY_NEED_TO_OPEN_SHOOTING_HINT, false);
    }

    public void saveNeedToOpenShootingHint(boolean needToOpenShootingHint) {
        SharedPreferences.Editor editor = userPrefs.edit();
        editor.putBoolean(KEY_NEED_TO_OPEN_SHOOTING_HINT, needToOpenShootingHint);
        editor.apply();
    }

    public boolean isNeedToOpenShootAwayWorkoutsAlert()
    {
        // Defaults to true, so the alert is due until false is saved.
        return userPrefs.getBoolean(KEY_NEED_TO_OPEN_SHOOT_AWAY_WORKOUTS_ALERT, true);
    }
    public void saveNeedToOpenShootAwayWorkoutsAlert(boolean needToOpenShootingHint)
    {
        SharedPreferences.Editor editor = userPrefs.edit();
        editor.putBoolean(KEY_NEED_TO_OPEN_SHOOT_AWAY_WORKOUTS_ALERT, needToOpenShootingHint);
        editor.apply();
    }

    public boolean isFirstMultiPlayerStart() {
        // Defaults to true until setIsFirstMultiPlayerStart stores a value.
        return userPrefs.getBoolean(KEY_IS_FIRST_MULTI_PLAYER_START, true);
    }
    public void saveLastShootingUpdate(long lastUpdate) {
        SharedPreferences.Editor editor = userPrefs.edit();
        editor.putLong(KEY_LAST_SHOOTING_UPDATE, lastUpdate);
        editor.apply();
    }
    public long getLastShootingUpdate() {
        // Returns -1 when no update time has been saved.
        return userPrefs.getLong(KEY_LAST_SHOOTING_UPDATE, -1L);
    }

    public void setIsFirstMultiPlayerStart(boolean isFirstStart) {
        SharedPreferences.Editor editor = userPrefs.edit();
        editor.putBoolean(KEY_IS_FIRST_MULTI_PLAYER_START, isFirstStart);
        editor.apply();
    }

    public int getRequestsLogsSize() {
        // Kept in applicationPrefs, so the value survives clearAllUserData.
        return applicationPrefs.getInt(KEY_REQUESTS_LOG_LENGTH, 0);
    }

    public void setRequestsLogsSize(int size) {
        SharedPreferences.Editor editor = applicationPrefs.edit();
        editor.putInt(KEY_REQUESTS_LOG_LENGTH, size);
        editor.apply();
    }

    public boolean isNeedSetupSensors() {
        // Defaults to true, so sensor setup is required unless update or
        // setNeedSetupSensors(false) has stored false.
        return userPrefs.getBoolean(KEY_NEED_SETUP_SENSORS, true);
    }
    public boolean isWristSetupCompleted() {
        return userPrefs.getBoolean(KEY_DEVICE_WRIST_SETUP_COMPLETED, false);
    }

    public boolean isNetSetupCompleted() {
        return userPrefs.getBoolean(KEY_DEVICE_NET_SETUP_COMPLETED, false);
    }

    public boolean isTrainCompleted() {
        return userPrefs.getBoolean(KEY_DEVICE_TRAIN_COMPLETED, false);
    }

    @Deprecated
    public boolean isDeviceSetUpCompletedOrSkipped() {
        // && binds tighter than ||, so this is (pair && attach && train) || skipped; train is read
        // from userPrefs, the other three from applicationPrefs.
        return isPairCompleted() && isAttachCompleted() && isTrainCompleted() || isDeviceSetupSkipped();
    }


    @Deprecated
    public boolean isDeviceSetupSkipped()
    {
        return applicationPrefs.getBoolean(KEY_DEVICE_SETUP_SKIPPED, false);
    }
    @Deprecated
    public boolean isPairCompleted() {
        return applicationPrefs.getBoolean(KEY_DEVICE_PAIR_COMPLETED, false);
    }

    @Deprecated
    public boolean isAttachCompleted() {
        return applicationPrefs.getBoolean(KEY_DEVICE_ATTACH_COMPLETED, false);
    }

    public void setWristSetupCompleted(boolean wristCompleted) {
        SharedPreferences.Editor editor = userPrefs.edit();
        editor.putBoolean(KEY_DEVICE_WRIST_SETUP_COMPLETED, wristCompleted);
        editor.apply();
    }

    public void setNetSetupCompleted(boolean netCompleted) {
        SharedPreferences.Editor editor = userPrefs.edit();
        editor.putBoolean(KEY_DEVICE_NET_SETUP_COMPLETED, netCompleted);
        editor.apply();
    }

    public void setTrainCompleted(boolean trainCompleted) {
        SharedPreferences.Editor editor = userPrefs.edit();
        editor.putBoolean(KEY_DEVICE_TRAIN_COMPLETED, trainCompleted);
        editor.apply();
    }

    public void setNeedSetupSensors(boolean needSetup) {

        SharedPreferences.Editor editor = userPrefs.edit();
        editor.putBoolean(KEY_NEED_SETUP_SENSORS, needSetup);
        editor.apply();
    }

    public long getUserID() {
        // Reads the ID through model2x.user, not from KEY_USER_ID, which saveUserID writes here.
        return model2x.user.getUserID(context);

    }

    public boolean isLoggedIn() {
        // Any ID of 0 or below counts as logged out.
        return getUserID() > 0;
    }

    public void saveUserID(long userID) {
        SharedPreferences.Editor editor = userPrefs.edit();
        editor.putLong(KEY_USER_ID, userID);
        editor.apply();
    }

    public String getUserName() {
        return userPrefs.getString(KEY_USER_NAME, null);
    }

    public String getEncodedUserName() {
        return Uri.encode(userPrefs.getString(KEY_USER_NAME, null));
    }

    public Date getTeamMessagesViewDate() {
        long value = userPrefs.getLong(KEY_TEAM_MESSAGES_VIEW_DATE, -1);
        // Stored values of 0 or less, including the -1 default for a missing key, come back as
        // null.
        return value > 0 ? new Date(value) : null;
    }
    public void setTeamMessagesViewDate(Date date) {
        SharedPreferences.Editor editor = userPrefs.edit();
        // date must be non-null, since getTime is called on it directly.
        editor.putLong(KEY_TEAM_MESSAGES_VIEW_DATE, date.getTime());
        editor.apply();
    }

    public int getShootAroundPreferableAttempts() {
        return userPrefs.getInt(KEY_SHOOT_AROUND_PREFERABLE_ATTEMPTS, DEFAULT_SHOOT_AROUND_ATTEMPTS);
    }

    public void setShootAroundPreferableAttempts(int value) {
        SharedPreferences.Editor editor = userPrefs.edit();
        editor.putInt(KEY_SHOOT_AROUND_PREFERABLE_ATTEMPTS, value);
        editor.apply();
    }

    public int getShootAroundPreferableMakes() {
        return userPrefs.getInt(KEY_SHOOT_AROUND_PREFERABLE_MAKES, DEFAULT_SHOOT_AROUND_MAKES);
    }

    public void setShootAroundPreferableMakes(int value) {
        SharedPreferences.Editor editor = userPrefs.edit();
        editor.putInt(KEY_SHOOT_AROUND_PREFERABLE_MAKES, value);
        editor.apply();
    }

    public int getShootAroundPreferableDuration() {
        return userPrefs.getInt(KEY_SHOOT_AROUND_PREFERABLE_DURATION, DEFAULT_SHOOT_AROUND_DURATION);
    }

    public void setShootAroundPreferableDuration(int value) {
        SharedPreferences.Editor editor = userPrefs.edit();
        editor.putInt(KEY_SHOOT_AROUND_PREFERABLE_DURATION, value);
        editor.apply();
    }

    public void saveUserName(String name) {
        SharedPreferences.Editor editor = userPrefs.edit();
        editor.putString(KEY_USER_NAME, name);
        editor.apply();
    }

    public Long getLastSelectedTeamId() {
        long teamId = userPrefs.getLong(KEY_LAST_SELECTED_TEAM_ID, -1L);
        // -1 is the "none" sentinel, so setLastSelectedTeamId(-1) reads back as null.
        return teamId == -1L ? null : teamId;
    }

    public void setLastSelectedTeamId(long teamId) {
        SharedPreferences.Editor editor = userPrefs.edit();
        editor.putLong(KEY_LAST_SELECTED_TEAM_ID, teamId);
        editor.apply();
    }




    public void clearAllUserData() {
        // Only userPrefs is cleared; applicationPrefs entries such as the request log size and the
        // app-level loaded flag remain.
        userPrefs.edit().clear().apply();
    }

    public void setDataWasLoadedForUser() {
        SharedPreferences.Editor editor = userPrefs.edit();
        editor.putBoolean(KEY_DATA_WAS_LOADED, true);
        // commit writes synchronously, so the flag is on disk before this returns, unlike the
        // apply used elsewhere.
        editor.commit();
    }
    public void setDataWasLoadedForApp() {


        // Sets the same key in applicationPrefs, so this flag stays set after clearAllUserData.
        SharedPreferences.Editor editor = applicationPrefs.edit();
        editor.putBoolean(KEY_DATA_WAS_LOADED, true);
        editor.commit();
    }

    public boolean dataWasLoadedForApp() {
        return applicationPrefs.getBoolean(KEY_DATA_WAS_LOADED, false);
    }

    public boolean dataWasLoadedForUser() {
        return userPrefs.getBoolean(KEY_DATA_WAS_LOADED, false);
    }

    // Migrates the legacy device setup flags into the sensor setup flag and removes them
    public void update() {
        // Removals are only staged on this editor until apply, so isDeviceSetUpCompletedOrSkipped
        // below still reads the old legacy values.
        SharedPreferences.Editor editor = applicationPrefs.edit();
        if(applicationPrefs.contains(KEY_DEVICE_ATTACH_COMPLETED) || applicationPrefs.contains(KEY_DEVICE_PAIR_COMPLETED)
                || applicationPrefs.contains(KEY_DEVICE_SETUP_SKIPPED) || applicationPrefs.contains(KEY_NET_SENSOR_PAIRED)
                || applicationPrefs.contains(KEY_WRIST_SENSOR_PAIRED)
                ) {
            // setNeedSetupSensors writes to userPrefs through its own editor, separate from the
            // applicationPrefs removals staged here.
            if(isDeviceSetUpCompletedOrSkipped())
                setNeedSetupSensors(false);
            editor.remove(KEY_DEVICE_ATTACH_COMPLETED);
            editor.remove(KEY_DEVICE_PAIR_COMPLETED);
            editor.remove(KEY_DEVICE_SETUP_SKIPPED);
            editor.remove(KEY_NET_SENSOR_PAIRED);
            editor.remove(KEY_WRIST_SENSOR_PAIRED);
        }
            // Runs even when no legacy key exists, committing an empty edit.
            editor.apply();
        }
}
