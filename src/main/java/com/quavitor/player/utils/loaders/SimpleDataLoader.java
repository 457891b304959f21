package com.quavitor.player.utils.loaders;

import android.content.Context;

import androidx.core.os.OperationCanceledException;
import androidx.loader.content.AsyncTaskLoader;

import com.quavitor.player.utils.log.Log;

import java.io.Closeable;
import java.io.IOException;

/**
 * AsyncTaskLoader implementing the passed {@link ModelOperation}
 */
class SimpleDataLoader extends AsyncTaskLoader<Object> {

    private static final String TAG = SimpleDataLoader.class.getName();

    private final ModelOperation modelOperation;

    /**
     * specifies whether should always re-execute the load operation
     * whenever the loader is started
     */
    private final boolean updateCachedData;

    //the data which is returned by loadInBackground
    private volatile Object lastLoadResult;


    /**
     * @param context             the context to which this loader is attached
     * @param modelOperation      the operation of Model layer to be wrapped by this Loader
     * @param updateCachedData    whether should always re-execute the load operation
     *                            whenever the loader is started
     */
    SimpleDataLoader(Context context, ModelOperation modelOperation, boolean updateCachedData){
        super(context);
        Log.d(TAG, "Creating loader: " + this + ", for: " + modelOperation);
        this.modelOperation = modelOperation;
        this.updateCachedData = updateCachedData;
    }

    @Override
    protected void onStartLoading() {
        Log.d(TAG, "Loader started for: " + modelOperation);

        // A Throwable result is a failed load, so it is neither redelivered nor counted as cached.
        // The next start then loads again.
        boolean exists = lastLoadResult != null && !(lastLoadResult instanceof Throwable);
        //check for cached data
        if (exists) {
            // If so, send it to the client.
            super.deliverResult(lastLoadResult);
        }

        //take content changed returns true once, after which it returns false,
        //this ensures that we can ignore content changed flag if we can get cached data
        if (takeContentChanged() || !exists || updateCachedData) {
            // The content changed, there is no cached data or it should be refreshed,
            // hence we will call forceLoad() to do the actual fetching of data by the loader.
            forceLoad();
        }
    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override
    protected void onStopLoading() {
        Log.d(TAG, "Loader stopped for: " + modelOperation);

        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Called if the task was canceled before it was completed.  Gives us a chance
     * to clean up the data.
     */
    @Override
    public void onCanceled(Object loadOperationResult) {
        // A cancelled result was never stored in lastLoadResult, so it has to be closed here or it
        // would never be released.
        cleanUp(loadOperationResult);
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    protected void onReset() {
        Log.d(TAG, "Resetting loader: " + this + ", for: " + modelOperation);

        //make sure loading is stopped
        onStopLoading();

        // After reset, later results are closed in deliverResult and not cached. Only the result
        // already cached needs closing here.
        cleanUp(lastLoadResult);

        lastLoadResult = null;

        //After a loader is reset, the cached data is no longer needed, so a new
        //load will always be performed when the loader restarts.
        super.onReset();
    }

    @Override
    public Object loadInBackground() {
        Log.d(TAG, "Performing load in background thread for: " + modelOperation);

        //Check for cancellation, which happens typically if you use an exclusive Executor,
        // which only runs one AsyncTask at a time.
        synchronized (this) {
            // The check is done under the loader's lock so it cannot interleave with a cancel
            // running on another thread.
            if (isLoadInBackgroundCanceled()) {
                throw new OperationCanceledException();
            }
        }

        // A ModelOperationException is not rethrown. Its cause is returned as the result, so the
        // failure reaches the client through deliverResult.
        try {
            return modelOperation.perform(getContext());
        } catch (ModelOperationException e) {
            Log.d(TAG, "Got exception while loading data in background for: " + modelOperation, e);
            //return the cause as result so that main thread can see it
            return e.getCause();
        }
    }

    @Override
    public void deliverResult(Object loadResult) {
        // Null is rejected because a null lastLoadResult means "no cached data" to onStartLoading.
        if (loadResult == null) {
            throw new NullPointerException("Don't expect null result");
        }

        if (isReset()) {
            // An async query came in the result of a reset loader. You should
            // properly dispose of the result.
            cleanUp(loadResult);

            //nothing more to do
            return;
        }

        // The previous result is kept until the new one has been handed to the client, and only
        // then closed.
        Object oldLoadResult = lastLoadResult;

        //update lastLoadResult
        lastLoadResult = loadResult;

        //deliver result, only if started
        if (isStarted()) {
            Log.d(TAG, "Delivering result to UI: " + loadResult.getClass().getName()
                    + "@" + Integer.toHexString(System.identityHashCode(loadResult))
                    + " for: " + modelOperation);
            super.deliverResult(loadResult);
        }

        // At this point we can release the resources associated with 'oldLoadResult'
        // if needed.
        if (oldLoadResult != lastLoadResult) {
            cleanUp(oldLoadResult);
        }
    }

    private void cleanUp(Object loadResult){
        if (loadResult instanceof Closeable) {
            Log.d(TAG, "Closing loadResult: " + loadResult);

            try {
                ((Closeable) loadResult).close();
            } catch (IOException e) {
                // A close failure escapes as an unchecked exception into whichever lifecycle
                // callback triggered the cleanup.
                throw new RuntimeException(e);
            }
        }
    }
}
