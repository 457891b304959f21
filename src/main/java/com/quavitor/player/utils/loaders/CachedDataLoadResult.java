/*
 * Immutable outcome of one CachedDataLoader pass: either the loaded data or the load error, plus
 * whether a cache refresh ran and what it threw. Results are built only through Builder, whose
 * setters keep the data and the load error mutually exclusive and whose build requires one of
 * them. close lets the loader free data that it replaces or discards.
 */
package com.quavitor.player.utils.loaders;

import com.quavitor.player.utils.Assert;
import com.quavitor.player.utils.NullChecker;

import java.io.Closeable;
import java.io.IOException;

class CachedDataLoadResult<DataType> implements Closeable{
    final DataType result;
    final Throwable cachedDataLoadException;
    final boolean performedDataRefresh;
    final Throwable refreshDataException;

    private CachedDataLoadResult(
            DataType result,
            Throwable cachedDataLoadException,
            boolean performedDataRefresh,
            Throwable refreshDataException){
        this.result = result;
        this.cachedDataLoadException = cachedDataLoadException;
        this.performedDataRefresh = performedDataRefresh;
        this.refreshDataException = refreshDataException;
    }

    @Override
    public void close() throws IOException {
        // Only a result that implements Closeable holds anything to release; for other results and
        // for failed loads, close does nothing.
        if(result instanceof Closeable){
            ((Closeable) result).close();
        }
    }

    @Override
    public String toString(){
        String res = super.toString()+"(";
        res += (this.result != null? "result: "+this.result+", ":"");
        res += (this.cachedDataLoadException != null?
                "cachedDataLoadException: "+cachedDataLoadException+", ": "");
        res += (this.refreshDataException != null?
                "refreshDataException: "+refreshDataException+", ":"");
        // Null fields are left out, but the refresh flag always appears. For example, result "x"
        // with no errors gives "...(result: x, data refresh performed: false)".
        return res + "data refresh performed: "+performedDataRefresh;
    }

    static class Builder<DataType> {
        private DataType result;
        private Throwable dataLoadException;
        private boolean performedDataRefresh = false;
        private Throwable dataRefreshException;

        Builder<DataType> setResult(DataType value){
            Assert.assertTrue(dataLoadException == null, "dataLoadException != null");
            result = NullChecker.exceptionOnNull(value, "null result is not supported");
            return this;
        }

        Builder<DataType> setDataLoadException(Throwable t){
            Assert.assertTrue(result == null, "result != null");
            dataLoadException = NullChecker.exceptionOnNull(t, "dataLoadException == null");
            return this;
        }

        void setDataRefreshed(){
            performedDataRefresh = true;
        }

        /**
         * A refresh error implies that a refresh was attempted, so this also sets
         * performedDataRefresh. Callers use that flag to tell a final failure from a first-pass
         * one.
         */
        void setDataRefreshException(Throwable t){
            dataRefreshException = NullChecker.exceptionOnNull(t, "dataRefreshException == null");
            setDataRefreshed();
        }

        CachedDataLoadResult<DataType> build(){
            Assert.assertTrue(result != null || dataLoadException != null, "You have to set result or dataLoadException");
            return new CachedDataLoadResult<>(
                    result, dataLoadException, performedDataRefresh, dataRefreshException);
        }
    }
}
