/*
 * Wraps the player goal query cursor and checks it through CursorHelper.ensureCursor on
 * construction. It caches the SHOOTING_PRC and SHOTS_PER_WEEK column indexes for typed reads of
 * the current row.
 */
package com.quavitor.player.model;

import android.database.Cursor;
import android.database.CursorWrapper;

public class GoalsCursor extends CursorWrapper {

    private final int shootingPercentageColumnIndex;
    private final int shootsPerWeekColumnIndex;

    public GoalsCursor(Cursor cursor) throws STModelException {
        super(cursor);
        CursorHelper.ensureCursor(cursor, "user goals");
        shootingPercentageColumnIndex = cursor.getColumnIndex("SHOOTING_PRC");
        shootsPerWeekColumnIndex = cursor.getColumnIndex("SHOTS_PER_WEEK");
    }

    /**
     * The int from getInt is boxed, so this never returns null.
     */
    public Integer getGoalShootingPercentage() {
        return getInt(shootingPercentageColumnIndex);
    }

    public Integer getGoalShootsPerWeek() {
        return getInt(shootsPerWeekColumnIndex);
    }

    @Override
    public String toString() {
        // toString reads live column values, so it needs the cursor on a valid row.
        final StringBuilder sb = new StringBuilder();
        sb.append("GoalsCursor");
        sb.append("{shootingPercentageColumnIndex=").append(shootingPercentageColumnIndex);
        sb.append("shootingPercentage=").append(getInt(shootingPercentageColumnIndex));
        sb.append(", shootsPerWeekColumnIndex=").append(shootsPerWeekColumnIndex);
        sb.append(", shootsPerWeek=").append(getInt(shootsPerWeekColumnIndex));
        sb.append('}');
        return sb.toString();
    }
}
