/*
 * Requests one page of a camp leaderboard, with optional filters for name, age and entry type.
 * createArguments stores all six values. getEndpoint builds the path and adds each filter that is
 * present. The handler parses the reply into a LeaderBoardResponse, which callers get through
 * getLeaderboardResult.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.quavitor.player.R;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.api.STBaseResponseHandler;
import com.quavitor.player.network.api.STGetRequest;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.core.exceptions.HttpRequestException;
import com.quavitor.player.obj.LeaderBoardResponse;

import okhttp3.HttpUrl;

public class GetLeaderboardRequest extends STGetRequest {

    private static String ARG_CAMP_ID = "ARG_CAMP_ID";
    private static String ARG_LIMIT = "ARG_LIMIT";
    private static String ARG_OFFSET = "ARG_OFFSET";
    private static String ARG_AGE_PARAM = "ARG_AGE_PARAM";
    private static String ARG_TYPE_PARAM = "ARG_TYPE_PARAM";
    private static String ARG_NAME_FILTER = "ARG_NAME_FILTER";
    private static String RESULT_LEADERBOARD = "RESULT_LEADERBOARD";

    /**
     * The result key is private, so this accessor is the only way to read the parsed leaderboard.
     */
    public static LeaderBoardResponse getLeaderboardResult(Bundle result){
        return result.getParcelable(RESULT_LEADERBOARD);
    }

    /**
     * Any filter may be null or empty. getEndpoint then leaves that query parameter out.
     */
    public static Bundle createArguments(long campId, int limit, int offset, String nameFilter,
                                         String ageParam, String typeParam){
        Bundle args = new Bundle();
        args.putLong(ARG_CAMP_ID, campId);
        args.putInt(ARG_LIMIT, limit);
        args.putInt(ARG_OFFSET, offset);
        args.putString(ARG_NAME_FILTER, nameFilter);
        args.putString(ARG_AGE_PARAM, ageParam);
        args.putString(ARG_TYPE_PARAM, typeParam);
        return args;
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new STBaseResponseHandler() {
            @Override
            public Bundle handleResponseData(Context context, JsonElement data) throws HttpRequestException {
                Bundle result = new Bundle();
                LeaderBoardResponse response = GsonHolder.getGSONInstance()
                        .fromJson(data, LeaderBoardResponse.class);
                result.putParcelable(RESULT_LEADERBOARD, response);
                return result;
            }
        };
    }

    /**
     * HttpUrl.parse returns null if WEB_SERVICE_PATH plus the formatted path is not a valid http
     * or https URL. In that case newBuilder throws a NullPointerException.
     */
    @Override
    protected String getEndpoint(Context context) {
        // The full URL is only built so HttpUrl encodes the query; the domain is stripped again below
        HttpUrl.Builder urlBuilder = HttpUrl.parse(com.quavitor.player.BuildConfig.WEB_SERVICE_PATH +
                context.getString(
                        R.string.request_get_leaderboard,
                        getArguments().getLong(ARG_CAMP_ID), getArguments().getInt(ARG_LIMIT),
                        getArguments().getInt(ARG_OFFSET))).newBuilder();

        String nameFilter = getArguments().getString(ARG_NAME_FILTER);
        // TextUtils.isEmpty treats null and "" alike, so only filters that have text are sent.
        if (!TextUtils.isEmpty(nameFilter)){
            // addQueryParameter percent-encodes the value, so the name Ann Lee is sent as
            // name=Ann%20Lee.
            urlBuilder.addQueryParameter("name", nameFilter);
        }

        String ageFilter = getArguments().getString(ARG_AGE_PARAM);
        if (!TextUtils.isEmpty(ageFilter)){
            urlBuilder.addQueryParameter("age", ageFilter);
        }

        String typeFilter = getArguments().getString(ARG_TYPE_PARAM);
        if (!TextUtils.isEmpty(typeFilter)){
            // For example, with age "" and type pro, the query gets entryType=pro and no age
            // parameter.
            urlBuilder.addQueryParameter("entryType", typeFilter);
        }

        String finalUrl = urlBuilder.build().toString();
        // The prefix is removed only if HttpUrl's canonical text starts with exactly the same
        // WEB_SERVICE_PATH string. Otherwise the full URL is returned.
        finalUrl = finalUrl.replace(com.quavitor.player.BuildConfig.WEB_SERVICE_PATH, "");

        return finalUrl;
    }
}
