/*
 * Runs a ModelOperation once through OneShotOperationLoader, taking the loader's Context from the
 * fragment both at construction and in onCreateLoader.
 */
package com.quavitor.player.utils.loaders;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;

public abstract class OneShotOperationCallBack<ResultDataType>
    extends ModelOperationCallBack<ResultDataType, ModelOperation<ResultDataType>>{
    private final Fragment fragment;

    public OneShotOperationCallBack(
            Fragment fragment,
            ModelOperation<ResultDataType> operation){
        super(fragment.getContext(), operation);
        this.fragment = fragment;
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        return new OneShotOperationLoader(fragment.getContext(), operation);
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object result) {
        // Destroying the loader before dispatching keeps this result from being delivered again
        // and lets the same id start a fresh loader later.
        fragment.getLoaderManager().destroyLoader(loader.getId());
        super.onLoadFinished(loader, result);
    }
}
