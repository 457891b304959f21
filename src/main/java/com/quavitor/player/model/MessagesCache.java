/*
 * Contract for a local store of one kind of message: read them as a Cursor, delete them, insert a
 * JSON array of them, and report the newest and oldest stored message dates.
 */
package com.quavitor.player.model;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.JsonArray;
import com.quavitor.player.network.ContentProviderCacheException;

interface MessagesCache {
    Cursor get(final Context context) throws STModelException;

    void cleanUp(final Context context);

    void put(final Context context, final JsonArray jsonArray) throws STModelException, ContentProviderCacheException;

    long getRecentMessageDate(final Context context) throws STModelException;

    long getEldestMessageDate(final Context context) throws STModelException;
}
