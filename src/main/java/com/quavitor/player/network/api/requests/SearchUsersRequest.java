/*
 * Searches users one page at a time with a GET request whose URL carries the encoded search text,
 * a limit and an offset. The handler reads the total match count and the page of UserInfoShort
 * records from the response object. It returns both in one bundle under the public RESPONSE_ keys,
 * so callers get the total count alongside the current page.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.quavitor.player.R;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.api.STBaseResponseHandler;
import com.quavitor.player.network.api.STGetRequest;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.obj.UserInfoShort;

import java.lang.reflect.Type;

public class SearchUsersRequest extends STGetRequest {

    //INPUT
    private static String ARG_SEARCH_STRING = "ARG_SEARCH_STRING";
    private static String ARG_LIMIT = "ARG_LIMIT";
    private static String ARG_OFFSET = "ARG_OFFSET";

    //OUTPUT
    public static String RESPONSE_ARG_USERS = "RESPONSE_ARG_USERS";
    public static String RESPONSE_TOTAL = "RESPONSE_TOTAL";

    /**
     * All three values are used only as substitutions in the URL template built in getEndpoint;
     * the search text is URI-encoded there first.
     */
    public static Bundle createArguments(String filter, int limit, int offset) {

        Bundle result = new Bundle();

        result.putString(ARG_SEARCH_STRING, filter);
        result.putInt(ARG_LIMIT, limit);
        result.putInt(ARG_OFFSET, offset);

        return result;
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new STBaseResponseHandler() {
            @Override
            public Bundle handleResponseData(Context context, JsonElement responseData) {

                Bundle bundle = new Bundle();

                // The response must be an object with a numeric total field; if total is missing,
                // get returns null and getAsInt throws.
                int total = responseData.getAsJsonObject().get("total").getAsInt();
                bundle.putInt(RESPONSE_TOTAL, total);

                Type arrayUserLongListType = new TypeToken<UserInfoShort[]>() {
                }.getType();
                UserInfoShort[] userInfoShorts = GsonHolder.getGSONInstance().fromJson(
                        responseData.getAsJsonObject().get("userInfoShort"),
                        arrayUserLongListType
                );
                // Gson yields null when userInfoShort is absent or JSON null. An empty array is
                // stored in that case, so callers never receive a null array.
                if (userInfoShorts == null) {
                    userInfoShorts = new UserInfoShort[0];
                }
                bundle.putParcelableArray(RESPONSE_ARG_USERS, userInfoShorts);

                return bundle;
            }
        };
    }

    @Override
    protected String getEndpoint(Context context) {
        Bundle arguments = getArguments();
        return context.getString(
                R.string.request_search_users,
                Uri.encode(arguments.getString(ARG_SEARCH_STRING)),
                arguments.getInt(ARG_LIMIT),
                arguments.getInt(ARG_OFFSET)
        );
    }
}
