/*
 * Bridges a CachedDataOperationSet to LoaderManager: onCreateLoader builds a CachedDataLoader, and
 * onLoadFinished turns each delivered CachedDataLoadResult into the abstract success, failure and
 * refresh-failure callbacks. When skipCachedDataLoad is set, the loader begins with a synthetic
 * failed result, so its first background pass refreshes the cache before loading.
 */
package com.quavitor.player.utils.loaders;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

public abstract class CachedDataLoadCallback<ResultType>
    implements LoaderManager.LoaderCallbacks<CachedDataLoadResult<ResultType>>,
    CachedDataOperationSetCallBack<ResultType>{
    private final CachedDataOperationSet<ResultType> operation;
    private final Context context;
    private final boolean skipCachedDataLoad;

    public CachedDataLoadCallback(Context context, CachedDataOperationSet<ResultType> operation){
        this(context, operation, false);
    }

    public CachedDataLoadCallback(
            Context context,
            CachedDataOperationSet<ResultType> operation,
            boolean skipCachedDataLoad
    ){
        this.operation = operation;
        this.context = context;
        this.skipCachedDataLoad = skipCachedDataLoad;
    }

    @Override
    public Loader<CachedDataLoadResult<ResultType>> onCreateLoader(int id, Bundle args) {
        return new CachedDataLoader<>(context, operation, skipCachedDataLoad);
    }

    @Override
    public void onLoadFinished(
            Loader<CachedDataLoadResult<ResultType>> loader,
            CachedDataLoadResult<ResultType> result) {
        // A cached-data success is reported even when the refresh failed, and onDataRefreshFailed
        // follows it. When the cache read fails before any refresh, nothing is reported; the
        // loader then runs a refresh pass and delivers again. Only that second result reaches
        // onOperationFailed, which prefers the refresh error over the load error.
        if(result.cachedDataLoadException == null){
            onOperationSuccess(result.result);
            if(result.refreshDataException != null){
                onDataRefreshFailed(result.refreshDataException);
            }
        }else if(result.performedDataRefresh){
            onOperationFailed(
                    result.refreshDataException!= null?
                    result.refreshDataException :
                    result.cachedDataLoadException);
        }
    }

    @Override
    public void onLoaderReset(Loader<CachedDataLoadResult<ResultType>> loader) {
        // do nothing
    }


    @Override
    public abstract void onOperationSuccess(ResultType result);

    @Override
    public abstract void onOperationFailed(Throwable t);

    @Override
    public abstract void onDataRefreshFailed(Throwable t);
}
