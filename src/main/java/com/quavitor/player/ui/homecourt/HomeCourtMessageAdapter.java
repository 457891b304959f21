/*
 * Turns a cursor of home-court feed messages into list rows of four layouts, chosen from each
 * row's message group. swapCursor caches the column indexes that every other method reads, so a
 * cursor must arrive through it before any row is bound or queried. newView inflates the layout
 * for the row type and wires button listeners that read the holder's position at tap time, and
 * bindView fills that holder with a day header, linked message text, icon image and type-specific
 * parts. Accept, deny and follow taps go to OnMessageActionsListener as a position plus an action
 * code. Package-private accessors such as getLikeUrl, getUserId and getMessageId read single
 * columns by position from the same shared cursor.
 */
package com.quavitor.player.ui.homecourt;

import android.content.Context;
import android.database.Cursor;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.quavitor.player.Mixpanel;
import com.quavitor.player.R;
import com.quavitor.player.WorkoutResultsSummaryPagerFragment2x;
import com.quavitor.player.common.STClickableSpan;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.image.STImageDownloader;
import com.quavitor.player.ui.camps.VCAssignedFragment;
import com.quavitor.player.ui.camps.VCTabbedFragment;
import com.quavitor.player.ui.main.MainActivity;
import com.quavitor.player.ui.profile.FragmentContainerActivity;
import com.quavitor.player.ui.profile.OtherPlayerProfileFragment;
import com.quavitor.player.ui.shoot.Assigned;
import com.quavitor.player.ui.shootaround.ShootAroundResultsFragment;
import com.quavitor.player.ui.workouts.DrillDefinitionDetailsFragment;
import com.quavitor.player.ui.workouts.WorkoutDefinitionDetailsFragment;
import com.quavitor.player.utils.FormatUtils;
import com.quavitor.player.utils.STSharedPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class HomeCourtMessageAdapter extends CursorAdapter {
    /**
     * Like names are only joined into text when the list holds 1 to 7 entries; with 8 or more, or
     * none, that step is skipped.
     */
    private static final int MAX_USERNAMES_IN_LIKES = 8;
    /**
     * Callback for row buttons; position is the cursor row stored in the holder at bind time, and
     * action is one of the constants below. Of these, this class only sends ACTION_ACCEPT_ALERT,
     * ACTION_DENY_ALERT and ACTION_FOLLOW.
     */
    interface OnMessageActionsListener {

        int ACTION_ACCEPT_ALERT = 1;
        int ACTION_DENY_ALERT = 2;
        int ACTION_LIKE = 3;
        int ACTION_UNLIKE = 4;
        int ACTION_FOLLOW = 5;

        void onPerformItemAction(int position, int action);
    }

    /**
     * Shared Gson parser reused by bindView and isShootAround for the message-data JSON;
     * addMessageActions builds its own.
     */
    private JsonParser parser = new JsonParser();

    /**
     * Row type codes double as the adapter's view types, so they must stay within 0 to
     * getViewTypeCount() - 1 for the list's view recycling to work.
     */
    private static final int TYPE_WORKOUT_RESULTS = 0;
    private static final int TYPE_USER_ACTIVITY_CAN_FOLLOW = 1;
    private static final int TYPE_ALERT_ACCEPT_DENY = 2;
    private static final int TYPE_USER_ACTIVITY = 3;

    private OnMessageActionsListener messageActionsListener;
    /**
     * Column indexes cached by swapCursor; each is -1 when the cursor lacks that column and 0
     * before any cursor has been swapped in.
     */
    private int systemIdColumnIndex;
    private int dateTSColumnIndex;
    private int imagePathColumnIndex;
    private int actionsColumnIndex;
    private int messageColumnIndex;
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
     * Starts with no cursor and flags 0, so the adapter registers no content observer of its own
     * and shows nothing until swapCursor is called.
     */
    HomeCourtMessageAdapter(Context context) {
        super(context, null, 0);
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        // A null cursor leaves the cached indexes untouched. They are refreshed before
        // super.swapCursor, because that call notifies the list, and a rebind triggered by it must
        // already see the new cursor's indexes.
        if(cursor != null) {
            systemIdColumnIndex = cursor.getColumnIndex("COLUMN_MESSAGE_SYSTEM_ID");
            dateTSColumnIndex = cursor.getColumnIndex("COLUMN_MESSAGE_DATE_TS_CREATED");
            imagePathColumnIndex = cursor.getColumnIndex("COLUMN_MESSAGE_IMAGE_PATH");
            messageColumnIndex = cursor.getColumnIndex("COLUMN_MESSAGE_TEXT");
            actionsColumnIndex = cursor.getColumnIndex("COLUMN_MESSAGE_ACTIONS");
            secondaryMessageColumnIndex = cursor.getColumnIndex("COLUMN_MESSAGE_SECONDARY_TEXT");
            messageGroupColumnIndex = cursor.getColumnIndex("COLUMN_MESSAGE_GROUP");
            messageDataColumnIndex = cursor.getColumnIndex("COLUMN_MESSAGE_DATA");
            isLikedColumnIndex = cursor.getColumnIndex("COLUMN_MESSAGE_IS_LIKED");
            likeUrlColumnIndex = cursor.getColumnIndex("COLUMN_MESSAGE_LIKE_URL");
            likeJsonColumnIndex = cursor.getColumnIndex("COLUMN_MESSAGE_LIKE_JSON");
            userIdColumnIndex = cursor.getColumnIndex("COLUMN_MESSAGE_USER_ID");
            userNameColumnIndex = cursor.getColumnIndex("COLUMN_MESSAGE_USER_NAME");
            largeImageColumnIndex = cursor.getColumnIndex("COLUMN_MESSAGE_LARGE_IMAGE");
            isFollowingColumnIndex = cursor.getColumnIndex("COLUMN_IS_FOLLOWING");
            workoutIdColumnIndex = cursor.getColumnIndex("COLUMN_WORKOUT_ID");
            isShootAroundColumnIndex = cursor.getColumnIndex("COLUMN_IS_SHOOT_AROUND");
        }
        return super.swapCursor(cursor);
    }

    @Override
    public View newView(final Context context, Cursor cursor, ViewGroup viewGroup) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        // getItem, called inside getItemViewType, moves the cursor to this same position, so the
        // cursor still points at the row being created.
        int itemType = getItemViewType(cursor.getPosition());
        View view; HomeCourtMessageViewHolder holder;

        switch (itemType) {
            case TYPE_WORKOUT_RESULTS: {
                view = mInflater.inflate(R.layout.homecourt_message_workout_results_list_item, viewGroup, false);
                final HomeCourtWorkoutMessageViewHolder workoutMessageViewHolder = new HomeCourtWorkoutMessageViewHolder(view);
                // Reads holder.position at click time instead of capturing a row, since this view
                // is recycled and bindView rewrites position on every bind.
                workoutMessageViewHolder.workoutImageLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Mixpanel.track("User clicks on a shot chart from homecourt");
                        // isShootAround moves the shared cursor to the clicked position; the
                        // choice between the shoot-around screen and the summary pager rests on
                        // that row's isShootAround column.
                        String systemId = getWorkoutId(workoutMessageViewHolder.position);
                        if (isShootAround(workoutMessageViewHolder.position)) {
                            new FragmentContainerActivity.Builder(context, ShootAroundResultsFragment.class)
                                    .setActivityTitle(context.getString(R.string.title_activity_shoot_around_results))
                                    .setFragmentArguments(ShootAroundResultsFragment.createArgumentsForSystemId(systemId))
                                    .startActivity();
                        } else {
                            new FragmentContainerActivity.Builder(context, WorkoutResultsSummaryPagerFragment2x.class)
                                    .setFragmentArguments(WorkoutResultsSummaryPagerFragment2x.createArgumentsForSystemId(systemId, false))
                                    .startActivity();
                        }
                    }
                });
                holder = workoutMessageViewHolder;
                break;
            }
            case TYPE_USER_ACTIVITY_CAN_FOLLOW: {
                view = mInflater.inflate(R.layout.homecourt_follow_message_list_item, viewGroup, false);
                final HomeCourtFollowMessageViewHolder workoutFollowMessageViewHolder = new HomeCourtFollowMessageViewHolder(view);
                // The follow tap hands the bound position to the listener, which decides how to
                // follow using the adapter's accessors.
                workoutFollowMessageViewHolder.followBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        messageActionsListener.onPerformItemAction(workoutFollowMessageViewHolder.position, OnMessageActionsListener.ACTION_FOLLOW);
                    }
                });
                holder = workoutFollowMessageViewHolder;
                break;
            }
            case TYPE_ALERT_ACCEPT_DENY: {
                view = mInflater.inflate(R.layout.homecourt_message_accept_deny_list_item, viewGroup, false);
                final HomeCourtAlertMessageViewHolder alertMessageViewHolder = new HomeCourtAlertMessageViewHolder(view);
                alertMessageViewHolder.acceptButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Alert buttons do nothing if no listener has been set through
                        // setMessageActionsListener.
                        if (messageActionsListener != null) {
                            messageActionsListener.onPerformItemAction(alertMessageViewHolder.position, OnMessageActionsListener.ACTION_ACCEPT_ALERT);
                        }
                    }
                });
                alertMessageViewHolder.denyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (messageActionsListener != null) {
                            messageActionsListener.onPerformItemAction(alertMessageViewHolder.position, OnMessageActionsListener.ACTION_DENY_ALERT);
                        }
                    }
                });
                holder = alertMessageViewHolder;
                break;
            }
            // Plain user-activity rows, and any other type code, use the basic layout and holder
            // with no buttons wired.
            default: {
                view = mInflater.inflate(R.layout.homecourt_message_user_activity_list_item, viewGroup, false);
                holder = new HomeCourtMessageViewHolder(view);
                break;
            }
        }

        // The tag carries the holder to bindView, whose casts rely on the holder subclass matching
        // the layout picked here.
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        long millis = cursor.getLong(dateTSColumnIndex);
        Date createDate = new Date(millis);
        HomeCourtMessageViewHolder holder = (HomeCourtMessageViewHolder) view.getTag();

        // A date header appears only on the first row of each calendar day; the pattern "MMMM d,
        // yyyy " upper-cased gives the full month name in capitals, the day and the year, with a
        // trailing space.
        boolean isFirstInGroup = isFirstInGroup(cursor);
        if (isFirstInGroup) {
            holder.headerView.setText(FormatUtils.formatDateTime(createDate, "MMMM d, yyyy ").toUpperCase());
            holder.headerView.setVisibility(View.VISIBLE);
        } else {
            holder.headerView.setVisibility(View.GONE);
        }
        // Updated on every bind so listeners set up in newView act on the row currently shown, not
        // on the one the view was first built for.
        holder.position = cursor.getPosition();

        String secondaryMessage = cursor.getString(secondaryMessageColumnIndex);
        // Only a null secondary text hides the view; an empty string keeps it visible but blank.
        holder.secondaryMessageTextView.setVisibility(secondaryMessage != null ? View.VISIBLE : View.GONE);
        holder.secondaryMessageTextView.setText(secondaryMessage);
        String actions = cursor.getString(actionsColumnIndex);
        String message = cursor.getString(messageColumnIndex);
        // The actions column must hold a JSON object, since addMessageActions parses it
        // unconditionally; the message column must be non-null for the same reason.
        addMessageActions(context, holder, message, actions);

        String imagePath = cursor.getString(imagePathColumnIndex);
        // Every row type gets its icon image, with the holder's progress bar passed along to the
        // image loader.
        STImageDownloader.getInstance(context).loadImageByPathWithRoundedCorners(imagePath, holder.icon, holder.progressView);

        int type = getItemViewType(cursor.getPosition());
        // The instanceof check guards the cast in case a recycled view's holder does not match the
        // type computed for this row.
        if (type == TYPE_WORKOUT_RESULTS && holder instanceof HomeCourtWorkoutMessageViewHolder) {
            HomeCourtWorkoutMessageViewHolder workoutHolder = ((HomeCourtWorkoutMessageViewHolder) holder);
            String messageData = cursor.getString(messageDataColumnIndex);
            if (!TextUtils.isEmpty(messageData)) {
                // Message data must be a JSON object; any other JSON value fails this cast.
                JsonObject jsonObject = (JsonObject) parser.parse(messageData);
                String imagePathRightFour = cursor.getString(largeImageColumnIndex);
                workoutHolder.messageDataPanel.setVisibility(View.VISIBLE);

                // Clears the old bitmap so a recycled row does not show the previous row's results
                // image while the new one loads.
                workoutHolder.workoutResultsImage.setImageBitmap(null);
                if (!TextUtils.isEmpty(imagePathRightFour)) {
                    workoutHolder.workoutImageLayout.setVisibility(View.VISIBLE);

                    // All three keys must be present; a missing key makes get return null and the
                    // following call throw.
                    boolean isShootAround = jsonObject.get("isShootAround").getAsBoolean();
                    boolean isShotMap = jsonObject.get("isShotMap").getAsBoolean();
                    String createdbyApp = jsonObject.get("createdbyApp").getAsString();

                    // Shoot-around rows use the shoot-around height unless they are shot maps from
                    // another app. For example, isShootAround=true, isShotMap=true and
                    // createdbyApp "QUAVITOR" still take this branch.
                    if (isShootAround && (!isShotMap || "QUAVITOR".equals(createdbyApp))) {
                        ViewGroup.LayoutParams layoutParams = workoutHolder.workoutImageLayout.getLayoutParams();
                        layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.homecourt_workout_shoot_around_image_height);
                        workoutHolder.workoutImageLayout.requestLayout();

                        STImageDownloader.getInstance(context).loadImageByPath(imagePathRightFour,
                                workoutHolder.workoutResultsImage, workoutHolder.workoutResultPhotoProgressView);
                    } else {
                        // Taken for non-shoot-around rows and for shot maps created by another
                        // app; uses the standard image height and passes two extra flags to the
                        // image loader.
                        ViewGroup.LayoutParams layoutParams = workoutHolder.workoutImageLayout.getLayoutParams();
                        layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.homecourt_workout_image_height);
                        workoutHolder.workoutImageLayout.requestLayout();

                        STImageDownloader.getInstance(context).loadImageByPath(imagePathRightFour,
                                workoutHolder.workoutResultsImage, workoutHolder.workoutResultPhotoProgressView, false, true);
                    }
                } else {
                    workoutHolder.workoutImageLayout.setVisibility(View.GONE);
                }

                // The like flag counts as set only when the column holds exactly 1.
                boolean isLiked = cursor.getInt(isLikedColumnIndex) == 1;

                String likeJson = cursor.getString(likeJsonColumnIndex);
                // Like JSON is an array of user names; an empty or null column gives a null list
                // and skips the whole like step.
                ArrayList<String> likeUserNames = (ArrayList<String>) (!TextUtils.isEmpty(likeJson) ?
                        GsonHolder.getGSONInstance().fromJson(likeJson, new TypeToken<ArrayList<String>>() {
                        }.getType()) : null);
                if(likeUserNames != null) {
                    // Brings the server list in line with the local like flag: with isLiked set
                    // and names ["a","b"] lacking the current user "me", the list becomes
                    // ["me","a","b"]; with isLiked clear and "me" present, "me" is removed.
                    String currentUserName = STSharedPreferences.getInstance(context).getUserName();
                    boolean isCurrentUserLiked = likeUserNames.contains(currentUserName);
                    if (isLiked && !isCurrentUserLiked) {
                        likeUserNames.add(0, currentUserName);
                    } else if (!isLiked && isCurrentUserLiked) {
                        likeUserNames.remove(currentUserName);
                    }

                    // Builds two spaces with a small like icon on the first one, then the names
                    // joined by ", "; the substring drops the trailing separator, so ["me","a"]
                    // yields "me, a".
                    if (likeUserNames.size() > 0 && likeUserNames.size() < MAX_USERNAMES_IN_LIKES) {
                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                        spannableStringBuilder.append("  ");
                        spannableStringBuilder.setSpan(new ImageSpan(mContext, R.drawable.like_small, ImageSpan.ALIGN_BASELINE),
                                0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        StringBuilder sb = new StringBuilder();
                        for (String name : likeUserNames) {
                            sb.append(name).append(", ");
                        }
                        spannableStringBuilder.append(sb.toString().substring(0, sb.length() -2 ));
                    }
                }

                // INVISIBLE rather than GONE keeps the share icon's space in the layout.
                workoutHolder.shareIcon.setVisibility(View.INVISIBLE);
            } else {
                // Without message data the whole results panel, image and likes included, is
                // hidden.
                workoutHolder.messageDataPanel.setVisibility(View.GONE);
            }
        } else if(type == TYPE_USER_ACTIVITY_CAN_FOLLOW && holder instanceof HomeCourtFollowMessageViewHolder) {
            HomeCourtFollowMessageViewHolder workoutHolder = ((HomeCourtFollowMessageViewHolder) holder);
            // Only a value of exactly 1 counts as following; 0 or any other value shows the follow
            // button instead of the label.
            int isFollowing = cursor.getInt(isFollowingColumnIndex);
            if(isFollowing != 1) {
                workoutHolder.followBtn.setVisibility(View.VISIBLE);
                workoutHolder.followingLbl.setVisibility(View.GONE);
            } else {
                workoutHolder.followBtn.setVisibility(View.GONE);
                workoutHolder.followingLbl.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // getItem moves the adapter's cursor to position, which is why newView and bindView can
        // call this with the cursor's own position and still read the same row afterwards.
        Cursor cursor = (Cursor) getItem(position);
        if(cursor != null) {
            String groupName = cursor.getString(messageGroupColumnIndex);
            // Maps the group string to a row type; an unknown or null group falls through to
            // TYPE_USER_ACTIVITY, and -1 is returned only when there is no row to read.
            if ("WORKOUT_RESULTS".equals(groupName)) {
                return TYPE_WORKOUT_RESULTS;
            } else if ("ALERT_ACCEPT_DENY".equals(groupName)) {
                return TYPE_ALERT_ACCEPT_DENY;
            } else if ("USER_ACTIVITY_CANFOLLOW".equals(groupName)) {
                return TYPE_USER_ACTIVITY_CAN_FOLLOW;
            } else {
                return TYPE_USER_ACTIVITY;
            }
        }
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        // Four view types, one for each TYPE_ constant.
        return 4;
    }

    /**
     * Builds the message text with a clickable span over each link text named in the actions JSON
     * and sets what tapping the icon does. The actions object maps link text to an object holding
     * a required userId, an optional userName and an optional action with its own ids.
     */
    private void addMessageActions(final Context context, HomeCourtMessageViewHolder holder, String message, String actions) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(message);

        JsonObject actionsObj = new JsonParser().parse(actions).getAsJsonObject();
        // Clears any listener left from a recycled row; each entry may set a new one, so when
        // several entries do, the last one processed wins.
        holder.icon.setOnClickListener(null);
        Set<Map.Entry<String, JsonElement>> entries = actionsObj.entrySet();
        for (Iterator<Map.Entry<String, JsonElement>> it = entries.iterator(); it.hasNext(); ) {
            Map.Entry<String, JsonElement> entry = it.next();

            String linkTxt = entry.getKey();
            JsonObject actionObj = entry.getValue().getAsJsonObject();

            final String currentUserName = STSharedPreferences.getInstance(context).getUserName();
            // userId is required on every action entry; it is read before the action kind is
            // known.
            final long userID = actionObj.get("userId").getAsLong();
            final String userName = actionObj.has("userName") ? actionObj.get("userName").getAsString() : null;

            STClickableSpan span = null;
            if (actionObj.has("action")) {
                String contentTypeStr = actionObj.get("action").getAsString();
                // contentType stays -1 for an unrecognised action string, and span stays null both
                // then and when the entry has no action key.
                int contentType = -1;
                switch (contentTypeStr) {
                    case "USER":
                        contentType = 0;
                        break;
                    case "DRILLDEFINITION":
                        contentType = 1;
                        break;
                    case "WORKOUTDEFINITION":
                        contentType = 2;
                        break;
                    case "ASSIGNEDDRILL":
                        contentType = 3;
                        break;
                    case "ASSIGNEDWORKOUT":
                        contentType = 4;
                        break;
                    case "ASSIGNEDVIRTUALCAMPWORKOUT":
                        contentType = 5;
                        break;
                }

                switch (contentType) {
                    // USER links and the icon both open the linked user's profile, the icon by
                    // forwarding to the same span.
                    case 0: {
                        span = new STClickableSpan(false) {
                            @Override
                            public void onClick(View view) {
                                openUserOrFriendlyUserProfile(currentUserName, userName, context, userID);
                            }
                        };

                        final STClickableSpan userActionSpan = span;
                        holder.icon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                userActionSpan.onClick(view);
                            }
                        });

                        break;
                    }
                    // For drill definitions a workoutId takes precedence and opens the results
                    // pager; only without one does a drillDefinitionId open the drill details,
                    // titled with the upper-cased link text.
                    case 1: {
                        final String drillDefinitionId = actionObj.has("drillDefinitionId") ? actionObj.get("drillDefinitionId").getAsString() : null;
                        final String workoutId = actionObj.has("workoutId") ? actionObj.get("workoutId").getAsString() : null;
                        span = new STClickableSpan(false) {
                            @Override
                            public void onClick(View view) {
                                if (workoutId != null) {
                                    new FragmentContainerActivity.Builder(context, WorkoutResultsSummaryPagerFragment2x.class)
                                            .setFragmentArguments(WorkoutResultsSummaryPagerFragment2x.createArgumentsForSystemId(workoutId, false))
                                            .startActivity();
                                } else if (drillDefinitionId != null) {
                                    new FragmentContainerActivity.Builder(context, DrillDefinitionDetailsFragment.class)
                                            .setFragmentArguments(DrillDefinitionDetailsFragment.createArguments(drillDefinitionId, false))
                                            .setActivityTitle(linkTxt.toUpperCase())
                                            .startActivity();
                                }
                            }
                        };

                        // For drill, workout and camp actions the icon opens the profile of the
                        // entry's user, not the linked content.
                        holder.icon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openUserOrFriendlyUserProfile(currentUserName, userName, context, userID);
                            }
                        });
                        break;
                    }
                    // workoutDefinitionId is -1 when absent. With a workoutId, an id of 0 or more
                    // opens the results pager and -1 opens shoot-around results; without a
                    // workoutId, only a positive id opens the definition details, so 0 or -1 does
                    // nothing.
                    case 2: {
                        final long workoutDefinitionId = actionObj.has("workoutDefinitionId") ? actionObj.get("workoutDefinitionId").getAsLong() : -1;
                        final String workoutId = actionObj.has("workoutId") ? actionObj.get("workoutId").getAsString() : null;
                        span = new STClickableSpan(false) {
                            @Override
                            public void onClick(View view) {
                                if (workoutId != null) {
                                    if(workoutDefinitionId >= 0) {
                                        new FragmentContainerActivity.Builder(context, WorkoutResultsSummaryPagerFragment2x.class)
                                                .setFragmentArguments(WorkoutResultsSummaryPagerFragment2x.createArgumentsForSystemId(workoutId, false))
                                                .startActivity();
                                    } else {
                                        new FragmentContainerActivity.Builder(context, ShootAroundResultsFragment.class)
                                                .setActivityTitle(context.getString(R.string.title_activity_shoot_around_results))
                                                .setFragmentArguments(ShootAroundResultsFragment.createArgumentsForSystemId(workoutId))
                                                .startActivity();
                                    }
                                } else if (workoutDefinitionId > 0) {
                                    new FragmentContainerActivity.Builder(context, WorkoutDefinitionDetailsFragment.class)
                                            .setFragmentArguments(WorkoutDefinitionDetailsFragment.createArguments(workoutDefinitionId))
                                            .setActivityTitle(linkTxt.toUpperCase())
                                            .startActivity();
                                }
                            }
                        };

                        holder.icon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openUserOrFriendlyUserProfile(currentUserName, userName, context, userID);
                            }
                        });
                        break;
                    }
                    // Assigned drills and assigned workouts share one screen, keyed by the
                    // required teamId.
                    case 3:
                    case 4: {
                        final long teamId = actionObj.get("teamId").getAsLong();
                        span = new STClickableSpan(false) {
                            @Override
                            public void onClick(View view) {
                                new FragmentContainerActivity.Builder(context, Assigned.class)
                                        .setFragmentArguments(Assigned.createArguments(teamId))
                                        .setActivityTitle(context.getString(R.string.assigned_tab))
                                        .startActivity();
                            }
                        };

                        // Assigned-item rows leave the icon without a click action.
                        holder.icon.setOnClickListener(null);
                        break;
                    }
                    // virtualCampId is required; the camp screen opens with its assigned-workouts
                    // tab selected.
                    case 5: {
                        final long campID = actionObj.get("virtualCampId").getAsLong();
                        span = new STClickableSpan(false) {
                            @Override
                            public void onClick(View view) {
                                new FragmentContainerActivity.Builder(context, VCTabbedFragment.class)
                                        .setFragmentArguments(VCTabbedFragment.createArguments(campID, VCAssignedFragment.class.getName()))
                                        .setActivityTitle(context.getString(R.string.assigned_tab))
                                        .startActivity();
                            }
                        };

                        holder.icon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openUserOrFriendlyUserProfile(currentUserName, userName, context, userID);
                            }
                        });
                        break;
                    }
                }
            }

            // Attach the span to every occurrence of the link text in the message
            for (int index = message.indexOf(linkTxt, 0); index >= 0; index = message.indexOf(linkTxt, index + linkTxt.length())) {
                // INCLUSIVE_EXCLUSIVE lets the span grow with text inserted at its start but not
                // at its end.
                spannableStringBuilder.setSpan(span, index, index + linkTxt.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }

        // The holder's LinkMovementMethod is what makes the clickable spans respond to taps on
        // this text.
        holder.messageTextView.setText(spannableStringBuilder);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the system id column read as a long; with no row, the superclass id is
        // returned.
        Cursor cursor = (Cursor) getItem(position);
        if(cursor != null) {
            return cursor.getLong(systemIdColumnIndex);
        }
        return super.getItemId(position);
    }

    /**
     * Compares the calendar day, in the device's default time zone, of this row with that of the
     * previous row. The first row compares against timestamp 0, so it gets a header unless its own
     * date falls on that same day.
     */
    private boolean isFirstInGroup(Cursor cursor) {
        boolean isFirstInGroup = false;
        if(cursor != null) {
            int prevPos = cursor.getPosition();
            long currTS = cursor.getLong(dateTSColumnIndex);
            long prevTS = cursor.moveToPrevious() ? cursor.getLong(dateTSColumnIndex) : 0;
            // Restores the cursor because it is the adapter's shared cursor, and bindView keeps
            // reading the current row from it after this call.
            cursor.moveToPosition(prevPos);

            Calendar prevDay = Calendar.getInstance();
            prevDay.setTimeInMillis(prevTS);
            Calendar currDay = Calendar.getInstance();
            currDay.setTimeInMillis(currTS);
            isFirstInGroup = !(currDay.get(Calendar.YEAR) == prevDay.get(Calendar.YEAR)
                    && currDay.get(Calendar.MONTH) == prevDay.get(Calendar.MONTH)
                    && currDay.get(Calendar.DAY_OF_MONTH) == prevDay.get(Calendar.DAY_OF_MONTH));
        }
        return isFirstInGroup;
    }

    /**
     * Returns null when there is no cursor or the position cannot be reached.
     */
    Date getTSDate(int position) {
        Cursor cursor = (Cursor) getItem(position);
        if(cursor != null) {
            return new Date(cursor.getLong(dateTSColumnIndex));
        }
        return null;
    }

    /**
     * Backs the results-image click; returns null when no row is available for the position.
     */
    private String getWorkoutId(int position) {
        Cursor cursor = (Cursor) getItem(position);
        if(cursor != null) {
            return cursor.getString(workoutIdColumnIndex);
        }
        return null;
    }

    void setMessageActionsListener(OnMessageActionsListener messageActionsListener) {
        this.messageActionsListener = messageActionsListener;
    }

    /**
     * Moves the shared cursor to position before reading; returns null when there is no cursor.
     */
    String getLikeUrl(int position) {
        String url = null;
        Cursor cursor = getCursor();
        if(cursor != null) {
            cursor.moveToPosition(position);
            url = cursor.getString(likeUrlColumnIndex);
        }
        return url;
    }

    /**
     * Returns 0 when there is no cursor.
     */
    public long getUserId(int position) {
        long userId = 0;
        Cursor cursor = getCursor();
        if(cursor != null) {
            cursor.moveToPosition(position);
            userId = cursor.getLong(userIdColumnIndex);
        }
        return userId;
    }

    public String getUserName(int position) {
        String userName = null;
        Cursor cursor = getCursor();
        if(cursor != null) {
            cursor.moveToPosition(position);
            userName = cursor.getString(userNameColumnIndex);
        }
        return userName;
    }

    /**
     * Returns the system id column as a string, or null when there is no cursor.
     */
    String getMessageId(int position) {
        String userName = null;
        Cursor cursor = getCursor();
        if(cursor != null) {
            cursor.moveToPosition(position);
            userName = cursor.getString(systemIdColumnIndex);
        }
        return userName;
    }

    /**
     * The result comes from the isShootAround column being exactly 1, and is false when there is
     * no cursor; non-empty message data must still parse as a JSON object holding isShotMap.
     */
    public boolean isShootAround(int position) {
        boolean isShotMap = false;
        Cursor cursor = getCursor();
        if(cursor != null) {
            cursor.moveToPosition(position);
            String messageData = cursor.getString(messageDataColumnIndex);
            if (!TextUtils.isEmpty(messageData)) {
                JsonObject jsonObject = (JsonObject) parser.parse(messageData);
                isShotMap = jsonObject.get("isShotMap").getAsBoolean();
            }
            isShotMap = cursor.getInt(isShootAroundColumnIndex) == 1;
        }
        return isShotMap;
    }

    /**
     * currentUserName must be non-null. A matching name casts context to MainActivity and switches
     * to the profile tab, so this path needs a MainActivity context; otherwise the other player's
     * profile opens by userID, titled with the upper-cased name or with no title.
     */
    private void openUserOrFriendlyUserProfile(final String currentUserName, String userName, Context context, long userID) {
        if (currentUserName.equals(userName)) {
            ((MainActivity) context).switchToProfileTab();
        } else {
            new FragmentContainerActivity.Builder(context, OtherPlayerProfileFragment.class)
                    .setFragmentArguments(OtherPlayerProfileFragment.createArguments(userID))
                    .setActivityTitle(userName != null ? userName.toUpperCase() : null)
                    .startActivity();
        }
    }

    /**
     * Views shared by all four row layouts, so every layout must define these ids; position is the
     * cursor row last bound into this holder.
     */
    private static class HomeCourtMessageViewHolder {
        public int position;
        public ImageView icon;
        public ProgressBar progressView;
        public TextView headerView;
        public TextView messageTextView;
        public TextView secondaryMessageTextView;

        public HomeCourtMessageViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.icon);
            progressView = (ProgressBar) view.findViewById(R.id.photo_progress_view);
            headerView = (TextView) view.findViewById(R.id.header_view);
            messageTextView = ((TextView) view.findViewById(R.id.message_text));
            // Without a movement method the clickable spans added by addMessageActions would not
            // receive taps.
            messageTextView.setMovementMethod(new LinkMovementMethod());
            secondaryMessageTextView = ((TextView) view.findViewById(R.id.secondary_message));
        }

    }

    /**
     * Holder for alert rows; the accept and deny buttons are wired in newView to report the bound
     * position.
     */
    private static class HomeCourtAlertMessageViewHolder extends  HomeCourtMessageViewHolder{
        public ImageButton acceptButton;
        public ImageButton denyButton;
        public HomeCourtAlertMessageViewHolder(View view){
            super(view);
            acceptButton = (ImageButton) view.findViewById(R.id.accept_button);
            denyButton = (ImageButton) view.findViewById(R.id.deny_button);
        }
    }

    /**
     * Holder for follow rows; bindView shows either the follow button or the following label,
     * never both.
     */
    private static class HomeCourtFollowMessageViewHolder extends HomeCourtMessageViewHolder {
        public Button followBtn;
        public TextView followingLbl;
        public HomeCourtFollowMessageViewHolder(View view) {
            super(view);
            followBtn = (Button) view.findViewById(R.id.follow_btn);
            followingLbl = (TextView) view.findViewById(R.id.following_lbl);
        }
    }

    /**
     * Holder for workout-result rows: the results panel, its resizable image container with its
     * own progress bar, and the share icon.
     */
    private static class HomeCourtWorkoutMessageViewHolder extends HomeCourtMessageViewHolder {
        public ImageView workoutResultsImage;
        public View messageDataPanel;
        public View workoutImageLayout;
        public ProgressBar workoutResultPhotoProgressView;
        public ImageView shareIcon;

        public HomeCourtWorkoutMessageViewHolder(View view) {
            super(view);

            workoutResultsImage = (ImageView) view.findViewById(R.id.workout_results_image);
            messageDataPanel = view.findViewById(R.id.message_data_panel);
            workoutImageLayout = view.findViewById(R.id.workout_image_layout);
            workoutResultPhotoProgressView = (ProgressBar) view.findViewById(R.id.workout_result_photo_progress_view);
            shareIcon = (ImageView) view.findViewById(R.id.share_icon);
        }
    }
}
