/*
 * Fetches one user's settings, maps the JSON to a UserSettings object and writes it to the local
 * cache. createArguments builds the Bundle that holds the user name. getEndpoint reads the name
 * back and URL-encodes it into the path. The handler parses the response, patches the reminder
 * flag and saves the result. A cache failure is rethrown as HttpRequestException, so the request
 * fails instead of dropping the settings.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quavitor.player.R;
import com.quavitor.player.db.Cache;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.api.STBaseResponseHandler;
import com.quavitor.player.network.api.STGetRequest;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.core.exceptions.HttpRequestException;
import com.quavitor.player.obj.UserSettings;

public class GetUserSettingsRequest extends STGetRequest{
    // arguments keys
    private static final String ARG_USER_NAME = "ARG_USER_NAME";

    /**
     * The returned Bundle is meant to become this request's arguments, because getEndpoint reads
     * ARG_USER_NAME from getArguments().
     */
    public static Bundle createArguments(String userName) {
        Bundle arguments = new Bundle();
        arguments.putString(ARG_USER_NAME, userName);
        return arguments;
    }
    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new STBaseResponseHandler() {
            @Override
            public Bundle handleResponseData(Context context, JsonElement responseElement) throws HttpRequestException {
                // Parsing happens before the reminder check so that the override below is applied
                // to the same object that gets saved.
                UserSettings settings = GsonHolder.getGSONInstance().fromJson(responseElement,UserSettings.class);

                // a null enableEmailReminders value means reminders are enabled
                JsonObject rootObj = responseElement.getAsJsonObject();
                // An explicit JSON null or a missing field is forced to true, so Gson's mapping of
                // that field is overridden only in those cases.
                if (!rootObj.has("enableEmailReminders") || rootObj.get("enableEmailReminders").isJsonNull()) {
                    settings.setEnableEmailReminder(true);
                }

                try {
                    // Wrapping the cache error in HttpRequestException makes a failed save fail
                    // the whole request rather than being logged and ignored.
                    Cache.saveToCache(context, settings);
                } catch (Exception e) {
                    throw new HttpRequestException("Failed saving user settings", e);
                }

                // The request has no result Bundle, so its only output is the cache write above.
                return null;
            }
        };

    }

    @Override
    protected String getEndpoint(Context context) {
        // Uri.encode escapes characters such as spaces or slashes in the user name so they cannot
        // break the URL built from the format resource.
        return context.getString(R.string.request_user_settings, Uri.encode(getArguments().getString(ARG_USER_NAME)));
    }
}
