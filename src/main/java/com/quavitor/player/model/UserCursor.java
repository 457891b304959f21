package com.quavitor.player.model;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.text.TextUtils;

import com.quavitor.player.utils.log.Log;

/**
 * <p/>
 * This class uses the {@link Cursor} wrapper pattern to
 * retrieve a {@link User} from the cache.
 */
public class UserCursor extends CursorWrapper
{

    private final int userIDColumnIndex;
    private final int userNameColumnIndex;
    private final int emailColumnIndex;
    private final int firstNameColumnIndex;
    private final int lastNameColumnIndex;
    private final int imageProfilePathColumnIndex;
    private final int positionColumnIndex;
    private final int jerseyNumberColumnIndex;
    private final int phoneColumnIndex;
    private final int dateOfBirthColumnIndex;
    private final int genderColumnIndex;
    private final int parentProfileIDColumnIndex;

    /**
     * Creates a cursor wrapper.
     *
     * @param cursor The underlying cursor to wrap.
     */
    public UserCursor(Cursor cursor) {
        super(cursor);
        // Indexes are looked up once, by column name, for the life of the wrapper. A column absent
        // from the query yields -1, and the getters pass that index on to the cursor unchanged.
        userIDColumnIndex = cursor.getColumnIndex("SYSTEM_ID");
        userNameColumnIndex = cursor.getColumnIndex("USER_NAME");
        emailColumnIndex = cursor.getColumnIndex("EMAIL");
        firstNameColumnIndex = cursor.getColumnIndex("FIRST_NAME");
        lastNameColumnIndex = cursor.getColumnIndex("LAST_NAME");
        imageProfilePathColumnIndex = cursor.getColumnIndex("AVATAR");
        positionColumnIndex = cursor.getColumnIndex("PLAYER_POSITION");
        jerseyNumberColumnIndex = cursor.getColumnIndex("JERSEY_NUMBER");
        phoneColumnIndex = cursor.getColumnIndex("PHONE_NUMBER");
        dateOfBirthColumnIndex = cursor.getColumnIndex("DATE_OF_BIRTH");
        genderColumnIndex = cursor.getColumnIndex("GENDER");
        parentProfileIDColumnIndex = cursor.getColumnIndex("PARENT");
    }

    /**
     * @return {@link User} system id.
     */
    public long getUserID() {
        // Reads the current row only, so the wrapped cursor must already be positioned on a row.
        return getLong(userIDColumnIndex);
    }

    /**
     * @return {@link User} first name.
     */
    public String getFirstName() {
        return getString(firstNameColumnIndex);
    }

    /**
     * @return {@link User} last name.
     */
    public String getLastName() {
        return getString(lastNameColumnIndex);
    }

    /**
     * @return {@link User} login (or username).
     */
    public String getLogin() {
        return getString(userNameColumnIndex);
    }

    /**
     * @return {@link User} email.
     */
    public String getEmail() {
        return getString(emailColumnIndex);
    }

    /**
     * @return {@link User} profile image path.
     */
    public String getProfileImagePath() {
        return getString(imageProfilePathColumnIndex);
    }

    /**
     * @return {@link User} position key.
     */
    public String getUserPositionKey() {
        return getString(positionColumnIndex);
    }

    /**
     * @return {@link User} jersey number (as integer).
     */
    public int getJerseyNumber() {
        return getInt(jerseyNumberColumnIndex);
    }

    /**
     * @return {@link User} (or {@link com.quavitor.player.obj.ChildProfile})
     * phone number.
     */
    public String getPhone() {
        return getString(phoneColumnIndex);
    }

    /**
     * @return {@link User} (or {@link com.quavitor.player.obj.ChildProfile})
     * date of birth.
     */
    public long getDateOfBirth() {
        return getLong(dateOfBirthColumnIndex);
    }

    /**
     * @return {@link User} (or {@link com.quavitor.player.obj.ChildProfile})
     * gender, as string.
     */
    public String getGenderString() {
        return getString(genderColumnIndex);
    }

    /**
     * @return parent profile ID, or 0 if it is missing or can't be parsed.
     */
    public long getParentID() {
        // The PARENT column is read as text and parsed here. A null or empty value returns 0
        // without logging. Only non-numeric text reaches the catch block.
        final String parentIdString = getString(parentProfileIDColumnIndex);
        if (!TextUtils.isEmpty(parentIdString)) {
            try {
                return Long.parseLong(parentIdString);
            }
            catch (NumberFormatException e) {
                // The log tag is taken from User, not from this cursor class.
                Log.e(User.class.getName(), "Can't parse parent id: " + parentIdString, e);
            }
        }
        // Callers treat 0 as "no parent": persistChildProfiles replaces 0 with the current user's
        // id.
        return 0;
    }
}
