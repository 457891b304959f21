/*
 * Posts a local image file as a named user's new profile photo. The string in the reply is written
 * into that user's AVATAR column in the local users table. The user name in the arguments serves
 * both the endpoint path and the local update's where clause, while the file path is read when the
 * file entity is built. The handler returns the new identifier so the caller can show the new
 * avatar.
 */
package com.quavitor.player.network.api.requests;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.quavitor.player.R;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.api.STBaseResponseHandler;
import com.quavitor.player.network.api.STFileEntity;
import com.quavitor.player.network.api.STPostRequest;
import com.quavitor.player.network.api.STRequestEntity;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.core.exceptions.HttpRequestException;

import java.io.File;

public class UploadUserProfileImageRequest extends STPostRequest {

    /**
     * Callers should read the result through this constant, since its value is not the same text
     * as its name.
     */
    public static final String RESULT_NEW_IMAGE_UUID = "RESULT_NEW_IMAGE_ID";
    private static final String ARG_USER_NAME = "ARG_USER_NAME";
    private static final String ARG_PROFILE_IMAGE_FILE_PATH = "ARG_PROFILE_IMAGE_FILE_PATH";

    public static Bundle createArguments(String userName, String imageFilepPath) {
        Bundle arguments = new Bundle();
        arguments.putString(ARG_USER_NAME, userName);
        arguments.putString(ARG_PROFILE_IMAGE_FILE_PATH, imageFilepPath);
        return arguments;
    }

    @Override
    public STRequestEntity createSTRequestEntity(Context context) {
        return new STFileEntity() {
            @Override
            public File getData(Context context) {
                String filepath = getArguments().getString(ARG_PROFILE_IMAGE_FILE_PATH);
                // With no path stored, the entity yields null instead of constructing a File.
                return (filepath != null) ? new File(filepath) : null;
            }
        };
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new STBaseResponseHandler() {
            @Override
            public Bundle handleResponseData(Context context, JsonElement response) throws HttpRequestException {
                // The reply is taken as one string and stored as-is, both locally and in the
                // result.
                String newImageUUID = response.getAsString();

                ContentValues updateValues = new ContentValues();
                updateValues.put("AVATAR", newImageUUID);

                // The row is matched on USER_NAME using the raw name from the arguments, not the
                // encoded one in the path. If no row matches, nothing changes locally, but the
                // result still carries the new identifier.
                context.getContentResolver().update(
                        QuaviTorContract.contentUri(QuaviTorContract.UsersTable.class),
                        updateValues,
                        "USER_NAME = ?",
                        new String[]{UploadUserProfileImageRequest.this.getArguments().getString(ARG_USER_NAME)});

                Bundle result = new Bundle();
                result.putString(RESULT_NEW_IMAGE_UUID, newImageUUID);
                return result;
            }
        };
    }

    @Override
    protected String getEndpoint(Context context) {
        String userName = getArguments().getString(ARG_USER_NAME);
        // Uri.encode keeps a name with spaces or slashes inside one path segment.
        return context.getString(R.string.request_post_profile_photo, Uri.encode(userName));
    }
}
