/*
 * Checked wrapper for a model operation's failure, which loaders unwrap with getCause. NullChecker
 * is given NullPointerException as the exception type for a null cause.
 */
package com.quavitor.player.utils.loaders;

import com.quavitor.player.utils.NullChecker;

public class ModelOperationException extends Exception {

    public ModelOperationException(Throwable cause) {
        super(NullChecker.exceptionOnNull(cause, NullPointerException.class,
            "null value for the cause doesn't make sense fro  ModelOperationException"));
    }

    @Override
    public synchronized Throwable getCause(){
        return super.getCause();
    }

}
