/*
 * Downloads the player position dictionary with a GET request, turns each key/value pair of the
 * returned JSON object into a PositionType, and saves the array with Cache.saveList. The handler
 * returns null, so the cached list is the only output.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quavitor.player.R;
import com.quavitor.player.db.Cache;
import com.quavitor.player.network.api.STBaseResponseHandler;
import com.quavitor.player.network.api.STGetRequest;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.core.exceptions.HttpRequestException;
import com.quavitor.player.obj.PositionType;

import java.util.Map;

public class LoadPositionTypesRequest extends STGetRequest {

	@Override
	protected String getEndpoint(Context context) {
		return context.getString(R.string.request_get_player_positions);
	}

	@Override
	protected STResponseHandler createSTResponseHandler(Context context) {
		return new STBaseResponseHandler() {
			@Override
			public Bundle handleResponseData(Context context, JsonElement responseData)
					throws HttpRequestException {
				JsonObject jsonObject = responseData.getAsJsonObject();
				PositionType[] positionTypes = parsePositionsDictionary(jsonObject);
				try {
					Cache.saveList(context, positionTypes);

				} catch (Exception e) {
					throw new HttpRequestException("Failed saving postion type", e);
				}

				return null;
			}
		};
	}


	/**
	 * Static, so a dictionary can be parsed without a request instance. Each value must be a JSON
	 * primitive, because getAsString throws on a nested object or array. Order follows the
	 * JsonObject's entry order: for example, {"a":"b"} yields one type with key a and value b.
	 */
	public static PositionType[] parsePositionsDictionary(JsonObject jsonObject) {
		PositionType[] result = new PositionType[jsonObject.entrySet().size()];

		int index = 0;
		for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
			PositionType type = new PositionType();

			type.setKey(entry.getKey());
			type.setValue(entry.getValue().getAsString());

			result[index] = type;

			index++;
		}

		return result;
	}
}
