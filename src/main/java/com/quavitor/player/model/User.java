/*
 * Holds one user's profile, which can be built in three ways: by Gson from backend JSON, from a
 * UserCursor row plus a photo version from the caller, or from a Parcel. saveToCache turns the
 * fields into an insert operation that it appends to the caller's batch. The Parcel carries all
 * fifteen fields. The cache row holds thirteen, leaving out isNewUser and profilePhotoVersion, so
 * those two don't survive a round trip through the cache.
 */
package com.quavitor.player.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.quavitor.player.db.CacheEntity;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * The central user object: parsed from the backend (Gson, Java field names), cached as one
 * UsersTable row and passed between screens as a Parcel.
 */
public class User implements Parcelable, CacheEntity {

    /**
     * Users of this age or older are adults; younger ones need a parent account.
     */
    private static final int ADULT_AGE = 14;

    private long id;
    private String userName;
    private String email;
    private String firstName;
    private String lastName;
    private String imageProfilePath;
    private String position;
    private int jerseyNumber;
    private String phone;
    /**
     * Birth date in epoch milliseconds, 0 when unknown (the same key as the sign-up body).
     */
    @SerializedName("dob")
    private long dateOfBirth;
    private String gender;
    private String zipCode;
    private long parentUserId;
    /**
     * Filled by Gson and carried through Parcels, but never written to the cache. A user built
     * from the cursor therefore always reports false.
     */
    private boolean isNewUser;
    /**
     * Local only: the per-login photo version kept in preferences, not sent or cached.
     */
    private transient int profilePhotoVersion;

    public User() {
    }

    /**
     * Sets every field except zipCode and isNewUser, which keep their defaults of null and false.
     * The photo version comes from the caller.
     */
    public User(UserCursor cursor, int profilePhotoVersion) {
        this.id = cursor.getUserID();
        this.userName = cursor.getLogin();
        this.email = cursor.getEmail();
        this.firstName = cursor.getFirstName();
        this.lastName = cursor.getLastName();
        this.imageProfilePath = cursor.getProfileImagePath();
        this.position = cursor.getUserPositionKey();
        this.jerseyNumber = cursor.getJerseyNumber();
        this.phone = cursor.getPhone();
        this.dateOfBirth = cursor.getDateOfBirth();
        this.gender = cursor.getGenderString();
        this.parentUserId = cursor.getParentID();
        this.profilePhotoVersion = profilePhotoVersion;
    }

    public static boolean isAdult(Date dateOfBirth) {
        // A result of exactly 14 from getAge counts as adult; 13 does not.
        return DateUtils.getAge(dateOfBirth) >= ADULT_AGE;
    }

    public boolean isAdult() {
        // Wraps the stored milliseconds in a Date for the static check. An unknown birth date (0)
        // is passed through as the epoch start and is not rejected.
        return isAdult(new Date(dateOfBirth));
    }

    /**
     * Replaces the cached row with the same SYSTEM_ID.
     */
    @Override
    public ContentProviderOperation saveToCache(Context context, ArrayList<ContentProviderOperation> operations) {
        // The column names are written here as literal strings and must match UsersTable's
        // columns.
        ContentValues cv = new ContentValues();
        cv.put("SYSTEM_ID", id);
        cv.put("USER_NAME", userName);
        cv.put("EMAIL", email);
        cv.put("FIRST_NAME", firstName);
        cv.put("LAST_NAME", lastName);
        cv.put("AVATAR", imageProfilePath);
        cv.put("PLAYER_POSITION", position);
        cv.put("JERSEY_NUMBER", jerseyNumber);
        cv.put("PHONE_NUMBER", phone);
        cv.put("DATE_OF_BIRTH", dateOfBirth);
        cv.put("GENDER", gender);
        cv.put("ZIP_CODE", zipCode);
        // isNewUser and profilePhotoVersion are not stored.
        cv.put("PARENT", parentUserId);
        // The operation is both added to the caller's list and returned, so the caller can apply
        // the whole batch in one call and still refer to this step.
        ContentProviderOperation operation = ContentProviderOperation
                .newInsert(QuaviTorContract.contentUriNoNotify(QuaviTorContract.UsersTable.class))
                .withValues(cv)
                .build();
        operations.add(operation);
        return operation;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * The login is the user name.
     */
    public String getLogin() {
        return userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public FullName getFullName() {
        // A new FullName is built from the two fields on each call, so changes to it don't reach
        // this user.
        return new FullName(firstName, lastName);
    }

    public void setFullName(String fullName) {
        // The FullName parser decides how the single string splits, and both name fields are
        // overwritten with its result.
        FullName name = new FullName(fullName);
        this.firstName = name.firstName;
        this.lastName = name.lastName;
    }

    public String getImageProfilePath() {
        return imageProfilePath;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public int getJerseyNumber() {
        return jerseyNumber;
    }

    public void setJerseyNumber(int jerseyNumber) {
        this.jerseyNumber = jerseyNumber;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Gender getGender2x() {
        // Converts the stored server string on every read. setGender stores a raw string and
        // setGender2x a converted one, and both write the same field.
        return Gender.formServerFormat(gender);
    }

    /**
     * A null gender clears the field.
     */
    public void setGender2x(Gender gender) {
        this.gender = gender != null ? gender.toServerFormat(gender) : null;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public long getParentUserId() {
        return parentUserId;
    }

    public void setParentUserId(long parentUserId) {
        this.parentUserId = parentUserId;
    }

    public boolean isNewUser() {
        return isNewUser;
    }

    public int getProfilePhotoVersion() {
        return profilePhotoVersion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match the constructor from Parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(userName);
        dest.writeString(email);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(imageProfilePath);
        dest.writeString(position);
        dest.writeInt(jerseyNumber);
        dest.writeString(phone);
        dest.writeLong(dateOfBirth);
        dest.writeString(gender);
        dest.writeString(zipCode);
        dest.writeLong(parentUserId);
        // Booleans are written as int 1 or 0 and read back as true only for 1.
        dest.writeInt(isNewUser ? 1 : 0);
        // Gson skips transient fields, but the Parcel carries profilePhotoVersion, so the version
        // survives when a User is passed between screens.
        dest.writeInt(profilePhotoVersion);
    }

    protected User(Parcel src) {
        id = src.readLong();
        userName = src.readString();
        email = src.readString();
        firstName = src.readString();
        lastName = src.readString();
        imageProfilePath = src.readString();
        position = src.readString();
        jerseyNumber = src.readInt();
        phone = src.readString();
        dateOfBirth = src.readLong();
        gender = src.readString();
        zipCode = src.readString();
        parentUserId = src.readLong();
        isNewUser = src.readInt() == 1;
        profilePhotoVersion = src.readInt();
    }

    /**
     * Parcelable looks up this CREATOR to rebuild a User from a Parcel. newArray supplies typed
     * arrays.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
