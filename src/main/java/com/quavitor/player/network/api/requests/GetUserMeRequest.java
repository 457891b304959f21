/*
 * Fetches the current user's record and stores the user's id, name and new-user flag in shared
 * preferences. It then caches the user object and returns the new-user flag under
 * RESULT_IS_NEW_USER. The endpoint takes no arguments.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.quavitor.player.R;
import com.quavitor.player.db.Cache;
import com.quavitor.player.model.User;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.api.STBaseResponseHandler;
import com.quavitor.player.network.api.STGetRequest;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.core.exceptions.HttpRequestException;
import com.quavitor.player.utils.STSharedPreferences;

public class GetUserMeRequest extends STGetRequest {
    public static final String RESULT_IS_NEW_USER = "RESULT_IS_NEW_USER";

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new STBaseResponseHandler() {
            @Override
            public Bundle handleResponseData(Context context, JsonElement responseData) throws HttpRequestException {
                STSharedPreferences preferences = STSharedPreferences.getInstance(context);
                Bundle data = new Bundle();

                // Is New User
                User user = GsonHolder.getGSONInstance().fromJson(responseData, User.class);
                boolean isNewUser = user.isNewUser();
                // The flag is also returned in the Bundle, so callers can branch on it without
                // reading preferences.
                data.putBoolean(RESULT_IS_NEW_USER, user.isNewUser());

                // Update user settings
                preferences.saveIsNewUser(isNewUser);
                preferences.saveUserID(user.getId());
                preferences.saveUserName(user.getUserName());

                // The preferences are written before this cache save. If caching fails, the
                // preferences already hold the new values when the HttpRequestException is thrown.
                try {
                    Cache.saveToCache(context, user);
                } catch (Exception e) {
                    throw new HttpRequestException("Failed saving user", e);
                }

                return data;
            }
        };
    }

    @Override
    protected String getEndpoint(Context context) {
        return context.getString(R.string.request_user_me);
    }
}
