package com.quavitor.player.model;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * <p/>
 * This class uses the {@link Cursor} wrapper pattern
 * to retrieve user settings from the Db.
 */
public class UserSettingsCursor extends CursorWrapper
{

    private final int profileVisibilityFlagColumnIndex;
    private final int enableEmailColumnIndex;
    private final int showHomecourtActivityColumnIndex;
    private final int dateUpdatedColumnIndex;

    UserSettingsCursor(Cursor cursor) {
        // Indexes are resolved once by name, and a column absent from the query gives -1.
        super(cursor);
        profileVisibilityFlagColumnIndex = cursor.getColumnIndex("IS_PUBLIC_PROFILE");
        enableEmailColumnIndex = cursor.getColumnIndex("ENABLE_EMAIL_REMINDERS");
        showHomecourtActivityColumnIndex = cursor.getColumnIndex("SHOW_HOME_COURT_ACTIVITY");
        dateUpdatedColumnIndex = cursor.getColumnIndex("DATE_TS_UPDATED");
    }

    /**
     * @return <code>true</code> if user allows profile sharing.
     * <code>false</code> - otherwise.
     */
    public boolean isProfilePublic() {
        // Only the stored value 1 means true. 0 and every other value read as false.
        return getInt(profileVisibilityFlagColumnIndex) == 1;
    }

    /**
     * @return <code>true</code> if user enabled email reminder notifications.
     * <code>false</code> - otherwise.
     */
    public boolean areEmailRemindersEnabled() {
        return getInt(enableEmailColumnIndex) == 1;
    }

    /**
     * @return <code>true</code> if user shows home court activity.
     * <code>false</code> - otherwise.
     */
    public boolean isHomecourtActivityShown() {
        return getInt(showHomecourtActivityColumnIndex) == 1;
    }

    public long getUpdatedTimestamp() {
        return getLong(dateUpdatedColumnIndex);
    }
}
