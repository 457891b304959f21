package com.quavitor.player.db;

import android.content.ContentProviderOperation;
import android.content.Context;

import java.util.ArrayList;

/**
 * Base cachable entity interface
 */
public interface CacheEntity {
    /**
     * Compile sync operation to perform saving to cache using
     * any ContentProviders saving logic
     *
     * @param context    any context, to get ContentResolver
     * @param operations operations collection to add saving operation to
     * @return operation that can be used to retrieve the stored Uri or NULL if not required
     */
    ContentProviderOperation saveToCache(Context context, ArrayList<ContentProviderOperation> operations);
}
