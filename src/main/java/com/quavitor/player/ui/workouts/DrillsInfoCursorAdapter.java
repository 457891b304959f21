/*
 * Shows a drill's shot locations followed by its past workout history as one list, backed by up to
 * two cursors. Each cursor arrives separately through swapShotCursor and swapHistoryCursor. It is
 * wrapped with its column indexes resolved once, then combined so shot rows take positions 0 to
 * shots-1 and history rows follow. Every position-based method depends on that order: a position
 * below the shot count is both the list index and the shot cursor index, and anything at or above
 * it is a history row. Each section draws its own header and footer, and the shots header shows
 * the value given to setMeasureSum.
 */
package com.quavitor.player.ui.workouts;

import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.quavitor.player.App;
import com.quavitor.player.R;
import com.quavitor.player.obj.LocationType;
import com.quavitor.player.utils.FormatUtils;
import com.quavitor.player.utils.QuaviTorCalculator;

import java.util.Date;

public class DrillsInfoCursorAdapter extends CursorAdapter {

    /**
     * Column sets expected from the two source cursors; the wrapper constructors look columns up
     * by these names, and a cursor lacking one gets index -1 for it.
     */
    public static final String[] SHOTS_PROJECTION = new String[]{BaseColumns._ID, "DRILL_DEFINITION_ID", "IS_FREE_THROW", "MEASURE", "MEASURE_VALUE", "LOCATION", "LOCATION_ZONE", "ORDER_NO"};
    public static final String[] DRILLS_HISTORY_PROJECTION = new String[]{BaseColumns._ID, "WORKOUT_SYSTEM_ID", "NAME", "DATE_TS_START", "POINTS", "MAKE_COUNT", "ATTEMPT_COUNT"};

    /**
     * View type ids returned by getItemViewType; they must stay 0 and 1 because getViewTypeCount
     * reports two types.
     */
    public static final int SHOTS_LIST_TYPE = 0;
    public static final int HISTORY_LIST_TYPE = 1;

    private ShotCursorWrapper shotCursorWrapper;
    private DrillHistoryCursorWrapper drillHistoryCursorWrapper;
    /**
     * Total shown in the shots section header; it is read only when a shot row view is inflated.
     */
    private int measureSum = 0;

    public DrillsInfoCursorAdapter(Context context) {
        // Starts with no cursor; rows appear once one of the swap methods is called.
        super(context, null, 0);
    }

    /**
     * Replacing or clearing the shot cursor rebuilds the combined cursor and keeps the current
     * history cursor.
     */
    public void swapShotCursor(Cursor accShotCursor) {
        if (accShotCursor != null) {
            shotCursorWrapper = new ShotCursorWrapper(accShotCursor);
        } else {
            shotCursorWrapper = null;
        }
        swapCursors();
    }

    /**
     * Works like swapShotCursor for the history section; passing null leaves only the shots.
     */
    public void swapHistoryCursor(Cursor historyCursor) {
        if (historyCursor != null) {
            drillHistoryCursorWrapper = new DrillHistoryCursorWrapper(historyCursor);
        } else {
            drillHistoryCursorWrapper = null;
        }
        swapCursors();
    }

    // Shots come first, followed by the history rows
    private void swapCursors() {
        // With one cursor present, that cursor is used directly. With both, a new MergeCursor is
        // built on each call, so a history row's list position is its history position plus the
        // shot count. With neither, the adapter gets null and shows nothing.
        if (shotCursorWrapper == null) {
            swapCursor(drillHistoryCursorWrapper != null ? drillHistoryCursorWrapper.cursor : null);
        } else {
            if (drillHistoryCursorWrapper == null) {
                swapCursor(shotCursorWrapper.cursor);
            } else {
                swapCursor(new MergeCursor(new Cursor[]{shotCursorWrapper.cursor, drillHistoryCursorWrapper.cursor}));
            }
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        View v;
        // The layout is chosen from the position alone, so it matches the section the row falls
        // in.
        int type = getItemViewType(cursor.getPosition());
        if (type == SHOTS_LIST_TYPE) {
            v = inflater.inflate(R.layout.shot_location_item_layout, parent, false);
            if (v != null) {
                ShotViewHolder holder = new ShotViewHolder(v);
                // The header text is filled here rather than in bindView, so a reused shot row
                // keeps the measureSum that was current when it was first inflated.
                holder.columnNameField.setText(context.getString(R.string.shots, measureSum));
                v.setTag(holder);
            }
        } else {
            v = inflater.inflate(R.layout.drill_definition_history_list_item, parent, false);
            if (v != null) {
                UserHistoryViewHolder holder = new UserHistoryViewHolder(v);
                v.setTag(holder);
            }
        }
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final int position = cursor.getPosition();
        final int type = getItemViewType(position);
        if (type == SHOTS_LIST_TYPE) {
            ShotViewHolder holder = (ShotViewHolder) view.getTag();
            // Only the first shot row shows the section header and only the last one shows the
            // footer; isFirstItemInList and isLastItemInList hold the worked positions.
            holder.headerView.setVisibility(isFirstItemInList(position) ? View.VISIBLE : View.GONE);
            holder.footerView.setVisibility(isLastItemInList(position) ? View.VISIBLE : View.GONE);

            // The column indexes come from the shot wrapper but are read from the adapter cursor.
            // This works because MergeCursor reads from whichever sub-cursor holds the current
            // row.
            int orderNo = cursor.getInt(shotCursorWrapper.orderNoColumnIndex);
            holder.orderNoView.setText(String.valueOf(orderNo));
            String locationZone = cursor.getString(shotCursorWrapper.locationZoneColumnIndex);
            // The zone key is looked up in the app's loaded location types; when no type matches,
            // the description text is left unchanged.
            LocationType locationType = App.getInstance().getAppDataLoadManager().getLocationTypeFroKey(locationZone);
            if (locationType != null) {
                String label = locationType.getValue();
                holder.descView.setText(label);
            }

            String measure = cursor.getString(shotCursorWrapper.measureColumnIndex);
            String measureValue = cursor.getString(shotCursorWrapper.measureValueColumnIndex);
            // For example, MEASURE_VALUE "5" and MEASURE "makes" display as "5 MAKES".
            holder.shotsView.setText((measureValue + " " + measure).toUpperCase());

        } else {
            UserHistoryViewHolder holder = (UserHistoryViewHolder) view.getTag();
            holder.headerView.setVisibility(isFirstItemInList(position) ? View.VISIBLE : View.GONE);
            boolean isLastItem = isLastItemInList(position);
            holder.footerView.setVisibility(isLastItem ? View.VISIBLE : View.GONE);
            // The divider separates history rows, so it is hidden on the last one, where the
            // footer shows instead.
            holder.dividerView.setVisibility(isLastItem ? View.GONE : View.VISIBLE);

            int points = cursor.getInt(drillHistoryCursorWrapper.pointsColumnIndex);
            int attemptCount = cursor.getInt(drillHistoryCursorWrapper.attemptCountColumnIndex);
            int makeCount = cursor.getInt(drillHistoryCursorWrapper.makeCountColumnIndex);
            // The calculator derives the share of made shots out of attempts, and it is shown with
            // the points in one formatted string.
            int shotsPercent = QuaviTorCalculator.calculateShotsPrc(makeCount, attemptCount);
            holder.scoreField.setText(context.getString(R.string.history_score_value, points, shotsPercent));

            long dateMillis = cursor.getLong(drillHistoryCursorWrapper.dateColumnIndex);
            // The start timestamp is epoch milliseconds, formatted as full weekday, full month
            // name, two-digit day, and 12-hour time with an AM/PM marker.
            String displayDate = FormatUtils.formatDateTime(new Date(dateMillis), "EEEE, MMMM dd 'at' hh:mm a");
            holder.dateField.setText(displayDate);
        }
    }

    /**
     * getItem moves the merged cursor to the position, so c reads the requested row. The
     * WORKOUT_SYSTEM_ID value is returned only for history rows; shot rows and a missing history
     * cursor give null.
     */
    public String getHistoryItemId(int position) {
        Cursor c = (Cursor) getItem(position);
        int type = getItemViewType(position);
        if (c != null && drillHistoryCursorWrapper != null && type == HISTORY_LIST_TYPE) {
            return c.getString(drillHistoryCursorWrapper.idColumnIndex);
        }
        return null;
    }

    /**
     * Shots occupy the first positions, so the list position already is the index into the shot
     * cursor. It returns -1 for a history row or when no shots are loaded.
     */
    public int getShotIndex(int inListPos) {
        final int type = getItemViewType(inListPos);
        if (type == SHOTS_LIST_TYPE && shotCursorWrapper != null) {
            return inListPos;
        }
        return -1;
    }

    /**
     * Moves the shot cursor itself, not the adapter cursor, to read LOCATION. It returns -1 for
     * history rows or when no shot cursor is set.
     */
    public int getShotLocation(int inListPos) {
        final int type = getItemViewType(inListPos);
        if (type == SHOTS_LIST_TYPE && shotCursorWrapper != null) {
            shotCursorWrapper.cursor.moveToPosition(inListPos);
            return shotCursorWrapper.cursor.getInt(shotCursorWrapper.locationColumnIndex);
        }
        return -1;
    }

    /**
     * Like getShotLocation, but it checks the shot cursor before moving it; -1 comes back under
     * the same conditions.
     */
    public int getPositionedShotLocation(int inListPos) {
        if (shotCursorWrapper == null || shotCursorWrapper.cursor == null) {
            return -1;
        }
        shotCursorWrapper.cursor.moveToPosition(inListPos);
        final int type = getItemViewType(inListPos);
        if (shotCursorWrapper.cursor != null && shotCursorWrapper != null && type == SHOTS_LIST_TYPE) {
            return shotCursorWrapper.cursor.getInt(shotCursorWrapper.locationColumnIndex);
        }
        return -1;
    }

    /**
     * With 3 shots and 2 history rows, positions 0 and 3 start a section and get a header. With no
     * shots, only position 0 qualifies.
     */
    private boolean isFirstItemInList(int inListPos) {
        return ((inListPos == 0) || ((shotCursorWrapper != null) && (inListPos == shotCursorWrapper.cursor.getCount())));
    }

    private int getShotsCount() {
        return shotCursorWrapper != null ? shotCursorWrapper.cursor.getCount() : 0;
    }

    private int getHistoryCount() {
        return drillHistoryCursorWrapper != null ? drillHistoryCursorWrapper.cursor.getCount() : 0;
    }

    /**
     * In the same example, the shot footer falls at position 2 (3 - 1) and the history footer at
     * position 4 (3 + 2 - 1).
     */
    private boolean isLastItemInList(int inListPos) {
        int type = getItemViewType(inListPos);
        if (type == SHOTS_LIST_TYPE) {
            return inListPos == getShotsCount() - 1;
        } else {
            return inListPos == getShotsCount() + getHistoryCount() - 1;
        }
    }

    /**
     * getItem moves the merged cursor, and that moves the matching sub-cursor, so reading the
     * wrapped shot or history cursor returns the selected row. Shot rows yield the location type
     * label, history rows the NAME column, and anything else null.
     */
    public String getItemName(int inListPos) {
        Cursor c = (Cursor) getItem(inListPos);
        if (c != null) {
            int type = getItemViewType(inListPos);
            if (type == SHOTS_LIST_TYPE && shotCursorWrapper != null) {
                String locationZone = shotCursorWrapper.cursor.getString(shotCursorWrapper.locationZoneColumnIndex);
                LocationType locationType = App.getInstance().getAppDataLoadManager().getLocationTypeFroKey(locationZone);
                return locationType != null ? locationType.getValue() : null;
            }
            if (drillHistoryCursorWrapper != null && type == HISTORY_LIST_TYPE) {
                return drillHistoryCursorWrapper.cursor.getString(drillHistoryCursorWrapper.nameColumnIndex);
            }
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        if (getCursor() == null) {
            return super.getItemViewType(position);
        }
        if (position < getShotsCount()) {
            return SHOTS_LIST_TYPE;
        } else {
            return HISTORY_LIST_TYPE;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Affects only shot rows inflated after this call.
     */
    public void setMeasureSum(int measureSum) {
        this.measureSum = measureSum;
    }

    /**
     * Looks up a history row's views once and fixes the header title to the history label; the
     * date goes into the view with id desc.
     */
    private static class UserHistoryViewHolder {
        private TextView dateField;
        private TextView scoreField;
        private View headerView;
        private View footerView;
        private View dividerView;

        public UserHistoryViewHolder(View view) {
            dateField = (TextView) view.findViewById(R.id.desc);
            scoreField = (TextView) view.findViewById(R.id.score);
            headerView = view.findViewById(R.id.header_view);
            ((TextView) headerView.findViewById(R.id.header_name)).setText(R.string.history);
            footerView = view.findViewById(R.id.footer_view);
            dividerView = view.findViewById(R.id.list_divider);
        }
    }

    /**
     * Looks up a shot row's views once and sets the section title; newView then puts the measure
     * total into the column name view.
     */
    private static class ShotViewHolder {
        private View headerView;
        private View footerView;
        private TextView orderNoView;
        private TextView shotsView;
        private TextView descView;
        private TextView columnNameField;

        public ShotViewHolder(View view) {
            headerView = view.findViewById(R.id.header_view);
            footerView = view.findViewById(R.id.footer_view);
            orderNoView = (TextView) view.findViewById(R.id.order_no_view);
            shotsView = (TextView) view.findViewById(R.id.shots_view);
            descView = (TextView) view.findViewById(R.id.desc_view);

            headerView = view.findViewById(R.id.header_view);
            ((TextView) headerView.findViewById(R.id.header_name)).setText(R.string.shot_location);
            columnNameField = (TextView) headerView.findViewById(R.id.column_name);
            footerView = view.findViewById(R.id.footer_view);
        }
    }

    /**
     * Keeps a shot cursor with its column indexes resolved once, so binding avoids a name lookup
     * per row; a missing column gets -1.
     */
    private static class ShotCursorWrapper {
        private Cursor cursor;
        private int idColumnIndex;
        private int isFreeThrowColumnIndex;
        private int drillDefinitionColumnIndex;
        private int measureColumnIndex;
        private int measureValueColumnIndex;
        private int locationColumnIndex;
        private int locationZoneColumnIndex;
        private int orderNoColumnIndex;

        private ShotCursorWrapper(Cursor c) {
            cursor = c;
            idColumnIndex = cursor.getColumnIndex(BaseColumns._ID);
            isFreeThrowColumnIndex = cursor.getColumnIndex("IS_FREE_THROW");
            drillDefinitionColumnIndex = cursor.getColumnIndex("DRILL_DEFINITION_ID");
            measureColumnIndex = cursor.getColumnIndex("MEASURE");
            measureValueColumnIndex = cursor.getColumnIndex("MEASURE_VALUE");
            locationColumnIndex = cursor.getColumnIndex("LOCATION");
            locationZoneColumnIndex = cursor.getColumnIndex("LOCATION_ZONE");
            orderNoColumnIndex = cursor.getColumnIndex("ORDER_NO");
        }
    }

    /**
     * Does the same for the history cursor. Its id index points at WORKOUT_SYSTEM_ID rather than
     * _ID, and that value is what getHistoryItemId returns.
     */
    private static class DrillHistoryCursorWrapper {
        private Cursor cursor;
        private int idColumnIndex;
        private int nameColumnIndex;
        private int dateColumnIndex;
        private int pointsColumnIndex;
        private int makeCountColumnIndex;
        private int attemptCountColumnIndex;

        private DrillHistoryCursorWrapper(Cursor c) {
            cursor = c;
            idColumnIndex = cursor.getColumnIndex("WORKOUT_SYSTEM_ID");
            nameColumnIndex = cursor.getColumnIndex("NAME");
            dateColumnIndex = cursor.getColumnIndex("DATE_TS_START");
            pointsColumnIndex = cursor.getColumnIndex("POINTS");
            makeCountColumnIndex = cursor.getColumnIndex("MAKE_COUNT");
            attemptCountColumnIndex = cursor.getColumnIndex("ATTEMPT_COUNT");
        }
    }

}
