/*
 * Enum of the two home-court message feeds, each with a display label, mapping to that feed's
 * network source and local cache inside a given Model2x.
 */
package com.quavitor.player.model;

/**
 * Types of messages coming from the backend
 */
public enum BackendMessageType {
    ALL_QUAVITOR ("ALL QUAVITOR"),
    MY_HISTORY ("MY HISTORY");

    /**
     * Label with a space, for example "ALL QUAVITOR", which differs from the constant's own
     * name().
     */
    private String name;

    BackendMessageType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Both lookups switch on the same two constants; the default branch throws only if a constant
     * is added without a case here.
     */
    MessagesSource getSource(Model2x model2x) {
        switch (this) {
            case ALL_QUAVITOR:
                return model2x.backendMessages.allQuavitorMessages;
            case MY_HISTORY:
                return model2x.backendMessages.historyMessages;
            default:
                throw new IllegalArgumentException();
        }
    }

    MessagesCache getCache(Model2x model2x) {
        switch (this) {
            case ALL_QUAVITOR:
                return model2x.messagesCacheStorage.allQuavitorMessages;
            case MY_HISTORY:
                return model2x.messagesCacheStorage.historyMessages;
            default:
                throw new IllegalArgumentException();
        }
    }
}
