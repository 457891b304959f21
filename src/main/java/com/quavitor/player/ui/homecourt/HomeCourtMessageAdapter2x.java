/*
 * Binds rows of a message cursor into a feed list that uses four layouts: result cards for
 * workouts, games, practices and location workouts; user activity with a follow button; alerts
 * with accept and deny buttons; and plain user activity. swapCursor caches the column indexes that
 * every other method reads, so a cursor has to arrive through swapCursor before any row is bound.
 * newView picks a layout from getItemViewType and attaches click handlers that look the row up
 * again by the holder's stored position at click time. bindView fills the holder and turns the
 * JSON actions column into clickable, uppercased spans. Taps either open fragments on the host
 * fragment through FragmentSwitchHelper or are reported to OnMessageActionsListener, and the
 * lookup helpers all reposition the single shared cursor.
 */
package com.quavitor.player.ui.homecourt;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.quavitor.player.Mixpanel;
import com.quavitor.player.R;
import com.quavitor.player.WorkoutResultsSummaryPagerFragment2x;
import com.quavitor.player.common.CustomTypefaceSpan;
import com.quavitor.player.common.STClickableSpan;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.image.ImageDownloadHelper;
import com.quavitor.player.network.image.STImageDownloader;
import com.quavitor.player.statistics.insidefragments.GameTeamResolutionFragment;
import com.quavitor.player.statistics.insidefragments.PracticesStatisticFragment;
import com.quavitor.player.ui.camps.VCAssignedFragment;
import com.quavitor.player.ui.camps.VCTabbedFragment;
import com.quavitor.player.ui.main.MainActivity;
import com.quavitor.player.ui.profile.FragmentContainerActivity;
import com.quavitor.player.ui.profile.OtherPlayerProfileFragment;
import com.quavitor.player.ui.shoot.Assigned;
import com.quavitor.player.ui.shoot.DrillDetailsFragment;
import com.quavitor.player.ui.shootaround.ShootAroundResultsFragment;
import com.quavitor.player.ui.workouts.WorkoutDefinitionDetailsFragment;
import com.quavitor.player.utils.FormatUtils;
import com.quavitor.player.utils.STSharedPreferences;
import com.quavitor.player.utils.log.Log;
import com.quavitor.player.utils.ui.FragmentSwitchHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CursorAdapter that picks one of four row layouts per message group and keeps one holder per
 * view, stored in the view's tag.
 */
class HomeCourtMessageAdapter2x extends CursorAdapter {

    /**
     * Callback for row buttons that this adapter does not handle itself; the host receives the row
     * position and one of the action codes below.
     */
    interface OnMessageActionsListener {
        /**
         * Action codes passed to onPerformItemAction. Only ACTION_ACCEPT_ALERT, ACTION_DENY_ALERT
         * and ACTION_FOLLOW are sent from this adapter.
         */
        int ACTION_ACCEPT_ALERT = 1;
        int ACTION_DENY_ALERT = 2;
        int ACTION_LIKE = 3;
        int ACTION_UNLIKE = 4;
        int ACTION_FOLLOW = 5;

        /**
         * The position is the cursor position the holder held when it was last bound, so the
         * receiver can read that row back through the position-based getters.
         */
        void onPerformItemAction(int position, int action);
    }

    /**
     * View type values 0 to 3 match the count of 4 returned by getViewTypeCount, which lets
     * ListView recycle rows only into a layout of the same type.
     */
    private static final int TYPE_WORKOUT_RESULTS = 0;
    private static final int TYPE_USER_ACTIVITY_CAN_FOLLOW = 1;
    private static final int TYPE_ALERT_ACCEPT_DENY = 2;
    private static final int TYPE_USER_ACTIVITY = 3;

    private static final String TAG = HomeCourtMessageAdapter2x.class.getName();
    /**
     * Upper bound, exclusive, on how many liker names are rendered; 1 to 7 names produce text and
     * 8 or more produce none.
     */
    private static final int MAX_USERNAMES_IN_LIKES = 8;

    /**
     * Reused parser, read only by isShootAround.
     */
    private JsonParser parser = new JsonParser();

    /**
     * Column indexes for the current cursor, filled in swapCursor. Any column the cursor lacks is
     * stored as -1 by getColumnIndex.
     */
    private int systemIdColumnIndex;
    private int userIdColumnIndex;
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
    private int userNameColumnIndex;
    private int largeImageColumnIndex;
    private int isFollowingColumnIndex;
    private int workoutIdColumnIndex;
    private int isShootAroundColumnIndex;

    //these ratios determine the height/width ratios of the images on the cells of different kinds
    private static float LARGE_IMAGE_RATIO = 1.0909091f;
    /**
     * Each ratio is multiplied by the measured image width to give the card height. For a width of
     * 1080 px the results are 1178 (large), 377 (small) and 555 (shootaway) after truncation to
     * int.
     */
    private static float SMALL_IMAGE_RATIO = 0.34965035f;
    /**
     * 18.5 divided by 36 is about 0.514. It is written as a quotient, so the value is computed
     * when the class initializes.
     */
    private static float SHOOTAWAY_IMAGE_RATIO = 18.5f/36.0f ;

    /**
     * Screen width in pixels, used as the exact width when a result row is measured ahead of
     * layout so that the image width is known.
     */
    private final int displayWidth;
    /**
     * Loaded once in the constructor and shared by the bold clickable spans and by the span used
     * when the message is only the user's name.
     */
    private final Typeface boldTypeFace;

    /**
     * Fragment on which every in-app navigation from a tap is started, through
     * FragmentSwitchHelper.showNextFragment.
     */
    private final Fragment hostFragment;

    /**
     * Set through setMessageActionsListener. Accept and deny clicks are dropped while it is null.
     */
    private OnMessageActionsListener messageActionsListener;

    /**
     * Starts with no cursor and flags 0, so the adapter registers no content observer of its own.
     * Data arrives later through swapCursor.
     */
    HomeCourtMessageAdapter2x(Fragment hostFragment, Context context) {
        super(context, null, 0);

        this.hostFragment = hostFragment;
        boldTypeFace = ResourcesCompat.getFont(context, R.font.avenir_black);
        this.displayWidth = hostFragment.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Column indexes are refreshed before super.swapCursor, because the super call notifies
     * observers and the rebind that follows reads these indexes. A null cursor leaves the previous
     * indexes in place.
     */
    @Override
    public Cursor swapCursor(Cursor newCursor) {
        if ( newCursor != null) {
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
        return super.swapCursor(newCursor);
    }

    /**
     * Inflates the layout for the row's view type and wires listeners once per inflated view. Each
     * listener reads holder.position when clicked, so a recycled view always acts on the row it
     * currently shows.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);

        View view;
        HomeCourtMessageViewHolder viewHolder;

        // getItemViewType moves the cursor to the position it already holds, so the row that
        // newView was given stays current.
        int viewType = getItemViewType(cursor.getPosition());

        switch (viewType) {
            case TYPE_WORKOUT_RESULTS:
                view = inflater.inflate(R.layout.homecourt_message_workout_results_list_item, parent, false);
                final HomeCourtWorkoutMessageViewHolder workoutMessageViewHolder = new HomeCourtWorkoutMessageViewHolder(view);

                // A tap on the result image is routed by message group in a fixed order: practice,
                // game, location workout, then the shoot-around column, and finally the workout
                // summary. If the branch lacks the IDs it needs, fragment stays null and nothing
                // opens.
                workoutMessageViewHolder.workoutImageLayout.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Mixpanel.track("User clicks on a shot chart from homecourt");
                                Fragment fragment = null;
                                // Read before the branches run, but used only by the shoot-around
                                // and workout-summary branches.
                                String systemId = getWorkoutId(workoutMessageViewHolder.position);
                                if (isMessageType("PRACTICE_RESULTS", workoutMessageViewHolder.position)){
                                    String practiceId = getGameOrPracticeID(workoutMessageViewHolder.position);
                                    // Null when messageData is absent or has no numeric teamId; in
                                    // that case the practice branch opens nothing.
                                    Long teamId = getTeamID(workoutMessageViewHolder.position);

                                    if (practiceId != null && teamId != null) {
                                        Log.d(TAG, "PracticeID: " + practiceId);

                                        // The practice screen gets the practice ID, the message
                                        // timestamp in milliseconds from getTSDate, the flag true
                                        // and the team ID.
                                        fragment = Fragment.instantiate(
                                                context,
                                                PracticesStatisticFragment.class.getName(),
                                                PracticesStatisticFragment.setupAsSinglePracticeFragment(
                                                        practiceId,
                                                        getTSDate(workoutMessageViewHolder.position).getTime(),
                                                        true,
                                                        teamId
                                                )

                                        );
                                    }
                                } else if (isMessageType("GAME_RESULTS", workoutMessageViewHolder.position)){
                                    String gameId = getGameOrPracticeID(workoutMessageViewHolder.position);
                                    // Both the home and visitor team IDs are needed.
                                    // getGameTeamIDs returns null unless both parse.
                                    long[] teamIds = getGameTeamIDs(workoutMessageViewHolder.position);

                                    if (gameId != null && teamIds != null) {
                                        Log.d(TAG, "GameID: " + gameId);

                                        fragment = GameTeamResolutionFragment.createFor(
                                                gameId,
                                                teamIds
                                        );
                                    }

                                } else if (isMessageType("LOCATION_WORKOUT_RESULTS", workoutMessageViewHolder.position)) {
                                    // Reads the workout ID from the LOCATIONWORKOUT entry of the
                                    // actions JSON.
                                    String lwId = getAdHockWorkoutID(workoutMessageViewHolder.position);

                                    if (lwId != null) {
                                        fragment = AdHockWorkoutFragment2x.createFor(lwId);
                                    }
                                } else if (isShootAround(workoutMessageViewHolder.position)) {
                                    fragment = new ShootAroundResultsFragment();
                                    fragment.setArguments(ShootAroundResultsFragment.createArgumentsForSystemId(
                                            systemId));
                                }
                                else {
                                    // Fallback for every other result row: the summary pager
                                    // opened for the workout ID column, with false as its second
                                    // argument.
                                    fragment = new WorkoutResultsSummaryPagerFragment2x();
                                    fragment.setArguments(WorkoutResultsSummaryPagerFragment2x.createArgumentsForSystemId(
                                            systemId,
                                            false
                                    ));
                                }


                                if(fragment != null){
                                    FragmentSwitchHelper.showNextFragment(hostFragment,fragment);
                                }


                            }
                        }
                );

                viewHolder = workoutMessageViewHolder;
                break;
            case TYPE_USER_ACTIVITY_CAN_FOLLOW:
                view = inflater.inflate(R.layout.homecourt_follow_message_list_item, parent, false);
                final HomeCourtFollowMessageViewHolder workoutFollowMessageViewHolder = new HomeCourtFollowMessageViewHolder(view);

                // The follow button hands the row position to the listener, which is expected to
                // perform the follow and refresh the cursor.
                workoutFollowMessageViewHolder.followBtn.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                messageActionsListener.onPerformItemAction(workoutFollowMessageViewHolder.position,
                                        OnMessageActionsListener.ACTION_FOLLOW);
                            }
                        }
                );

                viewHolder = workoutFollowMessageViewHolder;
                break;
            case TYPE_ALERT_ACCEPT_DENY:
                view = inflater.inflate(R.layout.homecourt_message_accept_deny_list_item, parent, false);
                final HomeCourtAlertMessageViewHolder alertMessageViewHolder = new HomeCourtAlertMessageViewHolder(view);

                // Accept and deny only report the position and action code; the listener decides
                // what happens to the alert.
                alertMessageViewHolder.acceptButton.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (messageActionsListener != null) {
                                    messageActionsListener.onPerformItemAction(alertMessageViewHolder.position,
                                            OnMessageActionsListener.ACTION_ACCEPT_ALERT);
                                }
                            }
                        }
                );

                alertMessageViewHolder.denyButton.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (messageActionsListener!= null) {
                                    messageActionsListener.onPerformItemAction(
                                            alertMessageViewHolder.position,
                                            OnMessageActionsListener.ACTION_DENY_ALERT);
                                }
                            }
                        }
                );

                viewHolder = alertMessageViewHolder;
                break;
            case TYPE_USER_ACTIVITY:
            // Also catches -1, which getItemViewType returns when no cursor is available, so such
            // rows get the plain activity layout.
            default:
                view = inflater.inflate(R.layout.homecourt_message_user_activity_list_item, parent, false);
                viewHolder = new HomeCourtMessageViewHolder(view);
        }

        // bindView fetches the holder from this tag and casts it to the base holder type.
        view.setTag(viewHolder);
        return view;
    }

    /**
     * Expects the actions JSON to hold an object under "eventId" that in turn has a string
     * "eventId"; for {"eventId":{"eventId":"g42"}} it returns "g42". Null actions, bad JSON or a
     * missing key all give null, and JSON errors are logged.
     */
    private String getGameOrPracticeID(int position) {
        // getItem moves the adapter's cursor to position, so the read below comes from that row.
        Cursor cursor = (Cursor) getItem(position);

        String actions = cursor.getString(actionsColumnIndex);

        if (actions != null) {
            try {
                JSONObject jsonActions = new JSONObject(actions);
                JSONObject eventObject = jsonActions.getJSONObject("eventId");

                String id = eventObject.getString("eventId");

                return id;
            } catch (JSONException e) {
                Log.e(TAG, "can't get game or practice ID:", e);
            }
        }

        return null;
    }

    /**
     * Same lookup shape as getGameOrPracticeID, but reads "workoutId" from the object under
     * "LOCATIONWORKOUT". Any failure returns null.
     */
    private String getAdHockWorkoutID(int position) {
        Cursor cursor = (Cursor) getItem(position);

        String actions = cursor.getString(actionsColumnIndex);

        if (actions != null) {
            try {
                JSONObject jsonActions = new JSONObject(actions);
                JSONObject eventObject = jsonActions.getJSONObject("LOCATIONWORKOUT");

                String id = eventObject.getString("workoutId");

                return id;
            } catch (JSONException e) {
                Log.e(TAG, "can't get game or practice ID:", e);
            }
        }

        return null;
    }

    /**
     * Exact, case-sensitive match on the message group column. A null group gives false because
     * equals is called on the non-null type.
     */
    private boolean isMessageType(String type, int position) {
        Cursor cursor = (Cursor) getItem(position);
        String messageGroup = cursor.getString(messageGroupColumnIndex);

        return type.equals(messageGroup);
    }

    /**
     * Sets the date header, stores the position, sets secondary text and the spanned message,
     * loads the icon, and then fills the extra fields for result and follow rows.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        long dateCreated = cursor.getLong(dateTSColumnIndex);
        Date date = new Date(dateCreated);

        HomeCourtMessageViewHolder viewHolder = (HomeCourtMessageViewHolder) view.getTag();

        // A header appears when this row's calendar day differs from the previous row's. The first
        // row compares against epoch 0, so it shows a header unless its own day is that same day.
        if (isFirstInGroup(cursor)) {
            // Full month name, day and year, uppercased, with a trailing space taken from the
            // pattern.
            viewHolder.headerView.setText(FormatUtils.formatDateTime(date, "MMMM d, yyyy ").toUpperCase());
            viewHolder.headerView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.headerView.setVisibility(View.GONE);
        }

        // Must be set on every bind, because the click handlers created in newView read this field
        // to find their row.
        viewHolder.position = cursor.getPosition();

        String secMessage = cursor.getString(secondaryMessageColumnIndex);
        // Only null hides the secondary text; an empty string keeps the view visible but blank.
        viewHolder.secondaryMessageTextView.setVisibility(secMessage != null? View.VISIBLE : View.GONE);
        viewHolder.secondaryMessageTextView.setText(secMessage);

        String actions = cursor.getString(actionsColumnIndex);
        // Rebuilds the message text and spans and replaces the userView and icon listeners, so a
        // recycled view keeps none of the previous row's listeners.
        addMessageActions(context, viewHolder, cursor.getString(messageColumnIndex), actions);

        String imagePath = cursor.getString(imagePathColumnIndex);
        // The icon loads from the image path column with rounded corners, and progressView is
        // passed along with it.
        STImageDownloader.getInstance(context).loadImageByPathWithRoundedCorners(imagePath, viewHolder.icon, viewHolder.progressView);

        int type = getItemViewType(cursor.getPosition());

        // The instanceof check keeps the cast safe even if a view inflated for another type is
        // handed in.
        if (type == TYPE_WORKOUT_RESULTS && viewHolder instanceof HomeCourtWorkoutMessageViewHolder) {
            final HomeCourtWorkoutMessageViewHolder holder = (HomeCourtWorkoutMessageViewHolder) viewHolder;

            final String messageData = cursor.getString(messageDataColumnIndex);

            // Rows without messageData hide the whole result panel, including the image and likes
            // area.
            if (!TextUtils.isEmpty(messageData)) {
                final String largeImagePath = cursor.getString(largeImageColumnIndex);

                holder.messageDataPanel.setVisibility(View.VISIBLE);

                // Clears the previous row's bitmap so a recycled view does not show an old image
                // while the new one loads.
                holder.workoutResultsImage.setImageBitmap(null);

                if (!TextUtils.isEmpty(largeImagePath)) {
                    holder.workoutImageLayout.setVisibility(View.VISIBLE);
                    holder.workoutResultsImage.setImageBitmap(null);

                    // Measures the row off-screen at the exact display width with unbounded
                    // height, so the image view's measured width is known before the view is laid
                    // out.
                    holder.view.measure(
                            View.MeasureSpec.makeMeasureSpec(displayWidth, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.UNSPECIFIED)
                    );

                    int width = holder.workoutResultsImage.getMeasuredWidth();

                    String createdByApp = null;
                    boolean isShootAround = false;
                    boolean isShotchart = false;

                    try {
                        final JSONObject json = new JSONObject(messageData);

                        // Missing flags default to false. A parse error also leaves both flags
                        // false and createdByApp null.
                        isShootAround = json.has("isShootAround")? json.getBoolean("isShootAround") : false;

                        isShotchart = json.has("isShotMap")? json.getBoolean("isShotMap") : false;

                        if (json.has("createdbyApp")) {
                            createdByApp = json.getString("createdbyApp");
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "Can't parse messageData", e);
                    }

                    float ratio;
                    // The small ratio applies only to a QUAVITOR shoot-around that is not a
                    // shot map. Other SHOOTAWAY items use the SHOOTAWAY ratio, and everything else
                    // uses the large ratio. That includes messageData that fails to parse, because
                    // createdByApp stays null.
                    if (isShootAround && !isShotchart && "QUAVITOR".equals(createdByApp)) {
                        ratio = width * SMALL_IMAGE_RATIO;
                    } else {
                        if ("SHOOTAWAY".equals(createdByApp)) {
                            ratio = width * SHOOTAWAY_IMAGE_RATIO;
                        }
                        else {
                            ratio = width * LARGE_IMAGE_RATIO;
                        }
                    }

                    // The image container height is the truncated product worked out above;
                    // requestLayout applies the new height.
                    holder.workoutImageLayout.getLayoutParams().height = (int)ratio;
                    holder.workoutImageLayout.requestLayout();

                    ImageDownloadHelper.loadHomeCourtImageWithPlaceholder(
                            context, largeImagePath, holder.workoutResultsImage,
                            holder.workoutResultPhotoProgressView
                    );

                } else {
                    holder.workoutImageLayout.setVisibility(View.GONE);
                }

                //Update likes

                boolean isLiked = cursor.getInt(isLikedColumnIndex) == 1;

                // The like JSON is expected to be an array of user names and is parsed with Gson
                // into a list.
                String likeJson = cursor.getString(likeJsonColumnIndex);
                ArrayList<String> names = null;

                if (!TextUtils.isEmpty(likeJson)) {
                    names = GsonHolder.getGSONInstance().fromJson(
                            likeJson, new TypeToken<ArrayList<String>>() {
                            }.getType()
                    );
                }

                // Matches the list to the row's liked flag for the current user. For [a, b] with
                // the flag set and user u absent, the list becomes [u, a, b]; with the flag clear
                // and u present, u is removed.
                if (names != null) {
                    String currentUserName = STSharedPreferences.getInstance(context).getUserName();
                    boolean userNameInCollection = names.contains(currentUserName);

                    if (isLiked && !userNameInCollection) {
                        names.add(0, currentUserName);
                    } else if (!isLiked && userNameInCollection) {
                        names.remove(currentUserName);
                    }

                    // For 1 to 7 names, builds two spaces, puts the like icon span over the first,
                    // then appends the names joined by ", " with the final separator cut off. For
                    // [u, a] the text is icon, space, "u, a".
                    if (names.size() > 0 && names.size() < MAX_USERNAMES_IN_LIKES) {
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        builder.append("  ");
                        ImageSpan span = new ImageSpan(context, R.drawable.like_small, DynamicDrawableSpan.ALIGN_BASELINE);
                        builder.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                        StringBuilder usernames = new StringBuilder();
                        for (String name : names) {
                            usernames.append(name);
                            usernames.append(", ");
                        }

                        //delete last ", "
                        builder.append(usernames.toString().substring(0, usernames.length() - 2));
                    }
                }


                // INVISIBLE hides the share icon but keeps its layout space.
                holder.shareIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.messageDataPanel.setVisibility(View.GONE);
            }

        } else if (type == TYPE_USER_ACTIVITY_CAN_FOLLOW && viewHolder instanceof HomeCourtFollowMessageViewHolder) {
            // A follow flag of 1 shows the "following" label; any other value shows the follow
            // button.
            HomeCourtFollowMessageViewHolder follwHolder = (HomeCourtFollowMessageViewHolder) viewHolder;
            //Update follow buttons
            boolean restServiceFollowStatus = cursor.getInt(isFollowingColumnIndex) == 1;

            if (!restServiceFollowStatus) {
                follwHolder.followBtn.setVisibility(View.VISIBLE);
                follwHolder.followingLbl.setVisibility(View.GONE);
            } else {
                follwHolder.followBtn.setVisibility(View.GONE);
                follwHolder.followingLbl.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    /**
     * Maps the message group to a view type. The four result groups share the result layout, the
     * two named groups get their own, and any other value, null included, gets plain activity.
     */
    @Override
    public int getItemViewType(int position) {
        int type = -1;

        Cursor cursor = (Cursor) getItem(position);

        // getItem returns null when the adapter has no valid data; the method then returns -1.
        if (cursor != null) {

            String messageGroup = cursor.getString(messageGroupColumnIndex);

            // The isMessageType calls fetch the same row again through getItem, so the cursor
            // stays on this position.
            if ("WORKOUT_RESULTS".equals(messageGroup)
                    || isMessageType("GAME_RESULTS", position)
                    || isMessageType("PRACTICE_RESULTS", position)
                    || isMessageType("LOCATION_WORKOUT_RESULTS", position)) {

                type = TYPE_WORKOUT_RESULTS;
            }
            else if ("ALERT_ACCEPT_DENY".equals(messageGroup)) {

                type = TYPE_ALERT_ACCEPT_DENY;
            }
            else if ("USER_ACTIVITY_CANFOLLOW".equals(messageGroup)) {

                type = TYPE_USER_ACTIVITY_CAN_FOLLOW;
            }
            else {
                type = TYPE_USER_ACTIVITY;
            }
        }

        return type;
    }

    /**
     * Gets the the teamID defined in the metadata
     * @return Long the teamID, or null if not available
     */
    private Long getTeamID(int position) {
        Long teamId = null;

        Cursor cursor = getCursor();

        if (cursor != null) {
            cursor.moveToPosition(position);

            String messageData = cursor.getString(messageDataColumnIndex);

            if (messageData != null) {

                JSONObject json;

                try {
                    json = new JSONObject(messageData);

                    teamId = json.getLong("teamId");

                } catch (JSONException e) {
                    Log.e(HomeCourtMessageAdapter2x.class.getName(), "Can't get team id", e);
                }
            }
        }

        return teamId;
    }

    /**
     * Gets the the team IDs defined in the metadata
     * @return long[] the team IDs, or null if not available
     */
    private long[] getGameTeamIDs(int position) {
        Cursor cursor = getCursor();

        if (cursor != null) {
            cursor.moveToPosition(position);

            String messageData = cursor.getString(messageDataColumnIndex);

            if (messageData != null) {

                JSONObject json;

                try {
                    json = new JSONObject(messageData);

                    long homeTeamId = json.getLong("homeTeamId");
                    long visitorTeamId = json.getLong("visitorTeamId");

                    return new long[] {homeTeamId, visitorTeamId};
                } catch (JSONException e) {
                    Log.e(HomeCourtMessageAdapter2x.class.getName(), "Can't get team id", e);
                }
            }
        }

        return null;
    }


    /**
     * Enriches the given text spannable by adding links and onClick listeners to certain
     * subset of items if they are present in the actions string.
     */
    private void addMessageActions(final Context context, final HomeCourtMessageViewHolder viewHolder, String originalMessageText, String messageActions) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(originalMessageText);

        JsonParser parser = new JsonParser();
        JsonElement jsonElement = messageActions != null ? parser.parse(messageActions) : new JsonObject();
        // Reset first because the views are recycled; only the cases below reattach listeners.
        viewHolder.userView.setOnClickListener(null);
        viewHolder.icon.setOnClickListener(null);

        // Read once and captured by the listeners, to decide between the own-profile tab and
        // another player's profile.
        final String currentUserName = STSharedPreferences.getInstance(context).getUserName();
        // Parsed JSON that is not an object, such as an array or a primitive, yields no entries,
        // so the message shows as plain text.
        final Set<Map.Entry<String,JsonElement>> entrySet = jsonElement.isJsonObject() ? jsonElement.getAsJsonObject().entrySet() : new JsonObject().entrySet();
        // Tracks the text after uppercasing so that later keys are searched in the same characters
        // the builder now holds.
        String messageText = originalMessageText;
        for (Map.Entry<String,JsonElement> entry : entrySet) {
            String subStr = entry.getKey();

            STClickableSpan placeSpan = null;

            // Each value must be a JSON object; getAsJsonObject throws for any other element.
            final JsonObject jsonObject = entry.getValue().getAsJsonObject();
            final String userName = jsonObject.has("userName") ? jsonObject.get("userName").getAsString(): null;
            // -1 stands for an entry with no userId.
            final long userId = jsonObject.has("userId") ? jsonObject.get("userId").getAsLong(): -1;

            // Action names map to cases 0 to 5. An unknown or missing action leaves -1, so no case
            // matches and placeSpan stays null.
            int entityType = -1;
            final String apiName = "action";
            if (jsonObject.has(apiName)) {
                String apiType = jsonObject.get(apiName).getAsString();
                switch (apiType) {
                    case "USER":
                        entityType = 0;
                        break;
                    case "DRILLDEFINITION":
                        entityType = 1;
                        break;
                    case "WORKOUTDEFINITION":
                        entityType = 2;
                        break;
                    case "ASSIGNEDDRILL":
                        entityType = 3;
                        break;
                    case "ASSIGNEDWORKOUT":
                        entityType = 4;
                        break;
                    case "ASSIGNEDVIRTUALCAMPWORKOUT":
                        entityType = 5;
                        break;
                }
            }

            switch (entityType) {
                case 0: {//USER
                    // A tap on the name opens the user's profile, or the profile tab when the name
                    // is the current user's. The icon forwards its taps to this same span.
                    placeSpan = new STClickableSpan(false, boldTypeFace) {
                        @Override
                        public void onClick(View textView) {
                            openUserOrFriendlyUserProfile(currentUserName, userName, context, userId);
                        }
                    };

                    final STClickableSpan userActionSpan = placeSpan;
                    viewHolder.icon.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    userActionSpan.onClick(view);
                                }
                            }
                    );
                    break;
                }
                // A workoutId opens that workout's results summary; otherwise a drillDefinitionId
                // opens drill details. With neither, the tap does nothing.
                case 1: {//DRILLDEFINITION
                    final String drillDefinitionId = jsonObject.has("drillDefinitionId") ? jsonObject.get("drillDefinitionId").getAsString() : null;
                    final String workoutId = jsonObject.has("workoutId") ? jsonObject.get("workoutId").getAsString() : null;

                    placeSpan = new STClickableSpan(false, boldTypeFace) {
                        @Override
                        public void onClick(View textView) {
                            Fragment fragment = null;
                            if (workoutId != null) {
                                fragment = new WorkoutResultsSummaryPagerFragment2x();
                                fragment.setArguments(WorkoutResultsSummaryPagerFragment2x.createArgumentsForSystemId(workoutId, false));
                            } else if (drillDefinitionId != null) {
                                fragment = DrillDetailsFragment.createFor(drillDefinitionId);
                            }

                            if (fragment != null) {
                                FragmentSwitchHelper.showNextFragment(hostFragment,fragment);
                            }
                        }
                    };

                    // In the drill, workout-definition and camp cases the icon opens the profile
                    // of the entry's userName, not the linked item.
                    viewHolder.icon.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openUserOrFriendlyUserProfile(currentUserName, userName, context, userId);
                                }
                            }
                    );

                    break;
                }
                case 2: {//WORKOUTDEFINITION
                    // -1 means no definition ID. With a workoutId and an ID of 0 or more, the
                    // results summary opens. With a workoutId and no definition ID, shoot-around
                    // results open in a separate FragmentContainerActivity and the method returns.
                    // Without a workoutId, only an ID above 0 opens definition details.
                    final long workoutDefinitionId = jsonObject.has("workoutDefinitionId") ? jsonObject.get("workoutDefinitionId").getAsLong() : -1;
                    final String workoutId = jsonObject.has("workoutId") ? jsonObject.get("workoutId").getAsString() : null;

                    placeSpan = new STClickableSpan(false, boldTypeFace) {
                        @Override
                        public void onClick(View textView) {
                            Fragment fragment = null;
                            if (workoutId != null) {
                                if (workoutDefinitionId >= 0) {
                                    fragment = new WorkoutResultsSummaryPagerFragment2x();
                                    fragment.setArguments(WorkoutResultsSummaryPagerFragment2x.createArgumentsForSystemId(workoutId, false));
                                } else {
                                    fragment = new ShootAroundResultsFragment();
                                    fragment.setArguments(ShootAroundResultsFragment.createArgumentsForSystemId(workoutId));

                                    // Launching the activity and returning means nothing is pushed
                                    // onto the host fragment.
                                    new FragmentContainerActivity.Builder(context, ShootAroundResultsFragment.class).setActivityTitle(context.getString(R.string.title_activity_shoot_around_results))
                                                                                                                    .setFragmentArguments(ShootAroundResultsFragment.createArgumentsForSystemId(workoutId))
                                                                                                                    .startActivity();
                                    return;
                                }
                            } else if (workoutDefinitionId > 0) {
                                fragment = new WorkoutDefinitionDetailsFragment();
                                fragment.setArguments(WorkoutDefinitionDetailsFragment.createArguments(workoutDefinitionId));
                            }

                            if (fragment != null) {
                                FragmentSwitchHelper.showNextFragment(hostFragment,fragment);
                            }
                        }
                    };

                    viewHolder.icon.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openUserOrFriendlyUserProfile(currentUserName, userName, context, userId);
                                }
                            }
                    );

                    break;
                }
                case 3:
                // Both assigned drill and assigned workout open the Assigned screen using the
                // entry's teamId, which must be present in the entry.
                case 4: {//ASSIGNEDDRILL //ASSIGNEDWORKOUT
                    final long assignedId = jsonObject.get("teamId").getAsLong();

                    placeSpan = new STClickableSpan(false, boldTypeFace) {
                        @Override
                        public void onClick(View textView) {
                            Fragment fragment = new Assigned();
                            fragment.setArguments(Assigned.createArguments(assignedId));
                            FragmentSwitchHelper.showNextFragment(hostFragment,fragment);
                        }
                    };

                    // Assigned entries give the icon no click action.
                    viewHolder.icon.setOnClickListener(null);

                    break;
                }
                case 5: {//ASSIGNEDVIRTUALCAMPWORKOUT
                    // virtualCampId must be present. This span is built without the bold typeface.
                    final long campID = jsonObject.get("virtualCampId").getAsLong();

                    placeSpan = new STClickableSpan(false) {
                        @Override
                        public void onClick(View textView) {
                            // The camp opens in its own activity with the assigned tab's title and
                            // arguments naming the assigned fragment.
                            new FragmentContainerActivity.Builder(context, VCTabbedFragment.class)
                                    .setFragmentArguments(VCTabbedFragment.createArguments(campID, VCAssignedFragment.class.getName()))
                                    .setActivityTitle(context.getString(R.string.assigned_tab))
                                    .startActivity();
                        }
                    };

                    viewHolder.icon.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openUserOrFriendlyUserProfile(currentUserName, userName, context, userId);
                                }
                            }
                    );

                    break;
                }
            }

            // The userView listener is attached only when the key does not occur in the text and
            // the entry's userName is the current user.
            int start = messageText.indexOf(subStr, 0);
            setListenerToCurrentUserTextIfPossible(currentUserName, userName, context, userId, start, viewHolder);
            // Example: text "Ann liked it" with key "Ann" gives start 0 and end 3. The text
            // becomes "ANN liked it", builder characters 0 to 3 become "ANN" with the span, and
            // the search resumes at 3 and returns -1. Same-length replacement keeps the builder
            // and messageText indexes aligned.
            while ( start >= 0) {
                int end = start + subStr.length();

                //change casing
                messageText = messageText.substring(0, start) + messageText.substring(start, subStr.length()+start).toUpperCase() + messageText.substring(subStr.length()+start, messageText.length());

                builder.replace(start, end, messageText.substring(start, end));
                builder.setSpan(placeSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                // The search resumes after the range just replaced, so overlapping occurrences are
                // not spanned.
                start = messageText.indexOf(subStr, end);
            }

        }


        // When the whole message equals the current user's name, ignoring case, the spans are
        // dropped and the name is shown bold and uppercased. userView then opens the user's own
        // profile with the stored user ID.
        if (messageText.equalsIgnoreCase(currentUserName)) { //this is the case when message is just the name of the user
            setListenerToCurrentUserTextIfPossible(currentUserName, currentUserName, context, STSharedPreferences.getInstance(context).getUserID(), -1, viewHolder);
            builder.clear();

            builder.append(messageText.toUpperCase());
            // Bold typeface span over the full length. Uppercasing keeps the length here, so the
            // span covers all the text.
            builder.setSpan(new CustomTypefaceSpan("", boldTypeFace), 0, messageText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        viewHolder.messageTextView.setText(builder);
    }



    /**
     * Attaches a profile-opening listener to userView only when the name belongs to the current
     * user and start is -1. In every other case any previous listener is removed.
     */
    private void setListenerToCurrentUserTextIfPossible(String currentUserName, final String userName, final Context context, final long userId, int start,  HomeCourtMessageViewHolder viewHolder) {
        if (currentUserName!=null &&
                currentUserName.equals(userName) &&
                start == -1) {
            viewHolder.userView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openUserOrFriendlyUserProfile(currentUserName, userName, context, userId);
                }
            });
        } else {
            viewHolder.userView.setOnClickListener(null);
        }
    }

    @Override
    public long getItemId(int position) {
        long id;

        Cursor cursor = (Cursor) getItem(position);

        if (cursor != null) {
            id = cursor.getLong(systemIdColumnIndex);
        } else {
            id = super.getItemId(position);
        }

        return id;
    }

    /**
     * Compares year, month and day in the default time zone with the previous row. Example:
     * previous 23:50 and current 00:10 the next day differ in day, so the row starts a new group.
     */
    private boolean isFirstInGroup(Cursor cursor) {
        boolean isFirst = false;

        if (cursor != null) {
            int position = cursor.getPosition();
            long currentDate = cursor.getLong(dateTSColumnIndex);
            long previousDate = 0;


            // With no previous row the date stays 0, the epoch, which makes the first row a group
            // start for any other day.
            if (cursor.moveToPrevious()) {
                previousDate = cursor.getLong(dateTSColumnIndex);
            }

            // Moving back is required, because bindView keeps reading the current row after this
            // call returns.
            cursor.moveToPosition(position);

            Calendar previousCalendar = Calendar.getInstance();
            previousCalendar.setTimeInMillis(previousDate);

            Calendar currentCalendar = Calendar.getInstance();
            currentCalendar.setTimeInMillis(currentDate);

            //it's the first in its group if day, month or year are different
            isFirst = currentCalendar.get(Calendar.YEAR) != previousCalendar.get(Calendar.YEAR)
                    || currentCalendar.get(Calendar.MONTH) != previousCalendar.get(Calendar.MONTH)
                    || currentCalendar.get(Calendar.DAY_OF_MONTH) != previousCalendar.get(Calendar.DAY_OF_MONTH);
        }

        return isFirst;
    }

    /**
     * Null only when no valid cursor is available; otherwise the timestamp column read as
     * milliseconds.
     */
    Date getTSDate(int position) {
        Date date = null;

        Cursor cursor = (Cursor) getItem(position);
        if (cursor != null) {
            long dateCreated = cursor.getLong(dateTSColumnIndex);
            date = new Date(dateCreated);
        }

        return date;
    }

    /**
     * Returns the workout ID column as text, or null when no cursor is available.
     */
    private String getWorkoutId(int position) {
        String workoutId = null;

        Cursor cursor = (Cursor) getItem(position);
        if (cursor != null) {
            workoutId = cursor.getString(workoutIdColumnIndex);
        }

        return workoutId;
    }

    /**
     * Replaces any earlier listener; passing null turns off accept and deny reporting.
     */
    void setMessageActionsListener(OnMessageActionsListener messageActionsListener) {
        this.messageActionsListener = messageActionsListener;
    }

    /**
     * This and the getters below move the shared cursor to position and leave it there.
     */
    String getLikeUrl(int position) {
        String likeUrl = null;

        Cursor cursor = getCursor();

        if (cursor != null) {
            cursor.moveToPosition(position);
            likeUrl = cursor.getString(likeUrlColumnIndex);
        }

        return likeUrl;
    }

    /**
     * Returns 0 when no cursor is set.
     */
    public long getUserId(int position) {
        long userId = 0;

        Cursor cursor = getCursor();

        if (cursor != null) {
            cursor.moveToPosition(position);
            userId = cursor.getLong(userIdColumnIndex);
        }

        return userId;
    }

    public String getUserName(int position) {
        String userName = null;

        Cursor cursor = getCursor();

        if (cursor != null) {
            cursor.moveToPosition(position);
            userName = cursor.getString(userNameColumnIndex);
        }

        return userName;
    }

    String getMessageId(int position) {
        String systemId = null;

        Cursor cursor = getCursor();

        if (cursor != null) {
            cursor.moveToPosition(position);
            systemId = cursor.getString(systemIdColumnIndex);
        }

        return systemId;
    }

    /**
     * The result comes only from the is-shoot-around column being 1. Non-empty messageData must
     * still parse as a JSON object before that column is read.
     */
    public boolean isShootAround(int position) {
        boolean result = false;

        Cursor cursor = getCursor();
        if (cursor != null) {
            cursor.moveToPosition(position);

            String messageData = cursor.getString(messageDataColumnIndex);

            if (!TextUtils.isEmpty(messageData)) {
                JsonObject json = (JsonObject) parser.parse(messageData);
                if(json.has("isShotMap")) {
                    json.get("isShotMap").getAsBoolean();
                }
            }

            result = cursor.getInt(isShootAroundColumnIndex) == 1;
        }

        return result;
    }

    /**
     * The own-profile branch casts context to MainActivity, so it needs that activity; other users
     * open in a pushed profile fragment keyed by userId. currentUserName must not be null here.
     */
    private void openUserOrFriendlyUserProfile(String currentUserName, String userName, Context context, long userId) {
        if (currentUserName.equals(userName)) {
            ((MainActivity)context).switchToProfileTab();
        } else {
            Fragment fragment = new OtherPlayerProfileFragment();
            fragment.setArguments(OtherPlayerProfileFragment.createArguments(userId));
            FragmentSwitchHelper.showNextFragment(hostFragment,fragment);
        }
    }

    /**
     * Base holder shared by all four layouts; subclasses add the views their layout has. position
     * is written by bindView and read by the click handlers.
     */
    private static class HomeCourtMessageViewHolder {
        public int position;
        public View view;
        public ImageView icon;
        public ProgressBar progressView;
        public TextView headerView;
        public TextView messageTextView;
        public TextView secondaryMessageTextView;
        public View userView;

        public HomeCourtMessageViewHolder(View view) {
            this.view = view;
            icon = (ImageView) view.findViewById(R.id.icon);
            progressView = (ProgressBar) view.findViewById(R.id.photo_progress_view);
            headerView = (TextView) view.findViewById(R.id.header_view);
            messageTextView = (TextView) view.findViewById(R.id.message_text);
            // LinkMovementMethod makes the clickable spans in the message respond to taps.
            messageTextView.setMovementMethod(new LinkMovementMethod());
            secondaryMessageTextView = (TextView) view.findViewById(R.id.secondary_message);
            userView = view.findViewById(R.id.user_view);
        }
    }

    /**
     * Adds the result image, its container and progress view, the data panel and the share icon,
     * all of which bindView sizes and toggles.
     */
    private static class HomeCourtWorkoutMessageViewHolder extends HomeCourtMessageViewHolder {

        public ImageView workoutResultsImage;
        public View messageDataPanel;
        public View workoutImageLayout;
        public View workoutResultPhotoProgressView;

        public ImageView shareIcon;

        public HomeCourtWorkoutMessageViewHolder(View view) {
            super(view);
            workoutResultsImage = (ImageView) view.findViewById(R.id.workout_results_image);
            messageDataPanel = view.findViewById(R.id.message_data_panel);
            workoutImageLayout = view.findViewById(R.id.workout_image_layout);
            workoutResultPhotoProgressView = view.findViewById(R.id.workout_result_photo_progress_view);

            shareIcon = (ImageView) view.findViewById(R.id.share_icon);
        }
    }

    /**
     * Follow rows show either followBtn or followingLbl, depending on the follow column.
     */
    private static class HomeCourtFollowMessageViewHolder extends HomeCourtMessageViewHolder {

        public Button followBtn;
        public TextView followingLbl;


        public HomeCourtFollowMessageViewHolder(View view) {
            super(view);
            followBtn = view.findViewById(R.id.follow_btn);
            followingLbl = view.findViewById(R.id.following_lbl);
        }
    }

    /**
     * Holds the two buttons whose clicks newView forwards as accept and deny actions.
     */
    private static class HomeCourtAlertMessageViewHolder extends HomeCourtMessageViewHolder {
        public ImageButton acceptButton;
        public ImageButton denyButton;

        public HomeCourtAlertMessageViewHolder(View view) {
            super(view);

            acceptButton = (ImageButton) view.findViewById(R.id.accept_button);
            denyButton = (ImageButton) view.findViewById(R.id.deny_button);
        }
    }
}
