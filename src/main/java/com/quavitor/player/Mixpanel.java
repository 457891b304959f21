/*
 * Static access point to one MixpanelAPI instance supplied through setMixpanelAPI. track, identify
 * and flush do nothing until it is set.
 */
package com.quavitor.player;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

public class Mixpanel {

    private static MixpanelAPI mixpanelAPI;

    public static void setMixpanelAPI(MixpanelAPI mixpanelAPI) {
        Mixpanel.mixpanelAPI = mixpanelAPI;
    }

    public static void track(String message) {
        if (mixpanelAPI != null) {
            mixpanelAPI.track(message);
        }
    }

    public static void identify(long userId) {
        if (mixpanelAPI != null) {
            mixpanelAPI.identify(String.valueOf(userId));
        }
    }

    /**
     * Unlike the other calls, this dereferences the instance directly, so setMixpanelAPI must come
     * first.
     */
    public static MixpanelAPI.People user() {
        return mixpanelAPI.getPeople();
    }

    public static void flush() {
        if (mixpanelAPI != null) {
            mixpanelAPI.flush();
        }
    }
}
