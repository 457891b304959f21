/*
 * Loader callbacks for a plain ModelOperation: onCreateLoader builds a SimpleDataLoader from the
 * operation and the reloadData flag, and the inherited onLoadFinished splits the outcome into
 * success or failure.
 */
package com.quavitor.player.utils.loaders;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.Loader;

public abstract class DataLoadOperationCallBack<ResultDataType>
        extends ModelOperationCallBack<ResultDataType, ModelOperation<ResultDataType>>{
    private final boolean reloadData;

    /**
     * Leaving out reloadData sets it to true.
     */
    public DataLoadOperationCallBack(Context context, ModelOperation<ResultDataType> operation){
        this(context, operation, true);
    }

    public DataLoadOperationCallBack(
            Context context,
            ModelOperation<ResultDataType> operation,
            boolean reloadData) {
        super(context, operation);
        this.reloadData = reloadData;
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        return new SimpleDataLoader(context, operation, reloadData);
    }
}
