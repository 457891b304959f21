/*
 * Keeps per-request text logs in the logger table behind the app's content provider. Each request
 * id has one row whose LOG_DATA grows by a line per append. Once the table holds more than
 * MAX_LOG_SIZE rows, append deletes the rows of the oldest request. writeLogsToFile dumps all
 * rows, oldest first, into requests.log. Instances come from getInstance, and init only writes a
 * debug line.
 */
package com.quavitor.player.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.utils.log.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class ILogger {

    private static ILogger instance;

    /**
     * This is a row-count threshold. Trimming starts only once the count exceeds 5, so a new
     * request can bring the table to six rows.
     */
    private static final int MAX_LOG_SIZE = 5;

    public void init() {
        Log.d(ILogger.class.getSimpleName(), "init");
    }

    public static ILogger getInstance() {
        if (instance == null) {
            instance = new ILogger();
        }
        return instance;
    }

    private void insertRow(Context context, long requestId, String data) {
        ContentValues values = new ContentValues();
        // DATE is set only on insert, so a row's date is the time of its request's first entry.
        // That first entry is stored without a timestamp prefix.
        values.put("DATE", new Date().getTime());
        values.put("LOG_DATA", data);
        values.put("REQUEST_ID", requestId);
        context.getContentResolver().insert(QuaviTorContract.contentUriNoNotify(QuaviTorContract.LoggerTable.class), values);
    }

    private void writeOrAppend(final Context context, final long requestId, final String data) {
        Cursor cursor = context.getContentResolver().query(QuaviTorContract.contentUri(QuaviTorContract.LoggerTable.class),
                null,
                "REQUEST_ID = ?",
                new String[]{String.valueOf(requestId)},
                null);
        if (cursor != null) {
            // Only the first matching row is read and extended; the update then rewrites every row
            // with this request id.
            if (cursor.moveToFirst()) {
                String oldLog = cursor.getString(cursor.getColumnIndex("LOG_DATA"));
                ContentValues values = new ContentValues();
                // Later entries carry a UTC timestamp in 12-hour form with an AM/PM marker, joined
                // to the earlier text with a newline.
                String date = FormatUtils.formatDate(new Date(), "dd.MM.yyyy hh:mm:ss:SSS a") + ": ";
                values.put("LOG_DATA", oldLog + "\n" + date + data);
                values.put("REQUEST_ID", requestId);
                int updated = context.getContentResolver().update(QuaviTorContract.contentUri(QuaviTorContract.LoggerTable.class),
                        values,
                        "REQUEST_ID = ?",
                        new String[]{String.valueOf(requestId)});
                Log.e(ILogger.class.getSimpleName(), "updated: " + updated);
            } else {
                insertRow(context, requestId, data);
            }
            cursor.close();
        }
    }

    /**
     * Synchronized on the instance, so concurrent appends through the same logger do not
     * interleave their read, extend and write steps.
     */
    public synchronized void append(final Context context, final long requestId, final String data) {
        Cursor cursor = context.getContentResolver().query(QuaviTorContract.contentUri(QuaviTorContract.LoggerTable.class), null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() <= MAX_LOG_SIZE) {
                writeOrAppend(context, requestId, data);
            } else {
                // Ordering by DATE puts first the request whose first entry is oldest. All of its
                // rows are then deleted before the new data is written.
                Cursor allRowsCursor = context.getContentResolver().query(QuaviTorContract.contentUri(QuaviTorContract.LoggerTable.class), null, null, null, "DATE ASC");
                if (allRowsCursor != null && allRowsCursor.getCount() > 0) {
                    allRowsCursor.moveToFirst();
                    long oldestRequestId = allRowsCursor.getLong(allRowsCursor.getColumnIndex("REQUEST_ID"));
                    int deleted = context.getContentResolver().delete(QuaviTorContract.contentUriNoNotify(QuaviTorContract.LoggerTable.class),
                            "REQUEST_ID = ?",
                            new String[]{String.valueOf(oldestRequestId)});
                    Log.e(ILogger.class.getSimpleName(), "deleted: " + deleted);
                    allRowsCursor.close();
                }
                writeOrAppend(context, requestId, data);
            }
            cursor.close();
        }
    }


    public void writeLogsToFile(final Context context) {
        Cursor cursor = context.getContentResolver().query(QuaviTorContract.contentUri(QuaviTorContract.LoggerTable.class), null, null, null, "DATE ASC");
        // Falls back to the app's internal files directory when external storage is unavailable.
        File extStore = context.getExternalFilesDir(null);
        if (extStore == null || !extStore.exists()) {
            extStore = context.getFilesDir();
        }
        // With no rows nothing is written, so any earlier requests.log stays as it was. Otherwise
        // FileWriter without append replaces the file.
        if (cursor != null && cursor.moveToFirst()) {
            FileWriter logWriter = null;
            try {
                logWriter = new FileWriter(new File(extStore, "requests.log"));
                do {
                    long date = cursor.getLong(cursor.getColumnIndex("DATE"));
                    // Each row is prefixed with its first-entry date in UTC and a fixed label.
                    logWriter.append(FormatUtils.formatDate(new Date(date), "dd.MM.yyyy hh:mm:ss:SSS a") + ": com.quavitor.player, 2.0.5-1073: ");
                    logWriter.append(cursor.getString(cursor.getColumnIndex("LOG_DATA")) + "\n");
                } while (cursor.moveToNext());
            } catch (IOException e) {
                // Write errors are only logged, so the file may be left partly written.
                Log.e(ILogger.class.getSimpleName(), "IOException: File write failed: " + e.toString());
            } finally {
                cursor.close();
                if (logWriter != null) {
                    try {
                        logWriter.close();
                    } catch (IOException e) {
                        Log.e(ILogger.class.getSimpleName(), "IOException: File write failed: " + e.toString());
                    }
                }
            }
        }
    }
}
