/*
 * Validates and holds the fields of a new-account request and turns them into a JSON tree for
 * sending. The constructor runs each input through the static ensure checks, which throw
 * DataValidationException carrying a string resource id for the first rule broken, so no object is
 * built from invalid input. Optional text fields are normalised with
 * StringUtils.emptyStringToNull. toJSON serialises the object with nulls kept, but drops "dob"
 * when no birth date was given.
 */
package com.quavitor.player.model;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.quavitor.player.R;
import com.quavitor.player.network.api.DateTypeAdapter;
import com.quavitor.player.utils.LocalizedMessageException;
import com.quavitor.player.utils.StringUtils;

import java.util.Date;
import java.util.regex.Pattern;

@SuppressWarnings("unused")
public class SignUpData {
    /**
     * Letters and digits only, with a single space, underscore or hyphen allowed between them:
     * "ab_cd" and "a b-c" match, while "ab__cd", "_abc" and "abc-" do not.
     */
    private static final Pattern USERNAME_PATTERN = Pattern.compile("^[a-zA-Z0-9]+([_ -]?[a-zA-Z0-9])*$");
    public final String userName;
    public final String password;
    public final String email;
    public final String firstName;
    public final String lastName;
    public final String zipCode = "";
    public final String gender = "M";
    public final String phone;
    /**
     * Milliseconds since the epoch. It stays 0 when the constructor gets a null date, and toJSON
     * reads 0 as "no date".
     */
    @SerializedName("dob")
    public long dateOfBirth;
    /**
     * Transient, so Gson leaves it out of toJSON.
     */
    public final transient Uri profileImageUri;

    public SignUpData(String userName, String password, String email,
                      String firstName, String lastName,
                      String phone, Date dateOfBirth,
                      Uri profileImageUri) throws DataValidationException {
        this.userName = ensureCorrectUserName(userName);
        this.password = ensureCorrectPassword(password);
        this.email = ensureCorrectEmail(email);
        this.firstName = StringUtils.emptyStringToNull(firstName);
        this.lastName = StringUtils.emptyStringToNull(lastName);
        this.phone = StringUtils.emptyStringToNull(phone);
        this.profileImageUri = profileImageUri;
        if (dateOfBirth != null) {
            this.dateOfBirth = dateOfBirth.getTime();
        }
    }

    JsonElement toJSON() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Date.class, new DateTypeAdapter());
        // Null firstName, lastName, phone and email still appear in the output, as explicit JSON
        // nulls.
        gsonBuilder.serializeNulls();
        JsonElement jsonElement = gsonBuilder.create().toJsonTree(this);
        // 0 is the constructor's marker for a missing date, so the key is removed instead of
        // sending the epoch.
        if (dateOfBirth == 0) {
            jsonElement.getAsJsonObject().remove("dob");
        }
        return jsonElement;
    }

    public boolean anAdultUser() {
        // When no birth date was given, dateOfBirth is 0 and the check runs on the epoch date.
        return User.isAdult(new Date(dateOfBirth));
    }

    private static String ensureLength(String str, int minLength, int messageResID)
            throws DataValidationException {

        if (str.length() < minLength) {
            throw new DataValidationException(messageResID);
        }
        return str;
    }


    public static String ensureCorrectUserName(String userName)
            throws SignUpData.DataValidationException {

        // The blank check runs first because ensureLength calls length() and would fail on null.
        ensureNotBlank(userName, R.string.txtEnterUserName);
        // At least 4 characters: "abc" is rejected with the length message before the pattern is
        // tried.
        ensureLength(userName, 4, R.string.username_length_error);
        if (!USERNAME_PATTERN.matcher(userName).matches()) {
            throw (new SignUpData.DataValidationException(R.string.username_wrong_characters_error));
        }
        return userName;
    }

    private static String ensureCorrectPassword(String password)
            throws SignUpData.DataValidationException {

        ensureNotBlank(password, R.string.txtEnterPassword);
        // Only a minimum of 8 characters is enforced; the characters themselves are not checked.
        ensureLength(password, 8, R.string.password_length_error);
        return password;
    }

    private static String ensureNotBlank(String str, int messageResID)
            throws DataValidationException {
        if (TextUtils.isEmpty(str)) {
            throw new DataValidationException(messageResID);
        }
        return str;
    }

    private static String ensureCorrectEmail(String email)
            throws SignUpData.DataValidationException {

        // An empty or null email passes unchanged. Only a non-empty one has to match the
        // platform's email pattern.
        if (!TextUtils.isEmpty(email) && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            throw (new SignUpData.DataValidationException(R.string.txtEnterValidEmail));
        }
        return email;
    }

    /**
     * Checked exception whose only payload is the string resource id of the message to show,
     * exposed through LocalizedMessageException.
     */
    public static class DataValidationException extends Exception implements LocalizedMessageException {
        public final int errorMessageResID;

        DataValidationException(int errorMessageResID) {

            this.errorMessageResID = errorMessageResID;
        }

        @Override
        public int getExceptionMessageResID() {

            return this.errorMessageResID;
        }
    }
}
