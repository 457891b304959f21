/*
 * Contract for fetching messages from a remote source as JSON arrays in three ways: a page of the
 * most recent ones, the ones newer than a given date, and a page older than a given date. getNew
 * appends its results into an array supplied by the caller, which leaves its boolean return free
 * to report whether the set is complete.
 */
package com.quavitor.player.model;

import android.content.Context;

import com.google.gson.JsonArray;
import com.quavitor.player.network.Backend;
import com.quavitor.player.network.core2.MissingPreviousAuthorizationException;
import com.quavitor.player.network.core2.ServerResponseParseException;
import com.quavitor.player.network.core2.UserNotAuthorizedException;

import java.io.IOException;

interface MessagesSource {
    JsonArray getRecent(final Context context, final int count) throws Backend.ErrorFromServer, ServerResponseParseException,
            UserNotAuthorizedException, MissingPreviousAuthorizationException, IOException;

    // True if all new messages retrieved
    boolean getNew(final Context context, final long date, final JsonArray jsonArray)
            throws Backend.ErrorFromServer, ServerResponseParseException, UserNotAuthorizedException,
            MissingPreviousAuthorizationException, IOException;

    /**
     * MessageCachingLogic passes its page size of 100 as count.
     */
    JsonArray getBefore(final Context context, final long date, final int count) throws Backend.ErrorFromServer, ServerResponseParseException,
            UserNotAuthorizedException, MissingPreviousAuthorizationException, IOException;
}
