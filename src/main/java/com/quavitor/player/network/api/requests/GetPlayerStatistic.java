/*
 * Fetches a player's statistics for one period and returns the parsed PlayerStatistic in the
 * result Bundle rather than caching it. createArguments stores the period type as an int index
 * into StatPeriodType and the date as epoch milliseconds. getEndpoint turns those back into an
 * enum value and a yyyy-MM-dd string, then picks one of five string resources by period. The
 * handler parses with the Gson instance from getUtcGson.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.quavitor.player.R;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.api.STBaseResponseHandler;
import com.quavitor.player.network.api.STGetRequest;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.obj.PlayerStatistic;
import com.quavitor.player.ui.statistics.StatPeriodType;
import com.quavitor.player.utils.FormatUtils;

import java.util.Date;

public class GetPlayerStatistic extends STGetRequest {
    private static final String ARG_USER_NAME = "ARG_USER_NAME";
    private static final String ARG_PERIOD_TYPE = "ARG_PERIOD_TYPE";
    private static final String ARG_PERIOD_DATE = "ARG_PERIOD_DATE";

    public static final String RESULT_PLAYER_STATISTIC = "RESULT_PLAYER_STATISTIC";

    /**
     * The period type must be a StatPeriodType ordinal, because getEndpoint indexes values() with
     * it; a number outside that range throws ArrayIndexOutOfBoundsException. The date must not be
     * null, since getTime() is called on it here.
     */
    public static Bundle createArguments(String userName, int statPeriodType, Date date) {
        Bundle args = new Bundle();
        args.putString(ARG_USER_NAME, userName);
        args.putInt(ARG_PERIOD_TYPE, statPeriodType);
        args.putLong(ARG_PERIOD_DATE, date.getTime());

        return args;
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new STBaseResponseHandler() {
            @Override
            public Bundle handleResponseData(Context context, JsonElement responseData) {
                PlayerStatistic playerStatistic = GsonHolder.getUtcGson().fromJson(responseData, PlayerStatistic.class);

                Bundle result = new Bundle();
                // Callers take the object out of the returned Bundle with the
                // RESULT_PLAYER_STATISTIC key.
                result.putParcelable(RESULT_PLAYER_STATISTIC, playerStatistic);

                return result;
            }
        };
    }

    @Override
    protected String getEndpoint(Context context) {
        StatPeriodType statPeriodType = StatPeriodType.values()[getArguments().getInt(ARG_PERIOD_TYPE)];
        // The date is rebuilt from milliseconds and formatted even for CAREER, whose endpoint does
        // not use it.
        String statDate = FormatUtils.formatDate(new Date(getArguments().getLong(ARG_PERIOD_DATE)), "yyyy-MM-dd");

        String requestEndpoint = "";
        switch (statPeriodType) {
            case DAY:
                requestEndpoint =  context.getString(R.string.request_player_statistic_day,
                        Uri.encode(getArguments().getString(ARG_USER_NAME)), statDate);
                break;

            case WEEK:
                requestEndpoint =  context.getString(R.string.request_player_statistic_week,
                        Uri.encode(getArguments().getString(ARG_USER_NAME)), statDate);
                break;

            case MONTH:
                requestEndpoint =  context.getString(R.string.request_player_statistic_month,
                        Uri.encode(getArguments().getString(ARG_USER_NAME)), statDate);
                break;

            case YEAR:
                requestEndpoint =  context.getString(R.string.request_player_statistic_year,
                        Uri.encode(getArguments().getString(ARG_USER_NAME)), statDate);
                break;

            // Career statistics cover no single period, so only the encoded user name is passed
            // and the date is left out.
            case CAREER:
                requestEndpoint =  context.getString(R.string.request_player_statistic_career,
                        Uri.encode(getArguments().getString(ARG_USER_NAME)));
                break;
        }

        return requestEndpoint;
    }
}
