/*
 * Holds a user's privacy and notification preferences along with their update time. It is built
 * from a settings cursor row or a Parcel, and saveToCache saves it as an insert into the settings
 * table. The owning user id is neither parceled nor read from the cursor. When the id is null at
 * save time, the one in STSharedPreferences is used, which is why saving needs a Context. The
 * Parcel order differs from the field declaration order, so writeToParcel and fromParcel must be
 * kept in step with each other, not with the field list.
 */
package com.quavitor.player.obj;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.quavitor.player.db.CacheEntity;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.model.CursorHelper;
import com.quavitor.player.model.STModelException;
import com.quavitor.player.model.UserSettingsCursor;
import com.quavitor.player.utils.STSharedPreferences;

import java.util.ArrayList;

public class UserSettings implements Parcelable, CacheEntity {
    private boolean isProfilePublic;
    private boolean enableEmailReminders;
    private boolean showHomecourtActivity;

    private long tsUpdated;

    /**
     * Boxed, so that null means unset and triggers the preferences fallback in saveToCache.
     */
    private Long userId;

    public static final Creator<UserSettings> CREATOR = new Creator<UserSettings>() {
        @Override
        public UserSettings createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public UserSettings[] newArray(int size) {
            return new UserSettings[size];
        }
    };

    public UserSettings() {}

    /**
     * The cursor check comes before any column is read. userId is left null here.
     */
    @SuppressWarnings("unused")
    public UserSettings(final UserSettingsCursor cursor) throws STModelException {
        CursorHelper.ensureCursor(cursor, "user settings");

        isProfilePublic = cursor.isProfilePublic();
        enableEmailReminders = cursor.areEmailRemindersEnabled();
        showHomecourtActivity = cursor.isHomecourtActivityShown();
        tsUpdated = cursor.getUpdatedTimestamp();
    }

    /**
     * Resolves the user id first, then writes all five columns. The insert uses the non-notifying
     * settings URI and is only queued in batchOps, so nothing is stored until the caller applies
     * the batch.
     */
    @Override
    public ContentProviderOperation saveToCache(Context context,
            ArrayList<ContentProviderOperation> batchOps) {
        ContentValues cv = new ContentValues();
        cv.put("USER_ID", userId == null ? STSharedPreferences.getInstance(context).getUserID() : userId);
        cv.put("IS_PUBLIC_PROFILE", isProfilePublic);
        cv.put("SHOW_HOME_COURT_ACTIVITY", showHomecourtActivity);
        cv.put("ENABLE_EMAIL_REMINDERS", enableEmailReminders);
        cv.put("DATE_TS_UPDATED", tsUpdated);

        ContentProviderOperation op =
                ContentProviderOperation.newInsert(QuaviTorContract.contentUriNoNotify(QuaviTorContract.SettingsTable.class))
                        .withValues(cv)
                        .build();
        batchOps.add(op);
        return op;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each flag is written as one byte of 1 or 0, and the timestamp follows as a long.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(isProfilePublic ? (byte) 1 : (byte) 0);
        dest.writeByte(showHomecourtActivity ? (byte) 1 : (byte) 0);
        dest.writeByte(enableEmailReminders ? (byte) 1 : (byte) 0);
        dest.writeLong(tsUpdated);
    }

    private static UserSettings fromParcel(Parcel source) {
        UserSettings userSettings = new UserSettings();

        // Mirrors the writeToParcel order: public profile, home court activity, email reminders,
        // then the timestamp. userId stays null.
        userSettings.isProfilePublic = source.readByte() == 1;
        userSettings.showHomecourtActivity = source.readByte() == 1;
        userSettings.enableEmailReminders = source.readByte() == 1;
        userSettings.tsUpdated = source.readLong();

        return userSettings;
    }

    public boolean isEnableEmailReminders() {
        return enableEmailReminders;
    }

    public void setEnableEmailReminder(boolean enableEmailReminder) {
        this.enableEmailReminders = enableEmailReminder;
    }

    public void setPublicProfile(boolean isPublicProfile) {
        this.isProfilePublic = isPublicProfile;
    }

    public boolean isShowHomecourtActivity() {
        return showHomecourtActivity;
    }

    public boolean isPublicProfile() {
        return isProfilePublic;
    }

    public void setShowHomecourtActivity(boolean showHomecourtActivity) {
        this.showHomecourtActivity = showHomecourtActivity;
    }
}
