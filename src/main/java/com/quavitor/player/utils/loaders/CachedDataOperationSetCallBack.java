/*
 * Operation callbacks plus a report for when only the cache refresh failed.
 */
package com.quavitor.player.utils.loaders;

interface CachedDataOperationSetCallBack<ResultType> extends OperationCallBack<ResultType> {
    void onDataRefreshFailed(Throwable t);
}
