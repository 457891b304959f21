/*
 * Builds the JSON body shared by sign-up POST requests from a Bundle of account fields. A caller
 * packs the fields with createArguments, and the resulting entity reads them back from
 * getArguments() when the body is written. The endpoint and response handler are left to
 * subclasses. Each field travels under its own private Bundle key, so only this class's
 * createArguments produces a Bundle this body can read.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.quavitor.player.network.api.STJsonEntity;
import com.quavitor.player.network.api.STPostRequest;
import com.quavitor.player.network.api.STRequestEntity;

import java.util.Date;

public abstract class BaseSignUpRequest extends STPostRequest {

    private static final String ARG_EMAIL = "ARG_EMAIL";
    private static final String ARG_USER_NAME = "ARG_USER_NAME";
    private static final String ARG_USER_PASSWORD = "ARG_USER_PASSWORD";
    private static final String ARG_FIRST_NAME = "ARG_FIRST_NAME";
    private static final String ARG_LAST_NAME = "ARG_LAST_NAME";
    private static final String ARG_GENDER = "ARG_GENDER";
    private static final String ARG_ZIP_CODE = "ARG_ZIP_CODE";
    private static final String ARG_PHONE_NUMBER = "ARG_PHONE_NUMBER";
    private static final String ARG_DATE_OF_BIRTH = "ARG_DATE_OF_BIRTH";

    /**
     * The date of birth is stored as epoch milliseconds from Date.getTime(), because Bundle has no
     * Date type. A null date is simply not stored, so the key is absent rather than holding a
     * value.
     */
    public static Bundle createArguments(String userName, String email, String firstName, String lastName, String password, Date dateOfBirth, String gender, String zipCode, String phoneNumber) {
        Bundle args = new Bundle();
        args.putString(ARG_EMAIL, email);
        args.putString(ARG_USER_NAME, userName);
        args.putString(ARG_USER_PASSWORD, password);
        args.putString(ARG_FIRST_NAME, firstName);
        args.putString(ARG_LAST_NAME, lastName);
        args.putString(ARG_GENDER, gender);
        args.putString(ARG_ZIP_CODE, zipCode);
        args.putString(ARG_PHONE_NUMBER, phoneNumber);
        // Skipping the put keeps "key absent" as the only signal for a missing date, which the
        // body builder checks for with containsKey.
        if (dateOfBirth != null) {
            args.putLong(ARG_DATE_OF_BIRTH, dateOfBirth.getTime());
        }
        return args;
    }

    @Override
    public STRequestEntity createSTRequestEntity(Context context) {
        return new STJsonEntity() {
            @Override
            public JsonObject getJSONBody(Context context) {
                JsonObject jsonBody = new JsonObject();
                // Bundle.getString returns null for a missing or null field, and Gson's
                // addProperty writes that as JSON null, so the property is still sent.
                jsonBody.addProperty("userName", getArguments().getString(ARG_USER_NAME));
                jsonBody.addProperty("password", getArguments().getString(ARG_USER_PASSWORD));
                jsonBody.addProperty("firstName", getArguments().getString(ARG_FIRST_NAME));
                jsonBody.addProperty("lastName", getArguments().getString(ARG_LAST_NAME));
                jsonBody.addProperty("email", getArguments().getString(ARG_EMAIL));
                jsonBody.addProperty("gender", getArguments().getString(ARG_GENDER));
                jsonBody.addProperty("zipCode", getArguments().getString(ARG_ZIP_CODE));
                jsonBody.addProperty("phone", getArguments().getString(ARG_PHONE_NUMBER));
                // The containsKey check is needed because getLong returns 0 for a missing key.
                // Without it, an unknown date would be sent as 0, which is 1970-01-01, instead of
                // leaving "dob" out of the body.
                if (getArguments().containsKey(ARG_DATE_OF_BIRTH)) {
                    jsonBody.addProperty("dob", getArguments().getLong(ARG_DATE_OF_BIRTH));
                }
                return jsonBody;
            }
        };
    }
}
