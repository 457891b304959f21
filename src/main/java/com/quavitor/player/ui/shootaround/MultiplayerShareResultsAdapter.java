/*
 * Builds one standalone result card per player from a cursor, for sharing rather than for display
 * in a list. Each card is picked from three layouts by the total row count. It is filled with the
 * player's upper-cased name, make percentage, "made / attempts" text and court time formatted as
 * mm:ss.
 */
package com.quavitor.player.ui.shootaround;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavitor.player.R;
import com.quavitor.player.utils.QuaviTorCalculator;

public class MultiplayerShareResultsAdapter {
    private Cursor cursor;
    /**
     * Holds the application context so a long-lived adapter does not keep an activity alive.
     */
    private Context context;

    MultiplayerShareResultsAdapter(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Moves an open cursor to its first row when it sits before the first or after the last row; a
     * null or closed cursor is stored as is.
     */
    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
        if (cursor != null && !cursor.isClosed() && (cursor.isAfterLast() || cursor.isBeforeFirst())) {

            cursor.moveToFirst();
        }
    }

    @SuppressLint("SetTextI18n")
    public View getShareView(int position) {
        if (cursor == null) {
            // A null cursor is rejected here, while getCount treats it as zero rows.
            throw new IllegalStateException("Can't use adapter without valid cursor!");
        }

        cursor.moveToPosition(position);

        View view;

        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout depends on the total number of players, not on position; for example 3 rows
        // give the two-item layout for every card.
        int count = getCount();


        // Up to 2 rows use the one-item layout, 3 to 4 use the two-item layout, and 5 or more use
        // the three-item layout.
        if (count <= 2) {
            view = inflater.inflate(R.layout.multiplayer_share_results_1_item_view, null, false);
        } else if (count <= 4) {
            view = inflater.inflate(R.layout.multiplayer_share_results_2_item_view, null, false);
        } else {
            view = inflater.inflate(R.layout.multiplayer_share_results_3_item_view, null, false);
        }

        // Column indexes are looked up on every call because this class keeps no cached indexes.
        int userNameIndex = cursor.getColumnIndex("USER_NAME");
        int makeCountIndex = cursor.getColumnIndex("MAKE_COUNT");
        int attemptCountIndex = cursor.getColumnIndex("ATTEMPT_COUNT");
        int durationIndex = cursor.getColumnIndex("DURATION");

        TextView userNameTv = (TextView) view.findViewById(R.id.user_name);
        ProgressBar circularProgress = (ProgressBar) view.findViewById(R.id.circle_progress);
        TextView shotsMade = (TextView) view.findViewById(R.id.shots_made_prc);
        TextView shotsDetails = (TextView) view.findViewById(R.id.shots_made);
        TextView courtTime = (TextView) view.findViewById(R.id.court_time);

        final int make = cursor.getInt(makeCountIndex);
        final int attempts = cursor.getInt(attemptCountIndex);
        int shotsMadePrc = QuaviTorCalculator.calculateShotsPrc(make, attempts);

        // The name is upper-cased for display only; the cursor value is unchanged.
        userNameTv.setText(cursor.getString(userNameIndex).toUpperCase());
        shotsMade.setText(String.valueOf(shotsMadePrc));
        circularProgress.setProgress(shotsMadePrc);

        shotsDetails.setText(String.valueOf(make) + " / " + String.valueOf(attempts));

        // DURATION is read as whole seconds and scaled to milliseconds; the trailing multiply by
        // 1.0 does not change the value.
        final double durationMs = (double) (cursor.getLong(durationIndex) * 1000L) * 1.0; // in milliseconds

        int minutes = (int) (durationMs / 60000); // converting to min.
        // Seconds are the remainder after whole minutes; for example DURATION 125 gives 125000 ms,
        // minutes 2, seconds 125 - 120 = 5, shown as "02:05".
        int seconds = (int) (durationMs / 1000 - (double) minutes * 60);

        // Minutes are not capped, so 100 or more print with three digits.
        courtTime.setText(String.format("%02d:%02d", minutes, seconds));

        return view;
    }

    /**
     * Returns zero when no cursor is set, so callers can size their output before data arrives.
     */
    public int getCount() {
        if (cursor != null) {
            return cursor.getCount();
        } else {
            return 0;
        }
    }
}
