/*
 * Bundle keys for a tutorial page's banner, title and message resource ids; each key string equals
 * its constant's name.
 */
package com.quavitor.player.tutorial;

public enum TutorialAverageFragmentKeys {
    KEY_BANNER("KEY_BANNER"),
    KEY_TITLE("KEY_TITLE"),
    KEY_MESSAGE("KEY_MESSAGE");

    private String key;

    private TutorialAverageFragmentKeys(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
