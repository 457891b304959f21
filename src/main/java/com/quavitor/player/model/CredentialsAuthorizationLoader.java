/*
 * One-shot loader that logs in with a username and password on the loader's background thread and
 * then refreshes the user through the shared Model2x user model.
 */
package com.quavitor.player.model;

import android.content.Context;

import com.quavitor.player.network.BackendAuthorization;
import com.quavitor.player.utils.AbstractOneShotLoader;
import com.quavitor.player.utils.Lookup;

public class CredentialsAuthorizationLoader extends AbstractOneShotLoader<Object> {
    private final String userName, pass;

    public CredentialsAuthorizationLoader(Context context, String userName, String pass) {
        super(context);
        this.userName = userName;
        this.pass = pass;
    }

    @Override
    public Object loadInBackground() {
        BackendAuthorization authorization =
                Lookup.getInstance().lookup(BackendAuthorization.class);
        try {
            authorization.login(userName, pass);
            Model2x model2x = Lookup.getInstance().lookup(Model2x.class);
            return model2x.user.refreshUserData(getContext());
        } catch (Exception e) {
            // Any failure is returned as the result instead of thrown, so the consumer must check
            // whether the result is an Exception or the refreshed user.
            return e;
        }
    }
}
