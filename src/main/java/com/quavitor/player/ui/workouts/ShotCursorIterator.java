/*
 * Wraps an Android Cursor of shot rows and reads typed values from its current row, keeping column
 * indexes that are looked up once for each cursor. setCursor must run first: it resolves the
 * indexes by column name and moves a cursor that is not on a row to its first row. Each getter
 * checks isValidCursor and throws a RuntimeException when the cursor is not on a real row.
 * moveToNext, hasNext and setPosition move or inspect the position directly, without that check.
 */
package com.quavitor.player.ui.workouts;

import android.database.Cursor;

public class ShotCursorIterator {
    private Cursor cursor;
    private int locationColumnIndex;
    private int measureColumnIndex;
    private int measureValueColumnIndex;
    private int isFreeThrowColumnIndex;
    private int locationZoneColumnIndex;

    /**
     * Indexes are resolved here so the getters avoid a name lookup on every row, and
     * getColumnIndex gives -1 for a missing column. A cursor before the first row or after the
     * last is moved to the first row. On an empty cursor moveToFirst finds no row, so
     * isValidCursor stays false and every getter throws.
     */
    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
        if (cursor != null && !cursor.isClosed()) {
            locationColumnIndex = cursor.getColumnIndex("LOCATION");
            measureColumnIndex = cursor.getColumnIndex("MEASURE");
            measureValueColumnIndex = cursor.getColumnIndex("MEASURE_VALUE");
            isFreeThrowColumnIndex = cursor.getColumnIndex("IS_FREE_THROW");
            locationZoneColumnIndex = cursor.getColumnIndex("LOCATION_ZONE");

            if (cursor.isAfterLast() || cursor.isBeforeFirst()) {
                cursor.moveToFirst();
            }
        }
    }

    public int getLocation() {
        if (isValidCursor()) {
            return cursor.getInt(locationColumnIndex);
        } else {
            throw new RuntimeException("Don't call getLocation before initializing cursor");
        }
    }

    /**
     * True only when a cursor is set, still open and on a real row; every getter except getCount
     * relies on this.
     */
    public boolean isValidCursor() {
        return cursor != null && !cursor.isClosed() && !cursor.isAfterLast() && !cursor.isBeforeFirst();
    }

    public String getMeasure() {
        if (isValidCursor()) {
            return cursor.getString(measureColumnIndex);
        } else {
            throw new RuntimeException("Don't call getLocation before initializing cursor");
        }
    }

    public int getMeasureValue() {
        if (isValidCursor()) {
            return cursor.getInt(measureValueColumnIndex);
        } else {
            throw new RuntimeException("Don't call getLocation before initializing cursor");
        }
    }

    /**
     * The column is read as an integer, and only 1 counts as true, so 0, 2 or any other value
     * gives false.
     */
    public boolean isFreeThrow() {
        if (isValidCursor()) {
            return cursor.getInt(isFreeThrowColumnIndex) == 1;
        } else {
            throw new RuntimeException("Don't call getLocation before initializing cursor");
        }
    }

    public String getLocationZone() {
        if (isValidCursor()) {
            return cursor.getString(locationZoneColumnIndex);
        } else {
            throw new RuntimeException("Don't call getLocation before initializing cursor");
        }
    }

    /**
     * At the last row it returns false without moving, so the cursor stays on a valid row instead
     * of going past the end; otherwise it returns what Cursor.moveToNext reports.
     */
    public boolean moveToNext() {
        if (cursor.isLast()) {
            return false;
        } else {
            return cursor.moveToNext();
        }
    }

    /**
     * Example: with 5 rows at position 3, 4 > 3 gives true; at position 4, 4 > 4 gives false.
     */
    public boolean hasNext() {
        return (cursor.getCount() - 1) > cursor.getPosition();
    }

    public int getPosition() {
        if (isValidCursor()) {
            return cursor.getPosition();
        } else {
            throw new RuntimeException("Don't call getLocation before initializing cursor");
        }
    }

    /**
     * The result of moveToPosition is not passed back, so callers can check isValidCursor to see
     * whether the move landed on a row.
     */
    public void setPosition(int position) {
        cursor.moveToPosition(position);
    }

    /**
     * Gives 0 when no cursor has been set, where the other methods need one.
     */
    public int getCount() {
        return cursor != null ? cursor.getCount() : 0;
    }
}
