/*
 * Runs a CachedDataOperationSet refresh-first through LoaderManager: the CachedDataLoader is
 * created with skipCachedDataLoad set to true, so its first background pass refreshes the cache
 * and then loads it. onLoadFinished reports completion only when data loaded and the refresh
 * succeeded. Otherwise onDataRefreshFailed receives whatever data did load, possibly null,
 * together with the refresh error or, if there is none, the load error.
 */
package com.quavitor.player.utils.loaders;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

public abstract class OneShotDataRefreshCallBack<ResultType>
    implements LoaderManager.LoaderCallbacks<CachedDataLoadResult<ResultType>>{
    private final CachedDataOperationSet<ResultType> operation;
    private final Fragment fragment;

    public OneShotDataRefreshCallBack(
            Fragment fragment,
            CachedDataOperationSet<ResultType> operation){
        this.operation = operation;
        this.fragment = fragment;
    }

    @Override
    public Loader<CachedDataLoadResult<ResultType>> onCreateLoader(int id, Bundle args) {
        return new CachedDataLoader<>(fragment.getContext(), operation, true);
    }

    @Override
    public void onLoadFinished(
            Loader<CachedDataLoadResult<ResultType>> loader,
            CachedDataLoadResult<ResultType> result) {
        if(result.result != null && result.refreshDataException == null){
            onDataRefreshComplete(result.result);
        }else{
            // The error passed here is never null. Reaching this branch means either the refresh
            // threw or no data loaded, and the builder pairs a missing result with a load error.
            onDataRefreshFailed(
                    result.result,
                    result.refreshDataException != null?
                            result.refreshDataException : result.cachedDataLoadException);
        }

    }

    @Override
    public void onLoaderReset(Loader<CachedDataLoadResult<ResultType>> loader) {
        // do nothing
    }


    public abstract void onDataRefreshComplete(ResultType result);

    public abstract void onDataRefreshFailed(ResultType alreadyLoaded, Throwable e);

}
