/*
 * Fixes the content type to form-urlencoded, while subclasses still supply the body through
 * getHttpEntity.
 */
package com.quavitor.player.network.api;

import android.content.Context;

public abstract class STStringEntity implements STRequestEntity {

    @Override
    public String getContentType(Context context) {
        return "application/x-www-form-urlencoded";
    }
}
