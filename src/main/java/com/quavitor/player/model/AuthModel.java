/*
 * Authentication operations for the loader framework: Facebook token sign-in and username/password
 * log-in. Both log in through BackendAuthorization and then refresh the user record through the
 * shared Model2x user model. If the login succeeds but the follow-up step fails, the session is
 * logged out again so a half-initialized login is not left behind. Failures reach callers as
 * ModelOperationException, and a "Bad credentials" server reply is reported as
 * BadCredentialsException.
 */
package com.quavitor.player.model;

import android.content.Context;

import com.quavitor.player.Mixpanel;
import com.quavitor.player.network.Backend;
import com.quavitor.player.network.BackendAuthorization;
import com.quavitor.player.network.ContentProviderCacheException;
import com.quavitor.player.network.core2.MissingPreviousAuthorizationException;
import com.quavitor.player.network.core2.ServerResponseParseException;
import com.quavitor.player.network.core2.UserNotAuthorizedException;
import com.quavitor.player.utils.Lookup;
import com.quavitor.player.utils.STSharedPreferences;
import com.quavitor.player.utils.loaders.ModelOperation;
import com.quavitor.player.utils.loaders.ModelOperationException;

import java.io.IOException;

public class AuthModel {

    /**
     * Signs in with a Facebook token and returns the freshly loaded user.
     */
    public static class FacebookAuth implements ModelOperation<User> {
        private final String fbToken;

        public FacebookAuth(String fbToken) {
            this.fbToken = fbToken;
        }

        @Override
        public User perform(Context context) throws ModelOperationException {
            BackendAuthorization auth = Lookup.getInstance().lookup(BackendAuthorization.class);
            try {
                auth.login(fbToken);

                // use 2x model
                Model2x model2x = Lookup.getInstance().lookup(Model2x.class);

                User user = model2x.user.refreshUserData(context);
                // Welcome items are added to the home-court feed only for a user the refreshed
                // data marks as new.
                if (user.isNewUser()) {
                    model2x.user.addWelcomeMessagesToHomeCourtFeed(user);
                }

                // Tracked only after login and user refresh both succeed.
                Mixpanel.track("User clicks Sign In with Facebook");
                return user;
            } catch (ContentProviderCacheException | ServerResponseParseException |
                    Backend.ErrorFromServer | IOException | UserNotAuthorizedException |
                    MissingPreviousAuthorizationException e) {
                // Runs whether login itself or the later refresh failed: stored user data is wiped
                // and the session dropped before the error is wrapped.
                STSharedPreferences.getInstance(context).clearAllUserData();
                auth.logout();
                throw new ModelOperationException(e);
            }
        }
    }

    /**
     * Logs in with a username and password; the result is always null, and success is signalled
     * only by the absence of an exception.
     */
    public static class LogInOperation implements ModelOperation<Void> {
        private final String userName;
        private final String password;

        public LogInOperation(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }

        @Override
        public Void perform(Context context) throws ModelOperationException {
            BackendAuthorization auth = Lookup.getInstance().lookup(BackendAuthorization.class);

            try {
                // Failures of this call reach the outer catch; the inner catch below handles only
                // failures of the user refresh.
                auth.login(userName, password);

                try {
                    Lookup.getInstance().lookup(Model2x.class).user.refreshUserData(context);
                    return null;
                } catch (Backend.ErrorFromServer | IOException | ServerResponseParseException |
                        UserNotAuthorizedException |
                        MissingPreviousAuthorizationException |
                        ContentProviderCacheException e) {
                    // The login succeeded but loading the user did not, so the session is dropped.
                    auth.logout();
                    // A ModelOperationException is not one of the outer catch's types, so it
                    // passes straight out to the caller.
                    throw new ModelOperationException(e);
                }
            } catch (IOException | ServerResponseParseException | Backend.ErrorFromServer e) {
                Exception exceptionToThrow = e;
                // The constant comes first in the comparison, so a null errorDescription simply
                // fails the test, and any letter case of "Bad credentials" matches.
                if (e instanceof Backend.AuthError
                    && "Bad credentials".equalsIgnoreCase(((Backend.AuthError) e).errorDescription)
                ) {
                    // It is more informative. Use it.
                    exceptionToThrow = new BadCredentialsException();

                }
                throw new ModelOperationException(exceptionToThrow);
            }
        }

        /**
         * Marker cause inside ModelOperationException that lets the UI tell wrong credentials
         * apart from other failures.
         */
        public static class BadCredentialsException extends Exception {
        }
    }
}
