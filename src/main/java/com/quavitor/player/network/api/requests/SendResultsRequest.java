/*
 * Submits a workout's results to a set of teams with a PUT request. The workout id goes into the
 * endpoint, and the team ids become a teamIdList JSON array in the body. The server answers with a
 * bare boolean, and a false reply becomes an HttpRequestException with a localized message.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.quavitor.player.R;
import com.quavitor.player.network.api.STBaseResponseHandler;
import com.quavitor.player.network.api.STJsonEntity;
import com.quavitor.player.network.api.STPutRequest;
import com.quavitor.player.network.api.STRequestEntity;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.core.exceptions.HttpRequestException;

public class SendResultsRequest extends STPutRequest {

	//INPUT
	private static final String ARG_WORKOUT_ID = "ARG_WORKOUT_ID";
	private static final String ARG_TEAM_IDS = "ARG_TEAM_IDS";

	public static Bundle createArguments(String workoutId, long[] teamIds) {

		Bundle result = new Bundle(2);
		result.putString(ARG_WORKOUT_ID, workoutId);
		result.putLongArray(ARG_TEAM_IDS, teamIds);

		return result;
	}


	@Override
	public STRequestEntity createSTRequestEntity(Context context) {
		return new STJsonEntity() {
			@Override
			public JsonElement getJSONBody(Context context) {

				// The array must be present. An empty array sends an empty teamIdList, and {1, 2}
				// becomes {"teamIdList":[1,2]}.
				long[] teamIds = getArguments().getLongArray(ARG_TEAM_IDS);

				JsonObject result = new JsonObject();
				JsonArray teamIdsJsonArray = new JsonArray();
				for (long teamId : teamIds) {
					teamIdsJsonArray.add(new JsonPrimitive(teamId));
				}
				result.add("teamIdList", teamIdsJsonArray);

				return result;
			}
		};
	}

	@Override
	protected STResponseHandler createSTResponseHandler(Context context) {
		return new STBaseResponseHandler() {
			@Override
			public Bundle handleResponseData(Context context, JsonElement responseData)
					throws HttpRequestException {

				// getAsBoolean needs a primitive. A string primitive is parsed, so only a value
				// that reads as true lets the request succeed.
				boolean result = responseData.getAsBoolean();

				if (!result) {
					throw new HttpRequestException(context.getString(R.string.error_sending_workout_results));
				}

				return null;
			}
		};
	}

	@Override
	protected String getEndpoint(Context context) {
		return context.getString(
				R.string.request_send_results,
				getArguments().getString(ARG_WORKOUT_ID)
		);
	}
}
