package com.quavitor.player.obj;

/**
 * Represents a home court history message.
 */
public class HomeCourtHistoryMessage extends HomeCourtActivityMessage {

    /**
     * Inherits the activity save logic; only the local type, 4, differs.
     */
    @Override
    protected int getLocalMessageType() {
        return 4;
    }

}
