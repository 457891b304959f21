/*
 * Turns a throwable into user-facing text, falling back to the class name when no message is
 * found.
 */
package com.quavitor.player.utils;

import android.content.Context;

import java.io.IOException;

public class ExceptionsHelper {
    public static String getErrorMessage(Context context, Throwable ex) {
        String errorMessage;
        // IOException is tested first, so an IOException that also implements
        // LocalizedMessageException still gets the offline text.
        if (ex instanceof IOException) {
            errorMessage = "Internet connection appears to be offline";
        } else if (ex instanceof LocalizedMessageException) {
            errorMessage = context.getResources().getString(((LocalizedMessageException) ex).getExceptionMessageResID());
        } else {
            errorMessage = ex.getMessage();
        }

        if (errorMessage == null) {
            errorMessage = ex.getClass().getName();
        }
        return errorMessage;
    }
}
