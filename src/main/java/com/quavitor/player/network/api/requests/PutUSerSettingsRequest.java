/*
 * Sends user settings in a PUT request to a per-user endpoint and caches the copy of the settings
 * that the server returns. createArguments must supply both values: the user name is used only in
 * the URL and the settings only in the body. The response handler parses the reply as
 * UserSettings, saves it with Cache.saveToCache and returns no bundle.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.quavitor.player.R;
import com.quavitor.player.db.Cache;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.api.STBaseResponseHandler;
import com.quavitor.player.network.api.STJsonEntity;
import com.quavitor.player.network.api.STPutRequest;
import com.quavitor.player.network.api.STRequestEntity;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.core.exceptions.HttpRequestException;
import com.quavitor.player.obj.UserSettings;

/**
 * Sends user settings to server and caches the returned settings
 */
public class PutUSerSettingsRequest extends STPutRequest{

    private static final String ARG_USER_SETTINGS = "ARG_USER_SETTINGS";
    private static final String ARG_USER_NAME = "ARG_USER_NAME";

    public static Bundle createArguments(String userName, UserSettings userSettings) {
        Bundle result = new Bundle();

        result.putString(ARG_USER_NAME, userName);
        result.putParcelable(ARG_USER_SETTINGS, userSettings);

        return result;
    }

    @Override
    public STRequestEntity createSTRequestEntity(Context context) {
        return new STJsonEntity() {
            @Override
            public JsonElement getJSONBody(Context context) {
                UserSettings userSettings = getArguments().getParcelable(ARG_USER_SETTINGS);
                // Gson converts the parcelable straight into the JSON body, following its field
                // layout.
                return GsonHolder.getGSONInstance().toJsonTree(userSettings);
            }
        };
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new STBaseResponseHandler() {
            @Override
            public Bundle handleResponseData(Context context, JsonElement responseData) throws HttpRequestException {
                // The server's reply, not the settings that were sent, is what gets cached, so any
                // value the server changes takes precedence.
                UserSettings userSettings = GsonHolder.getGSONInstance().fromJson(responseData, UserSettings.class);
                try {
                    Cache.saveToCache(context, userSettings);
                } catch (Exception e) {
                    throw new HttpRequestException("Failed to save user settings", e);
                }
                return null;
            }
        };
    }

    @Override
    protected String getEndpoint(Context context) {
        // Uri.encode escapes the user name so that characters such as spaces or slashes do not
        // break the path; for example, "a b" becomes "a%20b".
        return context.getString(R.string.request_user_settings,
                Uri.encode(getArguments().getString(ARG_USER_NAME)));
    }

}
