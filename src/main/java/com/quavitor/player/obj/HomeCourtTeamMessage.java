/*
 * Team-scoped home court message. It adds its team's id and name to the shared message row and
 * tags the row with type code 3.
 */
package com.quavitor.player.obj;

import android.content.ContentValues;
import android.content.Context;

public class HomeCourtTeamMessage extends HomeCourtMessage{

    private long teamId;
    private String teamName;

    @Override
    protected ContentValues getContentValues(Context context) {
        ContentValues values = super.getContentValues(context);
        values.put("TEAM_ID", teamId);
        values.put("TEAM_NAME", teamName);
        return values;
    }

    @Override
    protected int getLocalMessageType() {
        return 3;
    }
}
