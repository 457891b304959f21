package com.quavitor.player.utils.loaders;

import android.content.Context;

import androidx.core.os.OperationCanceledException;
import androidx.loader.content.AsyncTaskLoader;

import com.quavitor.player.utils.log.Log;

import java.io.IOException;

/**
 * Runs in two passes. The first loads cached data. Every later pass refreshes the cache and then
 * loads it again, so stale data is still delivered if the refresh fails.
 */
class CachedDataLoader<DataType> extends AsyncTaskLoader<CachedDataLoadResult<DataType>> {
    private static final String TAG = CachedDataLoader.class.getName();
    private final CachedDataOperationSet<DataType> modelOperation;
    /**
     * Written on the main thread and read in loadInBackground, hence volatile. Whether it is
     * non-null decides whether the next pass refreshes.
     */
    private volatile CachedDataLoadResult<DataType> lastLoadResult;

    CachedDataLoader(Context context, CachedDataOperationSet<DataType> modelOperation){
        this(context, modelOperation, false);
    }

    CachedDataLoader(
            Context context,
            CachedDataOperationSet<DataType> modelOperation,
            boolean skipCachedDataLoad){
        super(context);
        this.modelOperation = modelOperation;
        // A placeholder failure with no data makes the first pass a refresh. Because a previous
        // result already exists, deliverResult will not trigger a further pass.
        if(skipCachedDataLoad){
            Log.d(TAG, "Going start skip load for cached data(first iteration) and start with data refresh");
            CachedDataLoadResult.Builder<DataType> builder =
                    new CachedDataLoadResult.Builder<>();
            builder.setDataLoadException(new Exception(
                    "Skipping cached data load by client code request"));
            lastLoadResult = builder.build();
        }
    }

    @Override
    public CachedDataLoadResult<DataType> loadInBackground(){
        Log.d(TAG, "Performing load in background thread for: "+modelOperation);
        synchronized (this) {
            if (isLoadInBackgroundCanceled()) {
                throw new OperationCanceledException();
            }
        }
        CachedDataLoadResult.Builder<DataType> builder = new CachedDataLoadResult.Builder<>();
        if(lastLoadResult != null){
            Log.d(TAG, "Second iteration, refreshing cache for: "+modelOperation);
            try {
                modelOperation.refreshCache(getContext());
                builder.setDataRefreshed();
                Log.d(TAG, "Cached data refresh complete for: "+modelOperation);
            } catch (ModelOperationException e) {
                Log.d(TAG, "Got exception while refreshing data in background for: "+modelOperation, e);
                // The cause is never null, since ModelOperationException requires one, so the
                // builder's null check holds.
                builder.setDataRefreshException(e.getCause());
            }
        }else{
            Log.d(TAG, "First iteration, will load cached data for: "+modelOperation);
        }
        try {
            // Runs even after a failed refresh, so the old cached data can still reach the UI.
            DataType result = modelOperation.loadCachedData(getContext());
            Log.d(TAG, "Loaded cashed data: " + result+" for: "+modelOperation);
            return builder.setResult(result).build();
        } catch (ModelOperationException e) {
            Log.d(TAG, "Got exception while loading data in background for: "+modelOperation, e);
            return builder.setDataLoadException(e.getCause()).build();
        }
    }

    @Override
    public void deliverResult(CachedDataLoadResult<DataType> loadResult) {
        if (loadResult == null) {
            throw new NullPointerException("Don't expect null result");
        }
        if (isReset()) {
            // the loader has been reset; ignore the result and invalidate the data.
            // This can happen when the Loader is reset while an asynchronous query
            // is working in the background. That is, when the background thread
            // finishes its work and attempts to deliver the results to the client,
            // it will see here that the Loader has been reset and discard
            // any resources associated with the new result object.
            cleanUp(loadResult);
            return;
        }
        CachedDataLoadResult<DataType> oldResult = this.lastLoadResult;
        this.lastLoadResult = loadResult;
        // Only the first delivered result marks content changed. AsyncTaskLoader then force-loads
        // again if started, which starts the refreshing pass.
        if (oldResult == null) {
            onContentChanged();
        }
        if (isStarted()) {
            // If the Loader is in a started state, deliver the results to the
            // client. The superclass method does this for us.
            Log.d(TAG, "Delivering result to UI: "+loadResult+" for: "+modelOperation);
            super.deliverResult(loadResult);
        }
        // The old result is closed only if its data object differs. Otherwise data still held by
        // the new result would be closed.
        if (oldResult != null && (oldResult.result != loadResult.result)) {
            cleanUp(oldResult);
        }
    }

    @Override
    protected void onStartLoading() {
        Log.d(TAG, "Loader started for: "+modelOperation);
        if (lastLoadResult != null) {
            // Redelivers the last data in a fresh result without error or refresh flags. This is
            // skipped when content changed, because a newer pass is due.
            if(lastLoadResult.result != null && !takeContentChanged()){
                CachedDataLoadResult.Builder<DataType> builder = new CachedDataLoadResult.Builder<>();
                builder.setResult(this.lastLoadResult.result);
                super.deliverResult(builder.build());
            }
        }
        // starting first iteration of background load
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        Log.d(TAG, "Loader stopped for: "+modelOperation);
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override
    public void onCanceled(CachedDataLoadResult<DataType> loadResult) {
        cleanUp(loadResult);
    }

    private void cleanUp(CachedDataLoadResult<DataType> lastResult){
        if (lastResult != null) {
            Log.d(TAG, "Closing loadResult: "+lastResult);
            try {
                lastResult.close();
            } catch (IOException e) {
                // Close failures surface as unchecked exceptions.
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    protected void onReset() {
        Log.d(TAG, "Resetting loader for: "+modelOperation);
        // Ensure the loader is stopped
        super.onReset();
        onStopLoading();
        // At this point we can release the resources associated with 'lastLoadResult'
        // if needed.
        cleanUp(this.lastLoadResult);
        // Cleared so the next start begins again with a plain cached load.
        this.lastLoadResult = null;
    }
}
