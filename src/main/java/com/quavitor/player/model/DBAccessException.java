/*
 * Thrown by CursorHelper.ensureCursor when a query returns a null cursor.
 */
package com.quavitor.player.model;

public class DBAccessException extends STModelException {
    public DBAccessException(String msg) {
        super(msg);
    }
}
