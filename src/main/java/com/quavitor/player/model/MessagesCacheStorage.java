/*
 * Provides two MessagesCache views, history messages and all messages, over one shared storage
 * object. The storage's synchronized get, put and delete methods all lock that one instance, so
 * content resolver access from both views cannot interleave. Both views query the same raw-query
 * URI and delete from the same message table; the local message type argument tells them apart.
 * Each date lookup opens a cursor through get, reads one date and closes the cursor.
 */
package com.quavitor.player.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.JsonArray;
import com.quavitor.player.db.CacheEntity;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.ContentProviderCacheException;
import com.quavitor.player.obj.HomeCourtActivityMessage;
import com.quavitor.player.obj.HomeCourtHistoryMessage;

class MessagesCacheStorage {
    final HistoryMessages historyMessages;
    final AllQuavitorMessages allQuavitorMessages;

    MessagesCacheStorage(final UserModel userModel) {
        allQuavitorMessages = new AllQuavitorMessages(userModel, this);
        historyMessages = new HistoryMessages(userModel, this);
    }

    /**
     * The caller object is used only to name its class in the description passed to
     * CursorHelper.ensureCursor; the raw cursor is returned wrapped in HomeCourtMessagesCursor.
     */
    private synchronized Cursor get(final Object o, final Context context, final Uri selectUri,
                                    final String[] whereArguments) throws STModelException {
        final Cursor cursor = context.getContentResolver().query(selectUri, null, null, whereArguments, null);
        CursorHelper.ensureCursor(cursor, "messages for " + o.getClass().getName());
        return new HomeCourtMessagesCursor(cursor);
    }

    private synchronized void put(final Context context, final JsonArray jsonArray,
                                  final Class<? extends CacheEntity[]> type) throws ContentProviderCacheException {
        // The unchecked cast lets the caller's concrete array class satisfy persistList's type
        // parameter; the JSON is parsed into that entity array and saved through the cache.
        Model2x.persistList(context, jsonArray, (Class<CacheEntity[]>) type);
    }

    private synchronized void delete(final Context context, final Uri deleteUri, final String where,
                                     final String[] whereArguments) {
        context.getContentResolver().delete(deleteUri, where, whereArguments);
    }

    static class HistoryMessages implements MessagesCache {
        private final UserModel userModel;
        private final MessagesCacheStorage cacheStorage;

        HistoryMessages(final UserModel userModel, final MessagesCacheStorage cacheStorage) {
            this.userModel = userModel;
            this.cacheStorage = cacheStorage;
        }

        @Override
        public Cursor get(final Context context) throws STModelException {
            // Uses the same raw-query URI as AllQuavitorMessages; the two differ only by the
            // local message type argument, 4 here and 1 there, together with the user ID.
            return cacheStorage.get(this, context, AllQuavitorMessages.SELECT_URI, new String[] {
                    Long.toString(userModel.getUserID(context)), Integer.toString(4)});
        }

        @Override
        public void cleanUp(final Context context) {
            // Deletes every row of local message type 4; unlike get, the selection has no user ID
            // argument.
            cacheStorage.delete(context, AllQuavitorMessages.DELETE_URI, AllQuavitorMessages.DELETE_SELECTION,
                    new String[] {Integer.toString(4)});
        }

        @Override
        public void put(final Context context, final JsonArray jsonArray) throws STModelException, ContentProviderCacheException {
            cacheStorage.put(context, jsonArray, HomeCourtHistoryMessage[].class);
        }

        @Override
        public long getRecentMessageDate(final Context context) throws STModelException {
            // Reuses the static helpers of AllQuavitorMessages, which close the cursor obtained
            // from get.
            return AllQuavitorMessages.getRecentMessageDate(get(context));
        }

        @Override
        public long getEldestMessageDate(final Context context) throws STModelException {
            return AllQuavitorMessages.getEldestMessageDate(get(context));
        }
    }

    static class AllQuavitorMessages implements MessagesCache {
        private final UserModel userModel;
        private final MessagesCacheStorage cacheStorage;
        private static final Uri SELECT_URI = QuaviTorContract.contentUri(QuaviTorContract
                .HomecourtMessagesExtRawQuery.class);
        private static final String DELETE_SELECTION = "LOCAL_MESSAGE_TYPE = ? ";
        /**
         * The delete target is the message table itself, obtained through contentUriNoNotify,
         * while reads go through the raw-query URI above.
         */
        private static final Uri DELETE_URI = QuaviTorContract.contentUriNoNotify(QuaviTorContract
                .HomeCourtMessageTable.class);

        AllQuavitorMessages(final UserModel userModel, final MessagesCacheStorage cacheStorage) {
            this.userModel = userModel;
            this.cacheStorage = cacheStorage;
        }

        @Override
        public Cursor get(final Context context) throws STModelException {
            return cacheStorage.get(this, context, SELECT_URI, new String[] {
                    Long.toString(userModel.getUserID(context)), Integer.toString(1)});
        }

        @Override
        public void cleanUp(final Context context) {
            cacheStorage.delete(context, DELETE_URI, DELETE_SELECTION, new String[] {
                    Integer.toString(1)});
        }

        @Override
        public void put(final Context context, final JsonArray jsonArray) throws STModelException, ContentProviderCacheException {
            // Stored as HomeCourtActivityMessage entities, while HistoryMessages stores
            // HomeCourtHistoryMessage entities.
            cacheStorage.put(context, jsonArray, HomeCourtActivityMessage[].class);
        }

        @Override
        public long getRecentMessageDate(final Context context) throws STModelException {
            return getRecentMessageDate(get(context));
        }

        @Override
        public long getEldestMessageDate(final Context context) throws STModelException {
            return getEldestMessageDate(get(context));
        }

        /**
         * Reads the date at the cursor's current position without moving it; the finally block
         * closes the cursor even if getDate throws.
         */
        private static long getRecentMessageDate(final Cursor cursor) {
            try {
                return new HomeCourtMessagesCursor(cursor).getDate();
            } finally {
                cursor.close();
            }
        }

        private static long getEldestMessageDate(final Cursor cursor) {
            try {
                // Moves to the final row before reading, so the two helpers report the first and
                // last rows in the query's order.
                cursor.moveToLast();
                return new HomeCourtMessagesCursor(cursor).getDate();
            } finally {
                cursor.close();
            }
        }
    }
}
