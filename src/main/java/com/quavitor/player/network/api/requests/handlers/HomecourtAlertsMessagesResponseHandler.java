/*
 * Parses one page of alert messages from the "userAlert" array, drops null entries, saves the rest
 * with Cache.saveList, and returns under RESULT_HAS_MORE whether more pages remain. The has-more
 * test counts only the non-null entries, so a page with gaps counts as shorter than the array the
 * server sent.
 */
package com.quavitor.player.network.api.requests.handlers;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quavitor.player.db.Cache;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.api.STBaseResponseHandler;
import com.quavitor.player.network.core.exceptions.HttpRequestException;
import com.quavitor.player.obj.HomeCourtAlertMessage;
import com.quavitor.player.obj.HomeCourtMessage;

import java.util.ArrayList;
import java.util.List;

public class HomecourtAlertsMessagesResponseHandler extends STBaseResponseHandler {

    public static final String RESULT_HAS_MORE = "RESULT_HAS_MORE";

    public HomecourtAlertsMessagesResponseHandler() {

    }

    @Override
    public Bundle handleResponseData(Context context, JsonElement result) throws HttpRequestException {

        final JsonObject jobj = result.getAsJsonObject();
        final int total = jobj.get("total").getAsInt();
        final int offset = jobj.get("offset").getAsInt();

        final HomeCourtAlertMessage[] parsed = GsonHolder.getGSONInstance().fromJson(jobj.get("userAlert"),
                HomeCourtAlertMessage[].class);
        // A missing or null "userAlert" parses to null. Swapping in an empty array lets the filter
        // loop run unchanged and passes an empty array to the save.
        final HomeCourtAlertMessage[] messages = parsed == null ? new HomeCourtAlertMessage[0] : parsed;

        // Skip null entries before saving
        final List<HomeCourtMessage> nonNullMessages = new ArrayList<>(messages.length);
        for (HomeCourtMessage m : messages) {
            if (m != null) {
                nonNullMessages.add(m);
            }
        }

        try {
            Cache.saveList(context, nonNullMessages.toArray(new HomeCourtMessage[nonNullMessages.size()]));
        } catch (Exception e) {
            throw new HttpRequestException("Failed saving home court messages", e);
        }

        final Bundle b = new Bundle(1);
        // Example: an offset of 0 and 12 parsed entries, 2 of them null, with a total of 12 give 0
        // + 10 < 12, so RESULT_HAS_MORE is true.
        b.putBoolean(RESULT_HAS_MORE, offset + (nonNullMessages == null ? 0 : nonNullMessages.size()) < total);
        return (b);
    }
}
