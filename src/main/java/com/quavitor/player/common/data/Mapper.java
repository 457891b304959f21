/*
 * Converts a value of one type into another through a single map call.
 */
package com.quavitor.player.common.data;

public interface Mapper<FROM, TO> {
    TO map(FROM value);
}
