/*
 * Binds workout rows from a cursor into a list using three row layouts: featured, normal and
 * locked, chosen per position from the IS_FEATURED and IS_ALLOWED columns. The featured row's
 * name, description and image are copied into a separate sticky header view and into a
 * caller-owned StickyHeaderState, so a new adapter built with the same state can restore the
 * header. A scroll listener compares the featured row's top with the offset of its content block,
 * then shows either that row or the pinned header, never both. Column indexes are cached in
 * swapCursor, so binding, ids and view types all depend on that having run for the current cursor.
 */
package com.quavitor.player.ui.workouts;

import android.content.Context;
import android.database.Cursor;
import android.text.Spannable;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.quavitor.player.R;
import com.quavitor.player.network.image.STImageDownloader;

public class WorkoutsCursorAdapter extends CursorAdapter {
    /**
     * These values are the row types used by ListView recycling, so they must stay within 0 to
     * getViewTypeCount() - 1.
     */
    private static final int TYPE_FEATURED = 0;
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_LOCKED = 2;
    private View stickyHeader;
    private StickyHeaderState stickyHeaderState;
    private View headerViewDescription;

    /**
     * Owned by the caller and shared with the adapter, so it can outlive this adapter. Visibility
     * starts as INVISIBLE, so the header stays hidden until a scroll pins it, and top holds the
     * last pixel offset applied to the header.
     */
    public static class StickyHeaderState {
        public int visibility = View.INVISIBLE;
        public int top;
        public String name;
        public String description;
        public String image;
    }

    private int idColumnIndex;
    private int nameColumnIndex;
    private int descColumnIndex;
    private int drillsCountColumnIndex;
    private int isFeaturedColumnIndex;
    private int isAllowedColumnIndex;
    private int featuredImageColumnIndex;

    /**
     * Set to the most recently inflated featured row. It stays null until newView inflates one,
     * and the scroll listener uses that null to choose its branch.
     */
    private View headerView;

    public WorkoutsCursorAdapter(Context context, ListView listView, final View stickyHeader, StickyHeaderState stickyHeaderState) {
        super(context, null, 0);
        this.stickyHeader = stickyHeader;
        this.stickyHeaderState = stickyHeaderState;

        // Restores the header from saved state before any row is bound, so it looks the same
        // straight after the adapter is recreated.
        stickyHeader.setVisibility(stickyHeaderState.visibility);
        if (stickyHeaderState.visibility == View.VISIBLE) {
            ((TextView) stickyHeader.findViewById(R.id.item_name)).setText(stickyHeaderState.name.toUpperCase());
            ((TextView) stickyHeader.findViewById(R.id.item_desc)).setText(stickyHeaderState.description);
        }

        // The image is applied even while the header is hidden, so it is already loaded when the
        // header becomes visible.
        if (TextUtils.isEmpty(stickyHeaderState.image)) {
            ((ImageView) stickyHeader.findViewById(R.id.featured_img)).setImageResource(R.drawable.kickstartergraphic);
        } else {
            STImageDownloader.getInstance(context).loadImageByPath(stickyHeaderState.image, (ImageView) stickyHeader.findViewById(R.id.featured_img),
                    (ProgressBar) stickyHeader.findViewById(R.id.progress));
        }

        // setTop moves the header without a layout pass, and the next layout resets it.
        // Re-applying the stored offset on every global layout keeps the pinned position.
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                stickyHeader.setTop(stickyHeaderState.top);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (headerView != null) {
                    // Pin the sticky header once the featured item's content has scrolled past the top
                    if (headerView.getTop() < -headerViewDescription.getTop()) {
                        // Worked example: if the content block sits 120px into the featured row,
                        // the header is pinned once the row's top goes above -120. The header is
                        // then placed at -120, so only its content part shows at the top of the
                        // list.
                        stickyHeader.setTop(-headerViewDescription.getTop());
                        // Saved so the layout listener and any recreated adapter put the header
                        // back at the same offset.
                        WorkoutsCursorAdapter.this.stickyHeaderState.top = -headerViewDescription.getTop();
                        WorkoutsCursorAdapter.this.stickyHeaderState.visibility = View.VISIBLE;
                        stickyHeader.setVisibility(View.VISIBLE);
                        // The row is hidden while the header is shown, so the same content never
                        // appears twice.
                        headerView.setVisibility(View.INVISIBLE);
                    } else {
                        WorkoutsCursorAdapter.this.stickyHeaderState.visibility = View.INVISIBLE;
                        stickyHeader.setVisibility(View.INVISIBLE);
                        headerView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Until a featured row has been inflated there is nothing to measure, so the
                    // header keeps its stored offset.
                    stickyHeader.setTop(WorkoutsCursorAdapter.this.stickyHeaderState.top);
                }
            }
        });

    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // A null cursor leaves the previous indexes in place. getColumnIndex returns -1 for any
        // column the new cursor lacks.
        if (newCursor != null) {
            idColumnIndex = newCursor.getColumnIndex("SYSTEM_ID");
            nameColumnIndex = newCursor.getColumnIndex("NAME");
            descColumnIndex = newCursor.getColumnIndex("DESCRIPTION");
            isAllowedColumnIndex = newCursor.getColumnIndex("IS_ALLOWED");
            isFeaturedColumnIndex = newCursor.getColumnIndex("IS_FEATURED");
            drillsCountColumnIndex = newCursor.getColumnIndex("DRILLS_COUNT");
            featuredImageColumnIndex = newCursor.getColumnIndex("IMAGE_PATH");
        }
        return super.swapCursor(newCursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = null;
        // getItemViewType moves the cursor through getItem, but to the position it is already at,
        // so binding reads the same row.
        int viewType = getItemViewType(cursor.getPosition());
        switch (viewType) {
            case TYPE_FEATURED:
                view = inflater.inflate(R.layout.workouts_list_item_featured, parent, false);
                FeaturedWorkoutViewHolder featuredWorkoutViewHolder = new FeaturedWorkoutViewHolder(view);
                // Stored for the scroll listener. If the list holds more than one featured row,
                // the last one inflated wins.
                headerView = view;
                headerViewDescription = view.findViewById(R.id.featured_item_content);
                view.setTag(featuredWorkoutViewHolder);
                break;

            case TYPE_NORMAL:
                view = inflater.inflate(R.layout.list_item_normal, parent, false);
                WorkoutViewHolder workoutViewHolder = new WorkoutViewHolder(view);
                view.setTag(workoutViewHolder);
                break;

            case TYPE_LOCKED:
                view = inflater.inflate(R.layout.list_item_locked, parent, false);
                workoutViewHolder = new WorkoutViewHolder(view);
                view.setTag(workoutViewHolder);
                break;
        }
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String name = cursor.getString(nameColumnIndex);
        String desc = cursor.getString(descColumnIndex);
        int drillsCount = cursor.getInt(drillsCountColumnIndex);

        int viewType = getItemViewType(cursor.getPosition());
        switch (viewType) {
            case TYPE_FEATURED:
                FeaturedWorkoutViewHolder holder = (FeaturedWorkoutViewHolder) view.getTag();
                holder.titleTextView.setText(name.toUpperCase());
                // Each bind of the featured row refreshes the shared state and the sticky header,
                // so the header always mirrors the row's latest data.
                stickyHeaderState.name = name;
                ((TextView) stickyHeader.findViewById(R.id.item_name)).setText(name.toUpperCase());
                holder.descriptionTextView.setText(desc);
                stickyHeaderState.description = desc;
                ((TextView) stickyHeader.findViewById(R.id.item_desc)).setText(desc);
                String image = cursor.getString(featuredImageColumnIndex);
                stickyHeaderState.image = image;
                if (TextUtils.isEmpty(image)) {
                    holder.featuredImageView.setImageResource(R.drawable.kickstartergraphic);
                    ((ImageView) stickyHeader.findViewById(R.id.featured_img)).setImageResource(R.drawable.kickstartergraphic);
                } else {
                    // The same path is loaded twice, once into the row and once into the header,
                    // each with its own progress bar.
                    STImageDownloader.getInstance(context).loadImageByPath(image, holder.featuredImageView, holder.imageProgressView);
                    STImageDownloader.getInstance(context).loadImageByPath(image, (ImageView) stickyHeader.findViewById(R.id.featured_img),
                            (ProgressBar) stickyHeader.findViewById(R.id.progress));
                }
                break;

            case TYPE_NORMAL:
                WorkoutViewHolder workoutViewHolder = (WorkoutViewHolder) view.getTag();
                Spannable spanText = getNormalSpannableString(name, drillsCount);
                workoutViewHolder.nameTextView.setText(spanText);

                workoutViewHolder.descriptionTextView.setText(desc);

                break;

            case TYPE_LOCKED:
                workoutViewHolder = (WorkoutViewHolder) view.getTag();
                spanText = getLockedSpannableString(name, drillsCount);
                workoutViewHolder.nameTextView.setText(spanText);

                workoutViewHolder.descriptionTextView.setText(desc);

                break;
        }
    }

    /**
     * Builds "NAME  drills" and styles only the drills text. For example, name "Core" gives "CORE
     * " with length 6, so the span starts at 6 and covers the formatted drills count.
     */
    private Spannable getNormalSpannableString(String name, int drillsCount) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        TextAppearanceSpan appearanceSpan = new TextAppearanceSpan(mContext, R.style.list_item_sub_header_text_appearance);
        spannableStringBuilder.append(name.toUpperCase());
        spannableStringBuilder.append("  ");
        int start = spannableStringBuilder.length();
        String drillsCountString = mContext.getString(R.string.drills_count, drillsCount);
        spannableStringBuilder.append(drillsCountString);
        // Equals the builder's length, since the drills text is the last thing appended.
        int end = start + drillsCountString.length();
        // SPAN_INCLUSIVE_EXCLUSIVE means text inserted at the span's start takes the style, but
        // text appended after its end does not.
        spannableStringBuilder.setSpan(appearanceSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    private Spannable getLockedSpannableString(String name, int drillsCount) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // The first space is replaced visually by the lock icon, and the second space separates
        // the icon from the name.
        spannableStringBuilder.append("  ");
        ImageSpan imageSpan = new ImageSpan(mContext, R.drawable.lock, ImageSpan.ALIGN_BASELINE);
        spannableStringBuilder.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // Appending a Spanned copies its spans, shifted by the 2 leading characters, so the drills
        // styling survives.
        spannableStringBuilder.append(getNormalSpannableString(name, drillsCount));
        return spannableStringBuilder;
    }

    @Override
    public long getItemId(int position) {
        Cursor cursor = (Cursor) getItem(position);
        if (cursor != null) {
            // The id comes from the SYSTEM_ID column, not the row id, so stable ids follow that
            // column.
            return cursor.getLong(idColumnIndex);
        }
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        Cursor cursor = (Cursor) getItem(position);

        if (cursor != null) {
            // Featured is checked first, so a featured workout that is not allowed still shows as
            // featured. Only IS_ALLOWED == 0 locks a row, and any other value counts as normal.
            if (cursor.getInt(isFeaturedColumnIndex) == 1) {
                return TYPE_FEATURED;
            } else if (cursor.getInt(isAllowedColumnIndex) == 0) {
                return TYPE_LOCKED;
            } else {
                return TYPE_NORMAL;
            }
        } else {
            // Returned when getItem finds no row. ListView treats a negative type as not
            // recyclable.
            return -1;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three type constants above.
        return 3;
    }

    /**
     * Caches the featured layout's views, so binding does not repeat findViewById calls.
     */
    private static class FeaturedWorkoutViewHolder {
        private TextView titleTextView;
        private TextView descriptionTextView;
        private ImageView featuredImageView;
        private ProgressBar imageProgressView;

        public FeaturedWorkoutViewHolder(View convertView) {
            descriptionTextView = (TextView) convertView.findViewById(R.id.item_desc);
            titleTextView = (TextView) convertView.findViewById(R.id.item_name);
            featuredImageView = (ImageView) convertView.findViewById(R.id.featured_img);
            imageProgressView = (ProgressBar) convertView.findViewById(R.id.progress);
        }
    }

    /**
     * Used by both the normal and the locked layouts, which share the name and item_desc ids.
     */
    private static class WorkoutViewHolder {
        private TextView nameTextView;
        private TextView descriptionTextView;

        public WorkoutViewHolder(View convertView) {
            nameTextView = (TextView) convertView.findViewById(R.id.name);
            descriptionTextView = (TextView) convertView.findViewById(R.id.item_desc);
        }
    }

}
