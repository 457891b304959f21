/*
 * One shot target of a drill: a court location, a measure kind and a target count. load reads the
 * drill's rows from the shot table through the content provider, ordered by ORDER_NO, and builds
 * one object per row. getMeasureText turns the measure into display text, and getTotalShots adds
 * up the targets of an array.
 */
package com.quavitor.player.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.quavitor.player.R;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.obj.ShotLocation;

/**
 * An info about achieved results of shooting at one location
 */
public class ShotLocation2x implements ShotLocation {

    private final int location;
    /**
     * Compared without case: "MAKE" and "attempt" have display texts, and any other value is shown
     * as it is.
     */
    public final String measure;
    public final int measureValue;

    private ShotLocation2x(int location, String measure, int measureValue) {
        this.location = location;
        this.measure = measure;
        this.measureValue = measureValue;
    }

    /**
     * For example, "make" gives the text_makes string and "ATTEMPT" gives text_shots. Any other
     * measure is returned unchanged, and a null measure returns null.
     */
    public CharSequence getMeasureText(Context context) {
        int resId = 0;
        if ("MAKE".equalsIgnoreCase(this.measure)) {
            resId = R.string.text_makes;
        } else if ("attempt".equalsIgnoreCase(this.measure)) {
            resId = R.string.text_shots;
        }
        return resId != 0 ? context.getText(resId) : this.measure;
    }

    @Override
    public int getLocation() {
        return location;
    }

    /**
     * Adds every measureValue whatever its measure, so makes and attempts are counted alike; an
     * empty array gives 0.
     */
    public static int getTotalShots(ShotLocation2x[] shotLocations) {
        int total = 0;
        for (ShotLocation2x el : shotLocations) {
            total += el.measureValue;
        }
        return total;
    }

    /**
     * The array follows ORDER_NO ascending. The do/while reads a row before its first moveToNext,
     * so it relies on ensureCursor leaving the cursor on the first row.
     */
    static ShotLocation2x[] load(Context context, String drillId) throws STModelException {
        final ContentResolver contentResolver = context.getContentResolver();
        final Uri uri = QuaviTorContract.contentUri(QuaviTorContract.ShotTable.class);
        final String selection = "DRILL_DEFINITION_ID = ? ";
        final String[] selectionArgs = new String[]{String.valueOf(drillId)};
        final String sortBy = "ORDER_NO ASC ";

        final Cursor cursor = contentResolver.query(uri, ShotTableQuery.PROJECTION, selection, selectionArgs, sortBy);
        CursorHelper.ensureCursor(cursor, "shoots for drill: " + drillId);
        try {
            // Sized to the row count, so the loop fills every slot exactly once.
            final ShotLocation2x[] arr = new ShotLocation2x[cursor.getCount()];

            int i = 0;
            do {
                arr[i++] = new ShotLocation2x(
                        cursor.getInt(cursor.getColumnIndex("LOCATION")),
                        cursor.getString(cursor.getColumnIndex("MEASURE")),
                        cursor.getInt(cursor.getColumnIndex("MEASURE_VALUE"))
                );
            } while (cursor.moveToNext());

            return arr;
        } finally {
            // Closed in finally, so the cursor is released even if a column read throws.
            cursor.close();
        }
    }

    /**
     * Lists eight columns, but load reads only LOCATION, MEASURE and MEASURE_VALUE.
     */
    private interface ShotTableQuery {
        String[] PROJECTION = new String[]{
                "_id",
                "DRILL_DEFINITION_ID",
                "IS_FREE_THROW",
                "MEASURE",
                "MEASURE_VALUE",
                "LOCATION",
                "LOCATION_ZONE",
                "ORDER_NO",
        };
    }
}
