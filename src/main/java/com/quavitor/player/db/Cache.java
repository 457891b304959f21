/*
 * Saves cache entities through the content resolver. Each entity appends its own operations to one
 * shared list, which is sent to the "com.quavitor.player" authority in a single applyBatch call.
 * The single-entity save can return the Uri produced by the operation that the entity returns. The
 * 2x variants wrap RemoteException and OperationApplicationException in
 * ContentProviderCacheException.
 */
package com.quavitor.player.db;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;

import com.quavitor.player.network.ContentProviderCacheException;

import java.util.ArrayList;

/**
 * Helpers for saving cache entities through the content provider in one batch
 */
public class Cache {
    /**
     * All entity operations are applied as one batch under authority "com.quavitor.player". An
     * empty array sends an empty batch.
     */
    public static void saveList(Context context, CacheEntity[] entities) throws RemoteException, OperationApplicationException {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // A null array or a null entry throws NullPointerException. Entities add their operations
        // to the list in array order.
        for (CacheEntity entity : entities) {
            entity.saveToCache(context,operations);
        }
        context.getContentResolver().applyBatch("com.quavitor.player", operations);
    }


    public static Uri saveToCache(Context context, CacheEntity entity) throws RemoteException, OperationApplicationException {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        final ContentProviderOperation toReturn = entity.saveToCache(context, operations);
        // Results line up with operations by index. For example, if the entity adds three
        // operations and returns the second, indexOf gives 1 and results[1].uri is returned.
        final ContentProviderResult[] results = context.getContentResolver().applyBatch("com.quavitor.player", operations);
        // Returns null when the entity returns null, or returns an operation it did not add to the
        // list.
        if (toReturn != null && operations.contains(toReturn)) {
            return results[operations.indexOf(toReturn)].uri;
        }
        return null;
    }

    public static void saveToCache2x(Context context, CacheEntity entity) throws ContentProviderCacheException {
        // Both checked exceptions leave as ContentProviderCacheException with the original as its
        // cause, and the Uri is discarded.
        try {
            saveToCache(context, entity);
        } catch (RemoteException | OperationApplicationException e) {
            throw new ContentProviderCacheException(e);
        }
    }

    public static void saveList2x(Context context, CacheEntity[] entities) throws ContentProviderCacheException {
        try {
            saveList(context, entities);
        } catch (RemoteException | OperationApplicationException e) {
            throw new ContentProviderCacheException(e);
        }
    }
}
