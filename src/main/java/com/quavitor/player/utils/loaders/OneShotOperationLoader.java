package com.quavitor.player.utils.loaders;

import android.content.Context;

import com.quavitor.player.utils.AbstractOneShotLoader;
import com.quavitor.player.utils.log.Log;

/**
 * This loader performs a model operation once in background
 * and delivers its result, or the failure cause.
 *
 * It is here to hide boilerplate code of
 * {@link AbstractOneShotLoader AbstractOneShotLoader implementation}
 */
class OneShotOperationLoader extends AbstractOneShotLoader<Object> {
    private static final String TAG = OneShotOperationLoader.class.getName();
    /**
     * Raw type, so any operation's result is returned as Object.
     */
    private final ModelOperation modelOperation;

    OneShotOperationLoader(Context context, ModelOperation modelOperation){
        super(context);
        this.modelOperation = modelOperation;
    }

    @Override
    protected void onStartLoading(){

        Log.d(TAG, "Loader for one shot operation started");
        super.onStartLoading();
    }

    @Override
    public void deliverResult(Object data){
        super.deliverResult(data);
    }

    @Override
    public Object loadInBackground() {
        Log.d(TAG, "Performing OneShot operation in background: "+modelOperation);
        try {
            return modelOperation.perform(getContext());
        } catch (ModelOperationException e) {
            // The cause is returned rather than thrown, so the callback receives it as a Throwable
            // result.
            return e.getCause();
        }
    }
}
