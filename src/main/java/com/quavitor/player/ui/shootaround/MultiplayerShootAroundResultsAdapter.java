/*
 * Binds multiplayer result rows from a cursor into list items, one player per row. swapCursor
 * caches the column indexes each time a cursor is set, and bindView reads them. newView inflates
 * each item once and stores a holder of its child views in the view tag, so recycled views skip
 * the lookups. Each row shows the upper-cased name, make percentage, "made / attempts" and court
 * time as mm:ss.
 */
package com.quavitor.player.ui.shootaround;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.quavitor.player.R;
import com.quavitor.player.utils.QuaviTorCalculator;

public class MultiplayerShootAroundResultsAdapter extends CursorAdapter {

    /**
     * Cached by swapCursor and reused by every bindView call; they are valid only for the cursor
     * most recently swapped in.
     */
    private int userNameColumnIndex;
    private int makesColumnIndex;
    private int attemptsColumnIndex;
    private int durationColumnIndex;

    public MultiplayerShootAroundResultsAdapter (Context context) {
        // Starts without a cursor and with flags 0, so data appears only once swapCursor is
        // called.
        super(context, null, 0);
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        // A null cursor leaves the old indexes in place; that is harmless because no rows are
        // bound without a cursor.
        if (cursor != null) {
            userNameColumnIndex = cursor.getColumnIndex("USER_NAME");
            makesColumnIndex = cursor.getColumnIndex("MAKE_COUNT");
            attemptsColumnIndex = cursor.getColumnIndex("ATTEMPT_COUNT");
            durationColumnIndex = cursor.getColumnIndex("DURATION");
        }

        return super.swapCursor(cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.multiplayer_results_item_view, parent, false);
        if (view != null) {
            // The holder goes in the tag so bindView can reuse the child views instead of
            // searching for them on each bind.
            view.setTag(new MultiplayerResultsViewHolder(view));
        }

        return view;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Relies on newView having set the tag; a view inflated elsewhere would fail this cast.
        MultiplayerResultsViewHolder viewHolder = (MultiplayerResultsViewHolder) view.getTag();

        final int make = cursor.getInt(makesColumnIndex);
        final int attempts = cursor.getInt(attemptsColumnIndex);

        // The same value fills both the percentage text and the circular progress bar.
        int shotsMadePrc = QuaviTorCalculator.calculateShotsPrc(make, attempts);

        viewHolder.userNameView.setText(cursor.getString(userNameColumnIndex).toUpperCase());
        viewHolder.shotsMadePrcView.setText(String.valueOf(shotsMadePrc));
        viewHolder.circularProgressView.setProgress(shotsMadePrc);

        viewHolder.shotsMadeView.setText(String.valueOf(make) + " / " + String.valueOf(attempts));

        // DURATION is read as seconds and scaled to milliseconds before being split into minutes
        // and seconds.
        final double durationMs = (double) (cursor.getLong(durationColumnIndex) * 1000L) * 1.0; // in milliseconds

        int minutes = (int) (durationMs / 60000); // converting to min.
        // Seconds are what is left after whole minutes; for example a DURATION of 61 gives minutes
        // 1, seconds 61 - 60 = 1, shown as "01:01".
        int seconds = (int) (durationMs / 1000 - (double) minutes * 60);

        viewHolder.courtTimeView.setText(String.format("%02d:%02d", minutes, seconds));
    }


    /**
     * Looks up each item's child views once, when the item is created.
     */
    private static class MultiplayerResultsViewHolder {

        private TextView userNameView;
        private ProgressBar circularProgressView;
        private TextView shotsMadePrcView;
        private TextView shotsMadeView;
        private TextView courtTimeView;

        private MultiplayerResultsViewHolder(View containerView) {
            userNameView = (TextView) containerView.findViewById(R.id.user_name);
            circularProgressView = (ProgressBar) containerView.findViewById(R.id.circle_progress);
            shotsMadePrcView = (TextView) containerView.findViewById(R.id.shots_made_prc);
            shotsMadeView = (TextView) containerView.findViewById(R.id.shots_made);
            courtTimeView = (TextView) containerView.findViewById(R.id.court_time);
        }
    }
}
