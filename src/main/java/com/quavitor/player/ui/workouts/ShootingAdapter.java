/*
 * Binds a list of workout and user-drill definitions to list rows. For the row at position 2, it
 * also reports where the star and new icons sit on screen to a ShootingHintHelper, so the hint
 * overlay can highlight them. getItemViewType sorts each item into featured, normal or locked.
 * getView reuses or inflates a row, then fills the name, description and an info line from
 * whichever definition subclass it holds; locked rows get a lock image before the name. The helper
 * must be set through setUserHintHelper before position 2 is bound, because binding that row calls
 * it.
 */
package com.quavitor.player.ui.workouts;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavitor.player.R;
import com.quavitor.player.obj.BaseDefinition;
import com.quavitor.player.obj.UserDrillDefinition;
import com.quavitor.player.ui.shoot.Workouts;

import java.util.ArrayList;
import java.util.Locale;

public class ShootingAdapter extends BaseAdapter {

    /**
     * View type ids; they must stay between 0 and getViewTypeCount() minus one for ListView to
     * sort recycled rows by type.
     */
    private static final int TYPE_FEATURED = 0;
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_LOCKED = 2;

    private Context context;
    /**
     * The constructor replaces this default with the caller's list reference, so the adapter reads
     * whatever that list holds at each call.
     */
    private ArrayList<BaseDefinition> items = new ArrayList<>();

    private ShootingHintHelper hintHelper;

    public ShootingAdapter(Context context, ArrayList<BaseDefinition> items) {
        this.context = context;
        this.items = items;
    }

    private Spannable getNormalSpannableString(String workoutName) {
        SpannableStringBuilder ss = new SpannableStringBuilder();
        ss.append(workoutName.toUpperCase());
        return ss;
    }

    /**
     * Two spaces go first; the ImageSpan over index 0 to 1 draws the lock drawable in place of the
     * first space, and the second space stays as a gap, e.g. a name "pull up" shows as lock,
     * space, "PULL UP".
     */
    private Spannable getLockedSpannableString(String workoutName) {
        SpannableStringBuilder ss = new SpannableStringBuilder();
        ss.append("  ");
        ss.setSpan(new ImageSpan(context, R.drawable.lock, ImageSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ss.append(getNormalSpannableString(workoutName));
        return ss;
    }

    /**
     * Setting the helper also takes its single close-listener slot; on close the data set is
     * invalidated, so visible rows rebind and position 2 checks isActive() again for its new icon.
     */
    public void setUserHintHelper(ShootingHintHelper userHintHelper) {
        this.hintHelper = userHintHelper;
        hintHelper.setOnHintCloseListener(new ShootingHintHelper.OnHintCloseListener() {
            @Override
            public void onClose() {
                notifyDataSetInvalidated();
            }
        });
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * One kind for each of TYPE_FEATURED, TYPE_NORMAL and TYPE_LOCKED, although all three inflate
     * the same row layout.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Joins the first letter of each position with ", ", e.g. {"Guard", "Forward"} gives "G, F"; a
     * null array gives an empty string.
     */
    private String formatPositions(String[] positions) {
        StringBuilder builder = new StringBuilder();

        if (positions != null) {
            for (int i = 0; i < positions.length; i++) {
                builder.append(positions[i].charAt(0));
                // No separator after the last entry.
                if (i < positions.length - 1) {
                    builder.append(", ");
                }
            }
        }

        return builder.toString();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BaseDefinition item = (BaseDefinition) getItem(position);

        final WorkoutViewHolder holder;
        // Featured and normal rows are bound the same way; locked rows differ only in the lock
        // image, the drill info text and the absence of hint reporting.
        switch (getItemViewType(position)) {
            case TYPE_FEATURED:
            case TYPE_NORMAL:
                // A recycled convertView already carries its holder in its tag, so the
                // findViewById lookups run only for freshly inflated rows.
                if (convertView == null) {
                    convertView = View.inflate(context, R.layout.list_item_shooting_normal, null);
                    convertView.setTag(new WorkoutViewHolder(convertView));
                }

                holder = (WorkoutViewHolder) convertView.getTag();
                if (item instanceof Workouts.ItemWorkoutDefinition) {
                    Workouts.ItemWorkoutDefinition workout = (Workouts.ItemWorkoutDefinition) item;
                    holder.nameTextView.setText(getNormalSpannableString(workout.getName()));
                    holder.descriptionTextView.setText(workout.getDescription());
                    // For example, positions {"Guard", "Center"} with 8 drills give "G, C | 8
                    // DRILLS"; the positions list is copied into an array so formatPositions can
                    // index it.
                    holder.infoTextView.setText(String.format(Locale.getDefault(), "%s | %d DRILLS", formatPositions(workout.positions.toArray(new String[workout.positions.size()])), workout.getDrillsCount()));
                } else if (item instanceof UserDrillDefinition) {
                    UserDrillDefinition drill = (UserDrillDefinition) item;
                    holder.nameTextView.setText(getNormalSpannableString(drill.getName()));
                    holder.descriptionTextView.setText(drill.getDescription());
                    holder.infoTextView.setText(String.format(Locale.getDefault(), "%s | DRILL ", formatPositions(drill.getPositions())));
                }

                // Set on every bind so a recycled row does not keep the previous item's
                // recommended state.
                holder.starIcon.setSelected(item.isRecommended);

                // Only the row at position 2 measures its star icon for the overlay; a new
                // listener is added each time that row is bound.
                if (position == 2) {
                    holder.starIcon.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                        @Override
                        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            // Before the first real layout all four bounds are 0; that pass is
                            // skipped so the helper never receives an empty rectangle.
                            if (left == 0 && top == 0 && right == 0 && bottom == 0) {
                                // Layout not yet ready.
                                return;
                            }

                            int[] pos = new int[2];
                            // Screen coordinates are used because the overlay covers the whole
                            // window; the size comes from the layout bounds, e.g. left 900 and
                            // right 960 give a width of 60.
                            view.getLocationOnScreen(pos);

                            hintHelper.setStarIconValues(pos[0], pos[1], (right - left), (bottom - top));
                            // The listener removes itself after the first usable layout, so the
                            // rectangle is reported once per registration.
                            holder.starIcon.removeOnLayoutChangeListener(this);
                        }
                    });
                }

                // Reset on every bind because a recycled view may still show the icon from an
                // earlier bind of position 2.
                holder.newIcon.setVisibility(View.GONE);
                if (position == 2) {
                    // The new icon is shown, and its bounds reported, only while the helper's
                    // overlay is active.
                    if (hintHelper.isActive()) {
                        holder.newIcon.setVisibility(View.VISIBLE);
                        holder.newIcon.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                            @Override
                            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                if (left == 0 && top == 0 && right == 0 && bottom == 0) {
                                    // Layout not yet ready.
                                    return;
                                }

                                int[] pos = new int[2];
                                view.getLocationOnScreen(pos);

                                hintHelper.setNewItemValues(pos[0], pos[1], (right - left), (bottom - top));
                                holder.newIcon.removeOnLayoutChangeListener(this);
                            }
                        });
                    }
                }
                break;

            case TYPE_LOCKED:
                if (convertView == null) {
                    convertView = View.inflate(context, R.layout.list_item_shooting_normal, null);
                    convertView.setTag(new WorkoutViewHolder(convertView));
                }

                holder = (WorkoutViewHolder) convertView.getTag();
                if (item instanceof Workouts.ItemWorkoutDefinition) {
                    Workouts.ItemWorkoutDefinition workout = (Workouts.ItemWorkoutDefinition) item;
                    holder.nameTextView.setText(getLockedSpannableString(workout.getName()));
                    holder.descriptionTextView.setText(workout.getDescription());

                    holder.infoTextView.setText(String.format(Locale.getDefault(), "%s | %d DRILLS", formatPositions(workout.positions.toArray(new String[workout.positions.size()])), workout.getDrillsCount()));
                } else if (item instanceof UserDrillDefinition) {
                    UserDrillDefinition drill = (UserDrillDefinition) item;
                    holder.nameTextView.setText(getLockedSpannableString(drill.getName()));
                    holder.descriptionTextView.setText(drill.getDescription());

                    // Locked drills also show their measure, e.g. positions {"Guard"}, value 10
                    // and measure "SHOTS" give "G | DRILL | 10 SHOTS".
                    holder.infoTextView.setText(String.format(Locale.getDefault(), "%s | DRILL | %d %s", formatPositions(drill.getPositions()), drill.getMeasureValue(), drill.getMeasure()));
                }

                // Locked rows report no icon positions to the helper.
                holder.starIcon.setSelected(item.isRecommended);
                break;

            default:
                return null;
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        BaseDefinition item = (BaseDefinition) getItem(position);
        if (item instanceof Workouts.ItemWorkoutDefinition) {
            Workouts.ItemWorkoutDefinition workoutDefinition = (Workouts.ItemWorkoutDefinition) item;
            // The featured check comes before the allowed check, so a featured workout is never
            // shown as locked; other workouts are normal when allowed and locked otherwise.
            return workoutDefinition.isFeatured() ? TYPE_FEATURED : (workoutDefinition.isAllowed() ? TYPE_NORMAL : TYPE_LOCKED);
        } else if (item instanceof UserDrillDefinition) {
            UserDrillDefinition drillDefinition = (UserDrillDefinition) item;
            // Drills have no featured state: allowed gives normal, anything else gives locked.
            return drillDefinition.isAllowed() ? TYPE_NORMAL : TYPE_LOCKED;
        }

        return -1;
    }

    /**
     * Caches the five child views of a row so that rebinding a recycled row skips findViewById.
     */
    private static class WorkoutViewHolder {
        private TextView nameTextView;
        private TextView descriptionTextView;
        private TextView infoTextView;
        private ImageView starIcon;
        private ImageView newIcon;

        public WorkoutViewHolder(View view) {
            nameTextView = (TextView) view.findViewById(R.id.name);
            descriptionTextView = (TextView) view.findViewById(R.id.item_desc);
            infoTextView = (TextView) view.findViewById(R.id.item_info);
            starIcon = (ImageView) view.findViewById(R.id.star_icon);
            newIcon = (ImageView) view.findViewById(R.id.new_icon);
        }
    }

}
