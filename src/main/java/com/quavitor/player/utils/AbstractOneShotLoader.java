/*
 * Runs a background load at most once per loader instance and caches the result. Each later start
 * redelivers the cached value instead of loading again. A result that arrives while the loader is
 * stopped is kept and delivered on the next onStartLoading.
 */
package com.quavitor.player.utils;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.quavitor.player.utils.log.Log;

public abstract class AbstractOneShotLoader<D> extends AsyncTaskLoader<D> {
    private final String TAG = getClass().getName();

    /**
     * This flag is never reset, so forceLoad runs at most once even if the loader is started again
     * before a result arrives.
     */
    private boolean started = false;

    private D mResult;
    private boolean hasResult = false;

    public AbstractOneShotLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        if (hasResult) {
            deliverResult(mResult);
        } else {
            if (!started) {
                started = true;
                forceLoad();
            }
        }
    }

    @Override
    public void deliverResult(D data) {
        Log.d(TAG, "Able to deliver result: " + data);

        mResult = data;
        hasResult = true;

        // Only deliver while started; otherwise keep the result until the next start.
        if (isStarted()) {
            Log.d(TAG, "loader started, delivering result " + data);
            super.deliverResult(data);
        } else {
            Log.d(TAG, "Loader is not started, postponing result delivery: " + data);
        }
    }
}
