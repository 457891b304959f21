/*
 * Shows a feed of messages from a database cursor as list rows, in one of four layouts picked from
 * each row's message group: workout results with an image, likes and a follow control; user
 * activity with a follow button; alerts with accept and deny buttons; and plain activity.
 * swapCursor caches the column indexes that bindView and every accessor depend on, so a cursor
 * must come in through swapCursor before any row is bound. newView inflates a row and wires its
 * listeners once, and bindView fills the row again on every reuse. A tap either opens a screen
 * through FragmentContainerActivity builders or is passed to an OnMessageActionsListener with the
 * row position kept in the view holder. Words in the message text become styled, clickable links
 * driven by a JSON map of actions stored with each message.
 */
package com.quavitor.player.ui.profile;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.quavitor.player.FontManager;
import com.quavitor.player.Mixpanel;
import com.quavitor.player.R;
import com.quavitor.player.common.CustomTypefaceSpan;
import com.quavitor.player.common.STClickableSpan;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.image.ImageDownloadHelper;
import com.quavitor.player.network.image.STImageDownloader;
import com.quavitor.player.ui.camps.VCAssignedFragment;
import com.quavitor.player.ui.camps.VCTabbedFragment;
import com.quavitor.player.ui.homecourt.HomecourtLikesUserListFragment;
import com.quavitor.player.ui.shoot.Assigned;
import com.quavitor.player.ui.shootaround.ShootAroundResultsFragment;
import com.quavitor.player.ui.workouts.DrillDefinitionDetailsFragment;
import com.quavitor.player.ui.workouts.WorkoutDefinitionDetailsFragment;
import com.quavitor.player.ui.workouts.WorkoutResultsSummaryPagerFragment;
import com.quavitor.player.utils.FormatUtils;
import com.quavitor.player.utils.STSharedPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Set;

/**
 * Each row's tag holds its view holder. The holder's position field is rewritten on every bind, so
 * listeners created once in newView always act on the row currently shown, even after the list
 * recycles the view for another position.
 */
public class AlertsAdapter extends CursorAdapter {

    /**
     * View type ids returned by getItemViewType. They must stay within 0 to getViewTypeCount() -
     * 1, that is 0 to 3, because the list keeps a separate recycle pool per type and would fail on
     * values outside that range.
     */
    private static final int TYPE_ALERT_ACCEPT_DENY = 2;
    private static final int TYPE_WORKOUT_RESULTS = 0;
    private static final int TYPE_USER_ACTIVITY_CAN_FOLLOW = 1;
    private static final int TYPE_USER_ACTIVITY = 3;

    /**
     * Likes from fewer than this many users, so at most 7 names, are listed by name. With 8 or
     * more, only a counter button is shown.
     */
    private static final int MAX_USERNAMES_IN_LIKES = 8;
    /**
     * Used to load the row icon tied to this fragment, and its context is used for the adapter's
     * base context.
     */
    private final Fragment fragment;

    /**
     * Column indexes cached by swapCursor. A column missing from the cursor gets -1. Until the
     * first non-null cursor is swapped in, every index keeps its default of 0.
     */
    private int systemIdColumnIndex;
    private int dateTSColumnIndex;
    private int imagePathColumnIndex;
    private int messageColumnIndex;
    private int actionsColumnIndex;
    private int secondaryMessageColumnIndex;
    private int messageGroupColumnIndex;
    private int messageDataColumnIndex;
    private int isLikedColumnIndex;
    private int likeUrlColumnIndex;
    private int likeJsonColumnIndex;
    private int userIdColumnIndex;
    private int userNameColumnIndex;
    private int largeImageColumnIndex;
    private int isFollowingColumnIndex;
    private int workoutIdColumnIndex;
    private int isShootAroundColumnIndex;

    /**
     * Receives like, unlike, follow, accept and deny taps for a row position. It stays null until
     * setMessageActionsListener is called.
     */
    private OnMessageActionsListener messageActionsListener;
    /**
     * One parser shared by bindView and isShootAround, so each parse of message data reuses it
     * instead of creating a new one.
     */
    private JsonParser parser = new JsonParser();

    /**
     * Starts with a null cursor and flags 0, so no rows exist until swapCursor is called. The
     * fragment must already have a context at this point, because it is passed to the super
     * constructor.
     */
    public AlertsAdapter(Fragment fragment) {
        super(fragment.getContext(), null, 0);
        this.fragment = fragment;
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // A null cursor keeps the old indexes. They are not read while no cursor is set, because
        // getItem then returns null and no rows are bound.
        if (newCursor != null) {
            systemIdColumnIndex = newCursor.getColumnIndex("COLUMN_MESSAGE_SYSTEM_ID");
            dateTSColumnIndex = newCursor.getColumnIndex("COLUMN_MESSAGE_DATE_TS_CREATED");
            imagePathColumnIndex = newCursor.getColumnIndex("COLUMN_MESSAGE_IMAGE_PATH");
            messageColumnIndex = newCursor.getColumnIndex("COLUMN_MESSAGE_TEXT");
            actionsColumnIndex = newCursor.getColumnIndex("COLUMN_MESSAGE_ACTIONS");
            secondaryMessageColumnIndex = newCursor.getColumnIndex("COLUMN_MESSAGE_SECONDARY_TEXT");
            messageGroupColumnIndex = newCursor.getColumnIndex("COLUMN_MESSAGE_GROUP");
            messageDataColumnIndex = newCursor.getColumnIndex("COLUMN_MESSAGE_DATA");
            isLikedColumnIndex = newCursor.getColumnIndex("COLUMN_MESSAGE_IS_LIKED");
            likeUrlColumnIndex = newCursor.getColumnIndex("COLUMN_MESSAGE_LIKE_URL");
            likeJsonColumnIndex = newCursor.getColumnIndex("COLUMN_MESSAGE_LIKE_JSON");
            userIdColumnIndex = newCursor.getColumnIndex("COLUMN_MESSAGE_USER_ID");
            userNameColumnIndex = newCursor.getColumnIndex("COLUMN_MESSAGE_USER_NAME");
            largeImageColumnIndex = newCursor.getColumnIndex("COLUMN_MESSAGE_LARGE_IMAGE");
            isFollowingColumnIndex = newCursor.getColumnIndex("COLUMN_IS_FOLLOWING");
            workoutIdColumnIndex = newCursor.getColumnIndex("COLUMN_WORKOUT_ID");
            isShootAroundColumnIndex = newCursor.getColumnIndex("COLUMN_IS_SHOOT_AROUND");
        }
        // The indexes are updated before the cursor becomes current. That way any bind or accessor
        // call that uses the new cursor reads the right columns.
        return super.swapCursor(newCursor);
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType returns for real rows, which
        // are 0, 1, 2 and 3.
        return 4;
    }

    @Override
    public View newView(final Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // CursorAdapter has already moved the cursor to the row being created, so its position
        // gives the right view type. getItemViewType moves the cursor back to the same row.
        int viewType = getItemViewType(cursor.getPosition());
        View itemLayout;
        HomeCourtMessageViewHolder holder;
        // Each case inflates its own layout and wires listeners once. The listeners read
        // holder.position when tapped rather than capturing a position now, because the view is
        // later rebound to other rows.
        switch (viewType) {
            case TYPE_WORKOUT_RESULTS:
                itemLayout = inflater.inflate(R.layout.homecourt_message_workout_results_list_item, parent, false);

                final HomeCourtWorkoutMessageViewHolder workoutMessageViewHolder =
                        new HomeCourtWorkoutMessageViewHolder(itemLayout);

                workoutMessageViewHolder.workoutImageLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records an analytics event, then opens the results for the workout id
                        // stored in this row.
                        Mixpanel.track("User clicks on a shot chart from homecourt");

                        // getWorkoutId and isShootAround both move the adapter's cursor to the
                        // row's position before reading it.
                        String workoutIdSystem = getWorkoutId(workoutMessageViewHolder.position);
                        // Shoot-around results open their own results screen with a title. Other
                        // workouts open the results pager with no title and false as its second
                        // argument.
                        if (isShootAround(workoutMessageViewHolder.position)) {
                            new FragmentContainerActivity.Builder(context, ShootAroundResultsFragment.class)
                                    .setActivityTitle(context.getString(R.string.title_activity_shoot_around_results))
                                    .setFragmentArguments(ShootAroundResultsFragment.createArgumentsForSystemId(workoutIdSystem))
                                    .startActivity();
                        } else {

                            new FragmentContainerActivity.Builder(context, WorkoutResultsSummaryPagerFragment.class)
                                    .setFragmentArguments(
                                            WorkoutResultsSummaryPagerFragment.createArgumentsForSystemId(workoutIdSystem, false)
                                    )
                                    .startActivity();
                        }
                    }
                });

                // The counter button and the names text open the same screen: the list of users
                // who liked the post, loaded from this row's like URL.
                workoutMessageViewHolder.likeCounterBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String url = getLikeUrl(workoutMessageViewHolder.position);
                        new FragmentContainerActivity.Builder(context, HomecourtLikesUserListFragment.class)
                                .setFragmentArguments(HomecourtLikesUserListFragment.createArguments(url))
                                .setActivityTitle(context.getString(R.string.likes)).startActivity();
                    }
                });

                workoutMessageViewHolder.likedUsersTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String url = getLikeUrl(workoutMessageViewHolder.position);
                        new FragmentContainerActivity.Builder(context, HomecourtLikesUserListFragment.class)
                                .setFragmentArguments(HomecourtLikesUserListFragment.createArguments(url))
                                .setActivityTitle(context.getString(R.string.likes)).startActivity();
                    }
                });

                // The selected state, set in bindView from the liked column, decides whether the
                // tap is a like or an unlike. The listener must make the change; nothing is
                // toggled here, so the button updates only when the cursor is rebound.
                workoutMessageViewHolder.likeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (messageActionsListener != null) {
                            if (!workoutMessageViewHolder.likeBtn.isSelected()) {
                                Mixpanel.track("User Likes a post from homecourt");
                                messageActionsListener.onPerformItemAction(workoutMessageViewHolder.position,
                                        OnMessageActionsListener.ACTION_LIKE);
                            } else {
                                messageActionsListener.onPerformItemAction(workoutMessageViewHolder.position,
                                        OnMessageActionsListener.ACTION_UNLIKE);
                            }
                        }
                    }
                });
                // Records an analytics event and passes a follow request for this row's position
                // to the listener.
                workoutMessageViewHolder.followBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Mixpanel.track("User follows someone from homecourt");
                        messageActionsListener.onPerformItemAction(workoutMessageViewHolder.position,
                                OnMessageActionsListener.ACTION_FOLLOW);
                    }
                });
                holder = workoutMessageViewHolder;
                break;
            // A row for user activity whose author can be followed. Its only control is the follow
            // button, which is passed to the listener as ACTION_FOLLOW.
            case TYPE_USER_ACTIVITY_CAN_FOLLOW:
                itemLayout = inflater.inflate(R.layout.homecourt_follow_message_list_item, parent, false);
                final HomeCourtFollowMessageViewHolder workoutFollowMessageViewHolder =
                        new HomeCourtFollowMessageViewHolder(itemLayout);
                workoutFollowMessageViewHolder.followBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messageActionsListener.onPerformItemAction(workoutFollowMessageViewHolder.position,
                                OnMessageActionsListener.ACTION_FOLLOW);
                    }
                });
                holder = workoutFollowMessageViewHolder;
                break;
            // An alert row. Accept and deny are passed to the listener only when one is set;
            // otherwise the taps do nothing.
            case TYPE_ALERT_ACCEPT_DENY:
                itemLayout = inflater.inflate(R.layout.fragment_allerts_item, parent, false);
                final HomeCourtAlertMessageViewHolder alertMessageViewHolder =
                        new HomeCourtAlertMessageViewHolder(itemLayout);
                alertMessageViewHolder.acceptButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (messageActionsListener != null) {
                            messageActionsListener.onPerformItemAction(alertMessageViewHolder.position,
                                    OnMessageActionsListener.ACTION_ACCEPT_ALERT);
                        }
                    }
                });

                alertMessageViewHolder.denyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (messageActionsListener != null) {
                            messageActionsListener.onPerformItemAction(alertMessageViewHolder.position,
                                    OnMessageActionsListener.ACTION_DENY_ALERT);
                        }
                    }
                });
                holder = alertMessageViewHolder;
                break;
            // Covers TYPE_USER_ACTIVITY and any other value, including -1, with the plain layout
            // and the base holder.
            default:
                itemLayout = inflater.inflate(R.layout.homecourt_message_user_activity_list_item, parent, false);
                holder = new HomeCourtMessageViewHolder(itemLayout);
                // no action listeners for this type - no additional children views
        }

        // bindView finds the row's child views through this tag, so every layout must carry a
        // holder that extends HomeCourtMessageViewHolder.
        itemLayout.setTag(holder);
        return itemLayout;
    }

    @Override
    public void bindView(View itemLayout, Context context, final Cursor cursor) {

        // The creation time is stored as epoch milliseconds. It is shown only on alert rows,
        // formatted with the pattern "MMM.d" and upper-cased.
        long dateTS = cursor.getLong(dateTSColumnIndex);
        Date date = new Date(dateTS);

        HomeCourtMessageViewHolder holder = (HomeCourtMessageViewHolder) itemLayout.getTag();

        if (holder instanceof HomeCourtAlertMessageViewHolder) {
            ((HomeCourtAlertMessageViewHolder) holder).dateTextView.setText(FormatUtils.formatDateTime(date,
                    "MMM.d").toUpperCase());
        }
        // Must be set on every bind, because the click listeners wired once in newView read this
        // field to learn which row they belong to.
        holder.position = cursor.getPosition();

        // The text column must hold a non-null value, since indexOf is called on it next.
        String message = cursor.getString(messageColumnIndex);
        // The text is split at the first "wants". For "Sam wants to follow you" the header gets
        // "Sam " and the secondary line gets "wants to follow you". Without "wants" the whole text
        // goes to the header.
        int endPos = message.indexOf("wants");
        if (endPos < 0) {
            endPos = message.length();
        }
        String headerMessage = message.substring(0, endPos);
        holder.messageTextView.setText(headerMessage);
        holder.secondaryMessageTextView.setText(message.substring(endPos, message.length()));
        // Both halves go through addMessageActions, which replaces the plain text just set with
        // styled text. An action word that crosses the split point is matched in neither half.
        // Both calls get the same actions JSON, so they leave the icon listener in the same final
        // state.
        addMessageActions(context, holder, holder.messageTextView, headerMessage, cursor.getString(actionsColumnIndex));
        addMessageActions(context, holder, holder.secondaryMessageTextView, message.substring(endPos), cursor.getString(actionsColumnIndex));

        // The view type is worked out again from the cursor rather than read from the holder, and
        // the holder's class is checked against it below.
        int itemType = getItemViewType(cursor.getPosition());

        String imageUri = cursor.getString(imagePathColumnIndex);
        // The icon is loaded for every row type, from the image path column.
        ImageDownloadHelper.loadWithFragment(fragment, imageUri, holder.icon);

        boolean isCurrentUser;
        boolean isFollowing;
        // Alert rows and plain activity rows need nothing beyond the shared text and icon, so the
        // switch has no cases for them.
        switch (itemType) {
            case TYPE_WORKOUT_RESULTS:
                // Stops binding the rest of the row if the tag holds a different holder class from
                // the one this view type expects.
                if (!(holder instanceof HomeCourtWorkoutMessageViewHolder)) {
                    return;
                }
                final HomeCourtWorkoutMessageViewHolder workoutMessageViewHolder = (HomeCourtWorkoutMessageViewHolder) holder;
                final String messageData = cursor.getString(messageDataColumnIndex);

                // With no message data, the whole data panel is hidden: image, likes and follow
                // controls.
                if (!TextUtils.isEmpty(messageData)) {
                    // The data must parse to a JSON object, or the cast fails. When a large image
                    // path is present, it must also hold isShootAround, isShotMap and
                    // createdbyApp, because get returns null for a missing key and the next getAs
                    // call would then fail.
                    JsonObject jsonObject = (JsonObject) parser.parse(messageData);
                    final String largeImagePath = cursor.getString(largeImageColumnIndex);
                    workoutMessageViewHolder.messageDataPanel.setVisibility(View.VISIBLE);
                    // Clears the bitmap left over from a recycled row before the new image loads,
                    // so a stale picture never shows during the download.
                    workoutMessageViewHolder.workoutResultsImage.setImageBitmap(null);
                    if (!TextUtils.isEmpty(largeImagePath)) {
                        workoutMessageViewHolder.workoutImageLayout.setVisibility(View.VISIBLE);
                        boolean isShootAround = jsonObject.get("isShootAround").getAsBoolean();
                        boolean isShotMap = jsonObject.get("isShotMap").getAsBoolean();
                        String createByApp = jsonObject.get("createdbyApp").getAsString();

                        // Workout results, or shot maps whose createdbyApp is not "QUAVITOR",
                        // use the taller workout image height. Other shoot-arounds use the
                        // shoot-around height. The height is changed in place, so requestLayout is
                        // needed for it to apply.
                        if (!isShootAround || (isShotMap && !"QUAVITOR".equals(createByApp))) {
                            workoutMessageViewHolder.workoutImageLayout.getLayoutParams().height = context.getResources().
                                    getDimensionPixelSize(R.dimen.homecourt_workout_image_height);

                            workoutMessageViewHolder.workoutImageLayout.requestLayout();
                            // This branch passes false and true as two extra flags to the
                            // downloader. The shoot-around branch below uses the shorter overload.
                            STImageDownloader.getInstance(context).loadImageByPath(largeImagePath,
                                    workoutMessageViewHolder.workoutResultsImage, workoutMessageViewHolder.workoutResultPhotoProgressView, false, true);
                        } else {
                            workoutMessageViewHolder.workoutImageLayout.getLayoutParams().height = context.getResources().
                                    getDimensionPixelSize(R.dimen.homecourt_workout_shoot_around_image_height);

                            workoutMessageViewHolder.workoutImageLayout.requestLayout();
                            STImageDownloader.getInstance(context).loadImageByPath(largeImagePath,
                                    workoutMessageViewHolder.workoutResultsImage, workoutMessageViewHolder.workoutResultPhotoProgressView);
                        }
                    } else {
                        // With no large image, only the image area is hidden. The likes and follow
                        // controls below are still bound.
                        workoutMessageViewHolder.workoutImageLayout.setVisibility(View.GONE);
                    }
                    // Only the value 1 counts as liked. Any other stored value shows the button as
                    // not liked.
                    boolean isLiked = cursor.getInt(isLikedColumnIndex) == 1;
                    workoutMessageViewHolder.likeBtn.setSelected(isLiked);

                    // the stored list of liked users is adjusted to the local like state
                    String likeJson = cursor.getString(likeJsonColumnIndex);
                    // Stays null when the column is empty, and then both the names text and the
                    // counter are hidden.
                    ArrayList<String> likedUsers = null;
                    if (!TextUtils.isEmpty(likeJson)) {
                        likedUsers = GsonHolder.getGSONInstance()
                                .fromJson(likeJson, new TypeToken<ArrayList<String>>() {}.getType());
                    }

                    if (likedUsers != null) {
                        // The current user is matched by the user name stored in preferences.
                        // Example: if the stored list is [ann, bo] and the row is liked locally by
                        // cy, the list becomes [cy, ann, bo]. If the row is unliked locally by bo,
                        // the list becomes [ann].
                        String userName = STSharedPreferences.getInstance(context).getUserName();
                        boolean userNameInList = likedUsers.contains(userName);
                        // if this list should contains userName - add it
                        if (isLiked && !userNameInList) {
                            likedUsers.add(0, userName);
                        } else if (!isLiked && userNameInList) {
                            // if this list should NOT contains userName - remove it
                            likedUsers.remove(userName);
                        }

                        if (likedUsers.size() > 0) {

                            // Example: three names show as the like icon followed by "ann, bo,
                            // cy". Eight names show only the counter, built from
                            // R.string.like_counter with 8.
                            if (likedUsers.size() < MAX_USERNAMES_IN_LIKES) {
                                SpannableStringBuilder spannable = new SpannableStringBuilder();
                                spannable.append("  "); // offset for image
                                ImageSpan imageSpan =
                                        new ImageSpan(mContext, R.drawable.like_small, DynamicDrawableSpan.ALIGN_BASELINE);
                                // The image span covers only the first of the two leading spaces.
                                // The second space remains as a gap between the icon and the
                                // names.
                                spannable.setSpan(imageSpan, 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                                StringBuilder likedUserStrBuffer = new StringBuilder();
                                for (String userLiked : likedUsers) {
                                    likedUserStrBuffer.append(userLiked);
                                    likedUserStrBuffer.append(", ");
                                }
                                // Cuts off the trailing ", ". The list is not empty here, so the
                                // buffer has at least those two characters.
                                spannable.append(likedUserStrBuffer.toString().
                                        substring(0, likedUserStrBuffer.length() - 2));
                                workoutMessageViewHolder.likedUsersTextView.setText(spannable);
                                workoutMessageViewHolder.likedUsersTextView.setVisibility(View.VISIBLE);
                                workoutMessageViewHolder.likeCounterBtn.setVisibility(View.GONE);
                            } else {
                                workoutMessageViewHolder.likedUsersTextView.setVisibility(View.GONE);
                                workoutMessageViewHolder.likeCounterBtn.setVisibility(View.VISIBLE);
                                workoutMessageViewHolder.likeCounterBtn.setText(context.getResources().
                                        getString(R.string.like_counter, likedUsers.size()));
                            }
                        } else {
                            workoutMessageViewHolder.likeCounterBtn.setVisibility(View.GONE);
                            workoutMessageViewHolder.likedUsersTextView.setVisibility(View.GONE);
                        }
                    } else {
                        workoutMessageViewHolder.likeCounterBtn.setVisibility(View.GONE);
                        workoutMessageViewHolder.likedUsersTextView.setVisibility(View.GONE);
                    }

                    // On the user's own post, neither the follow button nor the following label is
                    // shown. The check compares the row's user id with the id stored in
                    // preferences.
                    isCurrentUser = cursor.getLong(userIdColumnIndex) == STSharedPreferences.getInstance(context).getUserID();
                    if (isCurrentUser) {
                        workoutMessageViewHolder.followBtn.setVisibility(View.GONE);
                        workoutMessageViewHolder.followingLbl.setVisibility(View.GONE);
                    } else {
                        // Only the value 1 counts as already following. The follow button appears
                        // for any other value.
                        isFollowing = cursor.getInt(isFollowingColumnIndex) == 1;
                        if (isFollowing == false) {
                            workoutMessageViewHolder.followBtn.setVisibility(View.VISIBLE);
                            workoutMessageViewHolder.followingLbl.setVisibility(View.GONE);
                        } else {
                            workoutMessageViewHolder.followBtn.setVisibility(View.GONE);
                            workoutMessageViewHolder.followingLbl.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    workoutMessageViewHolder.messageDataPanel.setVisibility(View.GONE);
                }
                break;

            // Same rule as in workout rows: the label is shown when the followed column is 1, and
            // the button is shown otherwise. Here flag is always true, so the check is the same as
            // isFollowing.
            case TYPE_USER_ACTIVITY_CAN_FOLLOW:
                if (holder instanceof HomeCourtFollowMessageViewHolder) {
                    HomeCourtFollowMessageViewHolder workoutFollowMessageViewHolder =
                            (HomeCourtFollowMessageViewHolder) holder;
                    boolean flag = true;
                    isFollowing = cursor.getInt(isFollowingColumnIndex) == 1;
                    if (isFollowing == flag) {
                        workoutFollowMessageViewHolder.followBtn.setVisibility(View.GONE);
                        workoutFollowMessageViewHolder.followingLbl.setVisibility(View.VISIBLE);
                    } else {
                        workoutFollowMessageViewHolder.followBtn.setVisibility(View.VISIBLE);
                        workoutFollowMessageViewHolder.followingLbl.setVisibility(View.GONE);
                    }
                }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // getItem moves the adapter's shared cursor to the position and returns it. It returns
        // null when there is no valid cursor.
        Cursor cursor = (Cursor) getItem(position);

        if (cursor != null) {
            String messageGroup = cursor.getString(messageGroupColumnIndex);

            // The mapping is: WORKOUT_RESULTS gives 0, USER_ACTIVITY_CANFOLLOW gives 1,
            // ALERT_ACCEPT_DENY gives 2, and any other group, including null, gives 3.
            if ("WORKOUT_RESULTS".equals(messageGroup)) {
                return TYPE_WORKOUT_RESULTS;
            } else {
                if ("ALERT_ACCEPT_DENY".equals(messageGroup)) {
                    return TYPE_ALERT_ACCEPT_DENY;
                }
                if ("USER_ACTIVITY_CANFOLLOW".equals(messageGroup)) {
                    return TYPE_USER_ACTIVITY_CAN_FOLLOW;
                }
            }

            return TYPE_USER_ACTIVITY;
        }
        // Returned only when there is no valid cursor. The value is outside 0 to 3, and newView
        // maps it to the plain layout.
        return -1;
    }

    /**
     * Makes words in the message clickable. Each key of the actions JSON object is a word to find
     * in the message, and its value describes where a tap goes. Every occurrence of the word gets
     * the click span, the link typeface, the link color and, for the QuaviTor flavor, 1.22x
     * size.
     */
    private void addMessageActions(final Context context, HomeCourtMessageViewHolder viewHolder, TextView textView, String message, String actions) {
        // Spans are added to a builder that starts with a copy of the text, and the builder is set
        // on the view only at the end.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(message);

        JsonParser jsonParser = new JsonParser();
        // Null actions, or JSON that is not an object such as an array, become an empty object.
        // The text is then set with no spans at all.
        JsonElement parsed = actions != null ? jsonParser.parse(actions) : new JsonObject();
        JsonObject root = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        Set<Map.Entry<String, JsonElement>> entrySet = root.entrySet();
        // Only a "USER" action gives the icon a click listener. It is cleared first, so a recycled
        // row does not keep the previous user's listener. With several entries, the last handled
        // one decides the icon's listener.
        viewHolder.icon.setOnClickListener(null);
        for (Map.Entry<String, JsonElement> entry : entrySet) {
            final String word = entry.getKey();
            // Each value must be a JSON object, or getAsJsonObject fails. An entry with no
            // "action" field, or with an action not listed below, leaves actionSpan null but is
            // still styled.
            JsonObject actionObject = entry.getValue().getAsJsonObject();
            STClickableSpan actionSpan = null;
            if (actionObject.has("action")) {
                String action = actionObject.get("action").getAsString();

                // The keys each action needs must be present, because get returns null for a
                // missing key. teamId, virtualCampId and userId are read without a has check,
                // while the other ids are optional.
                switch (action) {
                    case "ASSIGNEDWORKOUT":
                    case "ASSIGNEDDRILL":
                        // Both assigned workouts and assigned drills open the Assigned screen for
                        // the given team.
                        final long teamId = actionObject.get("teamId").getAsLong();
                        actionSpan = new STClickableSpan(false) {
                            @Override
                            public void onClick(View widget) {
                                new FragmentContainerActivity.Builder(context, Assigned.class)
                                        .setFragmentArguments(Assigned.createArguments(teamId))
                                        .setActivityTitle(context.getString(R.string.assigned_tab))
                                        .startActivity();
                            }
                        };
                        viewHolder.icon.setOnClickListener(null);
                        break;
                    case "ASSIGNEDVIRTUALCAMPWORKOUT":
                        // Opens the tabbed camp screen for this camp, with the assigned fragment's
                        // class name passed as the tab to show.
                        final long virtualCampId = actionObject.get("virtualCampId").getAsLong();
                        actionSpan = new STClickableSpan(false) {
                            @Override
                            public void onClick(View widget) {
                                new FragmentContainerActivity.Builder(context, VCTabbedFragment.class)
                                        .setFragmentArguments(VCTabbedFragment.createArguments(virtualCampId,
                                                VCAssignedFragment.class.getName()))
                                        .setActivityTitle(context.getString(R.string.assigned_tab))
                                        .startActivity();
                            }
                        };
                        viewHolder.icon.setOnClickListener(null);
                        break;
                    case "DRILLDEFINITION":
                        // A drill result's workout id takes priority and opens the workout
                        // results. Otherwise the drill definition id opens the drill details,
                        // titled with the upper-cased word. If neither id is present, a tap does
                        // nothing.
                        final String drillDefinitionId = actionObject.has("drillDefinitionId")
                                ? actionObject.get("drillDefinitionId").getAsString() : null;
                        final String drillWorkoutId = actionObject.has("workoutId")
                                ? actionObject.get("workoutId").getAsString() : null;
                        actionSpan = new STClickableSpan(false) {
                            @Override
                            public void onClick(View widget) {
                                if (drillWorkoutId != null) {
                                    new FragmentContainerActivity.Builder(context, WorkoutResultsSummaryPagerFragment.class)
                                            .setFragmentArguments(
                                                    WorkoutResultsSummaryPagerFragment.createArgumentsForSystemId(drillWorkoutId, false))
                                            .startActivity();
                                } else if (drillDefinitionId != null) {
                                    new FragmentContainerActivity.Builder(context, DrillDefinitionDetailsFragment.class)
                                            .setFragmentArguments(DrillDefinitionDetailsFragment.createArguments(drillDefinitionId, false))
                                            .setActivityTitle(word.toUpperCase())
                                            .startActivity();
                                }
                            }
                        };
                        viewHolder.icon.setOnClickListener(null);
                        break;
                    case "WORKOUTDEFINITION":
                        // -1 stands for "no definition id" in the click logic below.
                        final long workoutDefinitionId = actionObject.has("workoutDefinitionId")
                                ? actionObject.get("workoutDefinitionId").getAsLong() : -1L;
                        final String workoutId = actionObject.has("workoutId")
                                ? actionObject.get("workoutId").getAsString() : null;
                        actionSpan = new STClickableSpan(false) {
                            @Override
                            public void onClick(View widget) {
                                // With a workout id, a definition id of 0 or more opens the
                                // workout results, and -1 opens the shoot-around results. Without
                                // a workout id, only a positive definition id opens the definition
                                // details; 0 or -1 does nothing.
                                if (workoutId != null) {
                                    // without a workout definition the results belong to a shoot around
                                    if (workoutDefinitionId >= 0L) {
                                        new FragmentContainerActivity.Builder(context, WorkoutResultsSummaryPagerFragment.class)
                                                .setFragmentArguments(
                                                        WorkoutResultsSummaryPagerFragment.createArgumentsForSystemId(workoutId, false))
                                                .startActivity();
                                    } else {
                                        new FragmentContainerActivity.Builder(context, ShootAroundResultsFragment.class)
                                                .setActivityTitle(context.getString(R.string.title_activity_shoot_around_results))
                                                .setFragmentArguments(ShootAroundResultsFragment.createArgumentsForSystemId(workoutId))
                                                .startActivity();
                                    }
                                } else if (workoutDefinitionId > 0L) {
                                    new FragmentContainerActivity.Builder(context, WorkoutDefinitionDetailsFragment.class)
                                            .setFragmentArguments(WorkoutDefinitionDetailsFragment.createArguments(workoutDefinitionId))
                                            .setActivityTitle(word.toUpperCase())
                                            .startActivity();
                                }
                            }
                        };
                        viewHolder.icon.setOnClickListener(null);
                        break;
                    case "USER":
                        // userName is optional. When it is absent, the profile screen opens with a
                        // null title.
                        final long userId = actionObject.get("userId").getAsLong();
                        final String userName = actionObject.has("userName") ? actionObject.get("userName").getAsString() : null;
                        final STClickableSpan userActionSpan = new STClickableSpan(false) {
                            @Override
                            public void onClick(View widget) {
                                new FragmentContainerActivity.Builder(context, OtherPlayerProfileFragment.class)
                                        .setFragmentArguments(OtherPlayerProfileFragment.createArguments(userId))
                                        .setActivityTitle(userName != null ? userName.toUpperCase() : null)
                                        .startActivity();
                            }
                        };
                        actionSpan = userActionSpan;
                        // A tap on the row icon calls the same span's onClick, so the icon and the
                        // name open the same profile. This happens even when the word never
                        // appears in the text.
                        viewHolder.icon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                userActionSpan.onClick(v);
                            }
                        });
                        break;
                }
            }

            // The link typeface depends only on the flavor-name string resource, so it comes out
            // the same for every entry.
            FontManager fontManager = FontManager.getInstance();
            Typeface myTypeface;
            if(context.getString(R.string.terminal23_flavor_name).equals("QuaviTor")) {
                myTypeface = fontManager.getFont(context,context.getString(R.string.font_nhg_display_75_bold));
            } else {
                myTypeface = fontManager.getFont(context, context.getString(R.string.font_edmondsans_regular));
            }

            // Every occurrence is styled, matched as a case-sensitive substring, so "Sam" also
            // matches inside "Samantha". Example: the word "Bo" in "Bo and Bo" gets spans at 0 to
            // 2 and 7 to 9.
            int wordPosition = message.indexOf(word, 0);
            while (wordPosition >= 0) {
                spannableStringBuilder.setSpan(
                        actionSpan,
                        wordPosition,
                        wordPosition + word.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.setSpan(
                        new CustomTypefaceSpan(myTypeface),
                        wordPosition,
                        wordPosition + word.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                // Links share one color resource, no matter which action they carry.
                spannableStringBuilder.setSpan(
                        new ForegroundColorSpan(ContextCompat.getColor(context, R.color.homecourt_other_user_name_text_color)),
                        wordPosition,
                        wordPosition + word.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                // Links are drawn 1.22 times larger only when the flavor-name string resource
                // matches this fixed value.
                if(context.getString(R.string.terminal23_flavor_name).equals("QuaviTor")) {
                    spannableStringBuilder.setSpan(
                            new RelativeSizeSpan(1.22f),
                            wordPosition,
                            wordPosition + word.length(),
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                // The search resumes after the current match, so overlapping occurrences are never
                // styled twice.
                wordPosition = message.indexOf(word, wordPosition + word.length());
            }
        }
        // Replaces whatever text the view held, including the plain text bindView set just before
        // this call.
        textView.setText(spannableStringBuilder);
    }

    @Override
    public long getItemId(int position) {
        // Item ids come from the system id column read as a long. With no valid cursor, the id
        // falls back to CursorAdapter's own.
        Cursor cursor = (Cursor) getItem(position);
        return cursor != null ? cursor.getLong(systemIdColumnIndex) : super.getItemId(position);
    }

    private boolean isFirstInGroup(Cursor cursor) {
        if (cursor != null) {
            int position = cursor.getPosition();
            long currentTS = cursor.getLong(dateTSColumnIndex);
            long previousTS = cursor.moveToPrevious() ? cursor.getLong(dateTSColumnIndex) : 0;
            cursor.moveToPosition(position);

            Calendar previous = Calendar.getInstance();
            previous.setTimeInMillis(previousTS);

            Calendar current = Calendar.getInstance();
            current.setTimeInMillis(currentTS);

            return current.get(Calendar.YEAR) != previous.get(Calendar.YEAR)
                    || current.get(Calendar.MONTH) != previous.get(Calendar.MONTH)
                    || current.get(Calendar.DAY_OF_MONTH) != previous.get(Calendar.DAY_OF_MONTH);
        }
        return false;
    }

    /**
     * Returns the row's creation time as a Date, or null when there is no valid cursor. It moves
     * the shared cursor to the position.
     */
    public Date getTSDate(int position) {
        Date result = null;
        Cursor cursor = (Cursor) getItem(position);
        if (cursor != null) {
            long tsDate = cursor.getLong(dateTSColumnIndex);
            result = new Date(tsDate);
        }
        return result;
    }

    /**
     * Used by the workout image click. It returns null when there is no valid cursor, and it moves
     * the shared cursor.
     */
    private String getWorkoutId(int position) {
        Cursor cursor = (Cursor) getItem(position);
        String result = null;
        if (cursor != null) {
            result = cursor.getString(workoutIdColumnIndex);
        }
        return result;
    }

    /**
     * Can be replaced or cleared at any time. The row listeners read this field each time they are
     * tapped.
     */
    public void setMessageActionsListener(OnMessageActionsListener messageActionsListener) {
        this.messageActionsListener = messageActionsListener;
    }

    /**
     * Moves the current cursor straight to the position and reads the like URL. It returns null
     * only when no cursor is set.
     */
    String getLikeUrl(int position) {
        String result = null;
        Cursor cursor = getCursor();
        if (cursor != null) {
            cursor.moveToPosition(position);
            result = cursor.getString(likeUrlColumnIndex);
        }
        return result;
    }

    /**
     * Returns 0 when no cursor is set. Otherwise it moves the cursor to the position and reads the
     * user id column.
     */
    public long getUserId(int position) {
        long result = 0;
        Cursor cursor = getCursor();
        if (cursor != null) {
            cursor.moveToPosition(position);
            result = cursor.getLong(userIdColumnIndex);
        }
        return result;
    }

    /**
     * Returns the user name column for the row, or null when no cursor is set.
     */
    public String getUserName(int position) {
        String result = null;
        Cursor cursor = getCursor();
        if (cursor != null) {
            cursor.moveToPosition(position);
            result = cursor.getString(userNameColumnIndex);
        }
        return result;
    }

    /**
     * Reads the same system id column as getItemId, but as a string.
     */
    public String getMessageId(int position) {
        String result = null;
        Cursor cursor = getCursor();
        if (cursor != null) {
            cursor.moveToPosition(position);
            result = cursor.getString(systemIdColumnIndex);
        }
        return result;
    }

    /**
     * The answer comes from the shoot-around column, where 1 means true. It returns false when no
     * cursor is set.
     */
    public boolean isShootAround(int position) {
        boolean result = false;
        Cursor cursor = getCursor();
        if (cursor != null) {
            cursor.moveToPosition(position);
            String messageData = cursor.getString(messageDataColumnIndex);
            if (!TextUtils.isEmpty(messageData)) {
                JsonObject jsonObject = (JsonObject) parser.parse(messageData);
                jsonObject.get("isShotMap").getAsBoolean();
            }
            result = cursor.getInt(isShootAroundColumnIndex) == 1 ? true : false;
        }
        return result;
    }

    /** User interaction listener */
    public static interface OnMessageActionsListener {
        /** Alert result callback */
        int ACTION_ACCEPT_ALERT = 0x1;
        /** Deny alert result callback */
        int ACTION_DENY_ALERT   = 0x2;

        /**
         * Like
         */
        int ACTION_LIKE = 0x3;

        /**
         * Unlike
         */
        int ACTION_UNLIKE = 0x4;

        /** Follow */
        int ACTION_FOLLOW = 0x5;

        /**
         * position is the adapter row taken from the tapped row's holder. actionIndex is one of
         * the ACTION_ constants above.
         */
        public abstract void onPerformItemAction(int position, int actionIndex);
    }

    /**
     * Adds the image area, like controls and follow controls that only workout result rows show.
     * Each view is looked up by id once, when the holder is created.
     */
    private static class HomeCourtWorkoutMessageViewHolder extends HomeCourtMessageViewHolder {

        public ImageButton likeBtn;
        public ImageView workoutResultsImage;
        public TextView likedUsersTextView;
        public Button likeCounterBtn;
        public View messageDataPanel;
        public View workoutImageLayout;
        public Button followBtn;
        public TextView followingLbl;
        public ProgressBar workoutResultPhotoProgressView;

        public HomeCourtWorkoutMessageViewHolder(View listItemLayout) {
            super(listItemLayout);
            workoutResultsImage = (ImageView) listItemLayout.findViewById(R.id.workout_results_image);
            messageDataPanel = listItemLayout.findViewById(R.id.message_data_panel);
            workoutImageLayout = listItemLayout.findViewById(R.id.workout_image_layout);
            workoutResultPhotoProgressView = (ProgressBar) listItemLayout.findViewById(R.id.workout_result_photo_progress_view);
            likeBtn = (ImageButton) listItemLayout.findViewById(R.id.like_button);
            likedUsersTextView = (TextView) listItemLayout.findViewById(R.id.liked_users);
            likeCounterBtn = (Button) listItemLayout.findViewById(R.id.like_counter);
            followBtn = (Button) listItemLayout.findViewById(R.id.follow_btn);
            followingLbl = (TextView) listItemLayout.findViewById(R.id.following_lbl);
        }
    }

    /**
     * Adds the follow button and the following label. bindView shows exactly one of the two.
     */
    private static class HomeCourtFollowMessageViewHolder extends HomeCourtMessageViewHolder {

        public Button followBtn;
        public TextView followingLbl;

        public HomeCourtFollowMessageViewHolder(View listItemLayout) {
            super(listItemLayout);
            followBtn = (Button) listItemLayout.findViewById(R.id.follow_btn);
            followingLbl = (TextView) listItemLayout.findViewById(R.id.following_lbl);
        }
    }

    /**
     * Adds the accept and deny buttons and the date label. The date is filled only for this holder
     * type.
     */
    private static class HomeCourtAlertMessageViewHolder extends HomeCourtMessageViewHolder {

        public ImageButton acceptButton;
        public ImageButton denyButton;
        public TextView dateTextView;

        public HomeCourtAlertMessageViewHolder(View listItemLayout) {
            super(listItemLayout);
            acceptButton = (ImageButton) listItemLayout.findViewById(R.id.accept_button);
            denyButton = (ImageButton) listItemLayout.findViewById(R.id.deny_button);
            dateTextView = (TextView) listItemLayout.findViewById(R.id.date_tv);
        }
    }

    /**
     * Views shared by every row layout. Every layout must contain a message_text view, because the
     * constructor calls a method on it.
     */
    private static class HomeCourtMessageViewHolder {
        public ImageView icon;
        public ProgressBar progressView;
        public TextView messageTextView;
        public TextView headerView;
        /**
         * The adapter position of the row this holder was last bound to, written on each bind.
         */
        public int position;
        public TextView secondaryMessageTextView;

        public HomeCourtMessageViewHolder(View listItemLayout) {
            icon = (ImageView) listItemLayout.findViewById(R.id.icon);
            progressView = (ProgressBar) listItemLayout.findViewById(R.id.photo_progress_view);
            headerView = (TextView) listItemLayout.findViewById(R.id.header_view);
            messageTextView = (TextView) listItemLayout.findViewById(R.id.message_text);
            // Needed so that taps on the clickable spans in the message text reach their onClick
            // handlers.
            messageTextView.setMovementMethod(new LinkMovementMethod());
            secondaryMessageTextView = (TextView) listItemLayout.findViewById(R.id.secondary_message);
        }
    }
}
