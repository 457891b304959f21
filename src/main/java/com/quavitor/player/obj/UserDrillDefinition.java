/*
 * A drill definition whose cache row carries IS_AVAILABLE set to true on top of the parent's
 * values.
 */
package com.quavitor.player.obj;

import android.content.ContentValues;

public class UserDrillDefinition extends DrillDefinitionDetails {

    @Override
    protected ContentValues toContentValuesObj() {
        ContentValues cv = super.toContentValuesObj();
        cv.put("IS_AVAILABLE", true);
        return cv;
    }
}
