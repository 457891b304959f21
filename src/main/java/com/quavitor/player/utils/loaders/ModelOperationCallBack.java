/*
 * Shared base for LoaderCallbacks whose loader delivers a plain Object: subclasses supply
 * onCreateLoader, and onLoadFinished routes the delivered value to success or failure.
 */
package com.quavitor.player.utils.loaders;

import android.content.Context;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

abstract class ModelOperationCallBack<ResultDataType, OperationType extends ModelOperation<ResultDataType>>
        implements LoaderManager.LoaderCallbacks<Object>, OperationCallBack<ResultDataType> {
    final OperationType operation;
    final Context context;

    ModelOperationCallBack(Context context, OperationType operation){
        this.operation = operation;
        this.context = context;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object result) {
        // loaders deliver either the operation result or the Throwable it failed with
        if(result instanceof Throwable){
            // Every Throwable comes here, so an operation whose result type is itself a Throwable
            // can never report success.
            onOperationFailed((Throwable) result);
        }else{
            //noinspection unchecked
            ResultDataType resultCasted = (ResultDataType) result;
            // Because of erasure the cast is unchecked, and a mismatched value fails only where
            // the subclass uses it.
            onOperationSuccess(resultCasted);
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
        // do nothing
    }
}
