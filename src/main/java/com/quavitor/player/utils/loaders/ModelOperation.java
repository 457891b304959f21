/*
 * One background task that either returns a result or throws ModelOperationException.
 */
package com.quavitor.player.utils.loaders;

import android.content.Context;

public interface ModelOperation<ResultDataType> {
    ResultDataType perform(Context context) throws ModelOperationException;
}
