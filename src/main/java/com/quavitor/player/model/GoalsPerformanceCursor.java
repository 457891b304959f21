/*
 * Wraps the goal performance query cursor and checks it through CursorHelper.ensureCursor on
 * construction. It caches the SHOOTING_PRC and SHOTS_PER_WEEK column indexes so the getters read
 * the user's performance from the current row.
 */
package com.quavitor.player.model;

import android.database.Cursor;
import android.database.CursorWrapper;

public class GoalsPerformanceCursor extends CursorWrapper {

    private final int shootingPerformanceColumnIndex;
    private final int shootPerWeekPerformanceColumnIndex;

    public GoalsPerformanceCursor(Cursor cursor) throws STModelException {
        super(cursor);
        CursorHelper.ensureCursor(cursor, "goals performance");
        shootingPerformanceColumnIndex = cursor.getColumnIndex("SHOOTING_PRC");
        shootPerWeekPerformanceColumnIndex = cursor.getColumnIndex("SHOTS_PER_WEEK");
    }

    /**
     * The boxed int from getInt is never null. A column missing from the projection leaves the
     * cached index at -1.
     */
    public Integer getUserShootingPerformance() {
        return getInt(shootingPerformanceColumnIndex);
    }

    public Integer getUserShootsPerWeekPerformance() {
        return getInt(shootPerWeekPerformanceColumnIndex);
    }

    @Override
    public String toString() {
        // Reads live column values, so it needs a valid current row.
        final StringBuilder sb = new StringBuilder();
        sb.append("GoalsPerformanceCursor");
        sb.append("{shootingPerformanceColumnIndex=").append(shootingPerformanceColumnIndex);
        sb.append("shootingPerformance=").append(getInt(shootingPerformanceColumnIndex));
        sb.append(", shootPerWeekPerformanceColumnIndex=").append(shootPerWeekPerformanceColumnIndex);
        sb.append(", shootPerWeekPerformance=").append(getInt(shootPerWeekPerformanceColumnIndex));
        sb.append('}');
        return sb.toString();
    }
}
