/*
 * Background work does nothing and always returns, rather than throws, a new RuntimeException as
 * its Throwable result.
 */
package com.quavitor.player.ui.settings;

import android.content.Context;

import com.quavitor.player.utils.AbstractOneShotLoader;

class  AuthTokenRefreshLoader extends AbstractOneShotLoader<Throwable> {

    AuthTokenRefreshLoader(Context context) {
        super(context);
    }

    @Override
    public Throwable loadInBackground() {
        return new RuntimeException("not supported any more");
    }
}
