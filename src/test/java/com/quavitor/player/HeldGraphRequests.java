package com.quavitor.player;

import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Facebook's Graph servers (https://graph.facebook.com) can't be reached here, and the SDK's settings
 * can't point it at a plain-HTTP stand-in. This holds the requests the real SDK sends off
 * ({@code GraphRequest.executeAsync}) instead of sending them, so a test can deliver Facebook's answer
 * to the request's own callback, where the SDK's async task would. Registered by the tests that
 * need it (@Config).
 */
@Implements(GraphRequest.class)
public class HeldGraphRequests {
    static final List<GraphRequest> held = new ArrayList<>();

    @RealObject
    private GraphRequest request;

    @Implementation
    protected GraphRequestAsyncTask executeAsync() {
        held.add(request);
        return null;
    }
}
