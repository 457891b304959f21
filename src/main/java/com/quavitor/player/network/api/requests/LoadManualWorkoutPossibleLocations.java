/*
 * Fetches the locations offered for manual workouts with a GET request, turns each element of the
 * returned JSON array into a LocationType, and stores the whole array with Cache.saveList. The
 * response handler returns null, so callers read the result from the cache rather than from a
 * bundle.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quavitor.player.R;
import com.quavitor.player.db.Cache;
import com.quavitor.player.network.api.STBaseResponseHandler;
import com.quavitor.player.network.api.STGetRequest;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.core.exceptions.HttpRequestException;
import com.quavitor.player.obj.LocationType;

public class LoadManualWorkoutPossibleLocations extends STGetRequest {

    @Override
    protected String getEndpoint(Context context) {
        return context.getString(R.string.request_locations_for_manual_workouts);
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new STBaseResponseHandler() {

            @Override
            public Bundle handleResponseData(Context context, JsonElement responseData) throws HttpRequestException {
                // The response body must be a JSON array; getAsJsonArray throws if the server
                // sends an object or a primitive.
                JsonArray jsonArray = responseData.getAsJsonArray();
                LocationType[] locationTypes = parseLocationsDictionary(jsonArray);
                try {
                    Cache.saveList(context, locationTypes);
                } catch (Exception e) {
                    // Cache errors are wrapped so that the handler throws only the
                    // HttpRequestException its signature declares.
                    throw new HttpRequestException("Failed saving location type", e);
                }
                return null;
            }
        };
    }

    /**
     * Each element needs key, title and location fields; if one is missing, get returns null and
     * the accessor call throws. The array is sized from jsonArray.size(), so index fills every
     * slot: for example, three elements fill result[0] to result[2].
     */
    public LocationType[] parseLocationsDictionary(JsonArray jsonArray) {
        LocationType[] result = new LocationType[jsonArray.size()];
        int index = 0;
        for (JsonElement arrayElement : jsonArray) {
            JsonObject locationObject = arrayElement.getAsJsonObject();

            LocationType locationType = new LocationType();

            locationType.setKey(locationObject.get("key").getAsString());
            locationType.setValue(locationObject.get("title").getAsString());
            locationType.setLocation(locationObject.get("location").getAsInt());

            result[index] = locationType;

            index++;
        }
        return result;
    }
}
