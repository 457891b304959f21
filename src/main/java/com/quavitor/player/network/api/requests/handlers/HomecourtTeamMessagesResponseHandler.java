/*
 * Parses one page of team messages from the "teamMessage" array, stores them with Cache.saveList,
 * and returns under RESULT_HAS_MORE whether the offset plus this page's count is still below the
 * reported total. A save failure is rethrown as HttpRequestException before any bundle is built.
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
import com.quavitor.player.obj.HomeCourtMessage;
import com.quavitor.player.obj.HomeCourtTeamMessage;

public class HomecourtTeamMessagesResponseHandler extends STBaseResponseHandler {

    public static final String RESULT_HAS_MORE = "RESULT_HAS_MORE";

    public HomecourtTeamMessagesResponseHandler() {

    }

    @Override
    public Bundle handleResponseData(Context context, JsonElement result) throws HttpRequestException {

        final JsonObject jobj = result.getAsJsonObject();
        final int total = jobj.get("total").getAsInt();
        final int offset = jobj.get("offset").getAsInt();

        final HomeCourtMessage[] messages = GsonHolder.getGSONInstance().fromJson(jobj.get("teamMessage"),
                HomeCourtTeamMessage[].class);

        try {
            Cache.saveList(context, messages);
        } catch (Exception e) {
            throw new HttpRequestException("Failed saving home court messages", e);
        }

        final Bundle b = new Bundle(1);
        // Example: an offset of 40 with no messages, or a null list, and a total of 40 gives 40 <
        // 40, which is false, so no further page is signalled.
        b.putBoolean(RESULT_HAS_MORE, offset + (messages == null ? 0 : messages.length) < total);
        return (b);
    }

}
