/*
 * Holds the outcome of a data load as either a non-null result or a non-null
 * ModelOperationException, never both. Closing it closes the result when that result is Closeable.
 */
package com.quavitor.player.model;

import com.quavitor.player.utils.loaders.ModelOperationException;

import java.io.Closeable;
import java.io.IOException;

class DataLoadResult<DataType> implements Closeable {

    final DataType result;
    final ModelOperationException dataLoadException;

    DataLoadResult(DataType result) {
        if (result == null) throw new NullPointerException("result == null");
        this.result = result;
        this.dataLoadException = null;
    }

    DataLoadResult(ModelOperationException dataLoadException) {
        if (dataLoadException == null) throw new NullPointerException("dataLoadException == null");
        this.result = null;
        this.dataLoadException = dataLoadException;
    }

    @Override
    public void close() throws IOException {
        // Only a Closeable result is closed. A failed load has a null result, so close does
        // nothing then.
        if (result instanceof Closeable) {
            ((Closeable) result).close();
        }
    }
}
