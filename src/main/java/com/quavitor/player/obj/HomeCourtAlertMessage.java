package com.quavitor.player.obj;

/**
 * Represents a home court alert message.
 */
public class HomeCourtAlertMessage extends HomeCourtMessage{

    /**
     * Local type 2 is stored in LOCAL_MESSAGE_TYPE to mark alert rows.
     */
    @Override
    protected int getLocalMessageType() {
        return 2;
    }

}
