/*
 * Parses one page of home court activity messages, saves them with Cache.saveList, and reports
 * whether more pages remain. The response object carries the page's starting offset, the overall
 * total, and the messages under "userMessage". The has-more flag is true when the offset plus this
 * page's count is still below the total.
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
import com.quavitor.player.obj.HomeCourtActivityMessage;
import com.quavitor.player.obj.HomeCourtMessage;

public class HomecourtActivityMessagesResponseHandler extends STBaseResponseHandler {

    public static final String RESULT_HAS_MORE = "RESULT_HAS_MORE";

    public HomecourtActivityMessagesResponseHandler() {

    }

    @Override
    public Bundle handleResponseData(Context context, JsonElement result) throws HttpRequestException {

        final JsonObject jobj = result.getAsJsonObject();
        final int total = jobj.get("total").getAsInt();
        final int offset = jobj.get("offset").getAsInt();

        final HomeCourtMessage[] messages = GsonHolder.getGSONInstance().fromJson(jobj.get("userMessage"),
                HomeCourtActivityMessage[].class);

        try {
            Cache.saveList(context, messages);
        } catch (Exception e) {
            throw new HttpRequestException("Failed saving home court messages", e);
        }

        final Bundle b = new Bundle(1);
        // Example: an offset of 20, 10 messages and a total of 35 give 30 < 35, so the flag is
        // true; with a total of 30 it is false. A null message list counts as zero.
        b.putBoolean(RESULT_HAS_MORE, offset + (messages == null ? 0 : messages.length) < total);
        return (b);
    }

}
