/*
 * Downloads a user's drill definitions and writes them to the cache through Cache.saveList,
 * returning no result Bundle. createArguments stores the user name, which getEndpoint
 * percent-encodes into the path.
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
import com.quavitor.player.network.api.STGetRequest;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.core.exceptions.HttpRequestException;
import com.quavitor.player.obj.UserDrillDefinition;

public class GetUserDrillDefinitionsRequest extends STGetRequest {
    private static String ARG_USER_NAME = "ARG_USER_NAME";

    public static Bundle createArguments(String userName) {
        Bundle args = new Bundle();
        args.putString(ARG_USER_NAME, userName);

        return args;
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new STBaseResponseHandler() {
            @Override
            public Bundle handleResponseData(Context context, JsonElement responseData) throws HttpRequestException {
                // Parsing errors are not caught here, so they propagate as Gson's own unchecked
                // exceptions. Only the cache write is wrapped in an HttpRequestException, which
                // keeps the original cause.
                UserDrillDefinition[] userDrillDefArray = GsonHolder.getGSONInstance()
                        .fromJson(responseData, UserDrillDefinition[].class);

                try {
                    Cache.saveList(context, userDrillDefArray);
                } catch (Exception e) {
                    throw new HttpRequestException("Failed saving drill definitions", e);
                }

                // A null return means callers get the definitions from the cache, not from the
                // response.
                return null;
            }
        };
    }

    @Override
    protected String getEndpoint(Context context) {
        return context.getString(R.string.request_user_drill_def_details_options,
                Uri.encode(getArguments().getString(ARG_USER_NAME)));
    }
}
