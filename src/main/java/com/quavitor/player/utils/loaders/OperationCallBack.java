/*
 * Receives an operation's outcome: its result, or the failure cause.
 */
package com.quavitor.player.utils.loaders;

interface OperationCallBack<ResultDataType> {
    void onOperationSuccess(ResultDataType result);
    void onOperationFailed(Throwable t);
}
