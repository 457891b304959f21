/*
 * Runs a one-shot background load that logs in to the backend with the given token and then
 * refreshes the user data through Model2x. Any exception is returned as the result object instead
 * of being thrown, so callers must check whether the result is an Exception.
 */
package com.quavitor.player.model;

import android.content.Context;

import com.quavitor.player.network.BackendAuthorization;
import com.quavitor.player.utils.AbstractOneShotLoader;
import com.quavitor.player.utils.Lookup;

public class FaceBookAuthorizationLoader extends AbstractOneShotLoader<Object> {

    private final String fbToken;

    public FaceBookAuthorizationLoader(Context context, String fbToken) {
        super(context);
        this.fbToken = fbToken;
    }

    @Override
    public Object loadInBackground() {
        BackendAuthorization backendAuthorization = Lookup.getInstance().lookup(BackendAuthorization.class);
        try {
            backendAuthorization.login(fbToken);
            Model2x model2x = Lookup.getInstance().lookup(Model2x.class);
            return model2x.user.refreshUserData(getContext());
        } catch (Exception e) {
            return e;
        }
    }
}
