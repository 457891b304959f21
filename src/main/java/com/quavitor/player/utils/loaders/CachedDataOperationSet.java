/*
 * Two-step data source: loadCachedData reads stored data and refreshCache updates that store, with
 * failures wrapped in ModelOperationException.
 */
package com.quavitor.player.utils.loaders;

import android.content.Context;

public interface CachedDataOperationSet<DataType> {
    DataType loadCachedData(Context context) throws ModelOperationException;
    void refreshCache(Context context) throws ModelOperationException;
}
