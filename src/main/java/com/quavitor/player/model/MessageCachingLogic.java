/*
 * Keeps a local message cache in step with a remote message source. refreshCache asks the source
 * for messages newer than the cache's most recent date and stores them. If the source reports that
 * it could not return all of them, it first clears the cache. If the cache has no data, it stores
 * one page of recent messages instead. cacheMessagesBefore pages backwards by storing messages
 * older than a given date. The three nested ModelOperation classes run these steps for one
 * BackendMessageType, take the source and cache from the Model2x found through Lookup, and wrap
 * every checked exception in ModelOperationException.
 */
package com.quavitor.player.model;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.JsonArray;
import com.quavitor.player.network.Backend;
import com.quavitor.player.network.ContentProviderCacheException;
import com.quavitor.player.network.core2.MissingPreviousAuthorizationException;
import com.quavitor.player.network.core2.ServerResponseParseException;
import com.quavitor.player.network.core2.UserNotAuthorizedException;
import com.quavitor.player.utils.Lookup;
import com.quavitor.player.utils.loaders.ModelOperation;
import com.quavitor.player.utils.loaders.ModelOperationException;

import java.io.IOException;

public class MessageCachingLogic {
    static void refreshCache(final Context context, final MessagesSource source, final MessagesCache cache) throws
            STModelException, Backend.ErrorFromServer, ServerResponseParseException, UserNotAuthorizedException,
            MissingPreviousAuthorizationException, IOException, ContentProviderCacheException {

        JsonArray messages;
        try {
            // getNew fills this array in place rather than returning one, so it must exist before
            // the call.
            messages = new JsonArray();
            // Reading the recent date throws NoCachedDataException when nothing is cached, which
            // skips this branch and goes to the catch below.
            if (!source.getNew(context, cache.getRecentMessageDate(context), messages)) {
                //If not all new messages are downloaded, cached messages are no longer relevant
                cache.cleanUp(context);
            }
        } catch (NoCachedDataException e) {
            // With an empty cache there is no date to compare against, so the first
            // CACHE_PAGE_SIZE (100) recent messages are fetched instead.
            messages = source.getRecent(context, CACHE_PAGE_SIZE);
        }
        // Runs on both paths: either the new messages, stored after any cleanUp so they are not
        // deleted with the old ones, or the first page.
        cache.put(context, messages);
    }

    static void cacheMessagesBefore(final Context context, final long date, final MessagesSource source, final MessagesCache cache)
            throws UserNotAuthorizedException, ServerResponseParseException, MissingPreviousAuthorizationException,
            Backend.ErrorFromServer, IOException, ContentProviderCacheException, STModelException {

        // The date comes from the caller; LoadNextMessages passes the cache's eldest date, so each
        // call appends the next older page of up to 100 messages.
        cache.put(context, source.getBefore(context, date, CACHE_PAGE_SIZE));
    }

    public static class GetCachedMessagesOperation implements ModelOperation<Cursor> {
        /**
         * Resolved in the field initializer, so Model2x must already be registered with Lookup
         * when the operation is constructed.
         */
        private final Model2x model2x = Lookup.getInstance().lookup(Model2x.class);
        private final BackendMessageType messageType;

        public GetCachedMessagesOperation(final BackendMessageType messageType) {
            this.messageType = messageType;
        }

        @Override
        public Cursor perform(final Context context) throws ModelOperationException {
            try {
                return messageType.getCache(model2x).get(context);
            } catch (STModelException e) {
                throw new ModelOperationException(e);
            }
        }
    }

    public static class RefreshCacheOperation implements ModelOperation<Void> {
        private final Model2x model2x = Lookup.getInstance().lookup(Model2x.class);
        private final BackendMessageType messageType;

        public RefreshCacheOperation(final BackendMessageType messageType) {
            this.messageType = messageType;
        }

        @Override
        public Void perform(final Context context) throws ModelOperationException {
            try {
                refreshCache(context, messageType.getSource(model2x), messageType.getCache(model2x));
            } catch (UserNotAuthorizedException | ServerResponseParseException | Backend.ErrorFromServer |
                    IOException | MissingPreviousAuthorizationException | ContentProviderCacheException | STModelException e) {
                throw new ModelOperationException(e);
            }
            return null;
        }
    }

    public static class LoadNextMessages implements ModelOperation<Void> {
        private final Model2x model2x = Lookup.getInstance().lookup(Model2x.class);
        private final BackendMessageType messageType;

        public LoadNextMessages(final BackendMessageType messageType) {
            this.messageType = messageType;
        }

        @Override
        public Void perform(final Context context) throws ModelOperationException {
            try {
                // The eldest cached date is read first and becomes the upper bound for the next
                // page fetched from the source.
                cacheMessagesBefore(context, messageType.getCache(model2x).getEldestMessageDate(context),
                        messageType.getSource(model2x), messageType.getCache(model2x));
            } catch (ContentProviderCacheException | ServerResponseParseException | Backend.ErrorFromServer |
                    IOException | UserNotAuthorizedException | MissingPreviousAuthorizationException | STModelException e) {
                throw new ModelOperationException(e);
            }
            return null;
        }
    }

    /**
     * Number of messages requested per page for both the initial fill and backward paging.
     */
    public static final int CACHE_PAGE_SIZE = 100;
}
