/*
 * Shows the results of one finished workout or drill as pages, an overall page first and then one
 * page per drill, with a done or done-and-share menu, an end-of-workout banner and a restart
 * option. The workout is identified either by a local row id or by a server system id. For a
 * system id, the summary is first fetched from the server, and its reply supplies the id used for
 * local queries. One cursor loader feeds the pager, while two more read the workout totals, owner
 * and definition, plus the shot locations used for sharing. That gathered state decides which menu
 * is inflated. An unsynced workout starts the sync service and binds to it, and the sync callback
 * swaps in the new id and reloads every loader.
 */
package com.quavitor.player;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.crashlytics.android.Crashlytics;
import com.quavitor.player.common.adapters.FragmentStatePagerCursorAdapter;
import com.quavitor.player.common.widgets.ShotResultsLocationsView;
import com.quavitor.player.common.widgets.dialogs.STMessageDialogFragment;
import com.quavitor.player.common.widgets.dialogs.ShareDialogFragment;
import com.quavitor.player.containerutils.FragmentContainerActivity2x;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.api.requests.GetDrillDefinitionDetailsRequest;
import com.quavitor.player.network.api.requests.GetWorkoutDefinitionDetailsRequest;
import com.quavitor.player.network.api.requests.GetWorkoutResultsSummary;
import com.quavitor.player.network.api.requests.LoadEndWorkoutBannerRequest;
import com.quavitor.player.network.api.requests.LoadMidWorkoutBannerRequest;
import com.quavitor.player.obj.BannerShortWorkoutResults;
import com.quavitor.player.obj.InfoBanner;
import com.quavitor.player.obj.ShotResultSummary;
import com.quavitor.player.sync.SyncWorkoutsService;
import com.quavitor.player.ui.STAPIFragment;
import com.quavitor.player.ui.TitleHelper;
import com.quavitor.player.ui.main.MainActivity;
import com.quavitor.player.ui.profile.FragmentContainerActivity;
import com.quavitor.player.ui.workouts.DrillsDefinitionDetailsPagerFragment;
import com.quavitor.player.ui.workouts.GatoradeBannerViewHolder;
import com.quavitor.player.ui.workouts.SendResultsToTheTeamFragment;
import com.quavitor.player.ui.workouts.WorkoutDefinitionPagerFragment;
import com.quavitor.player.ui.workouts.WorkoutResultsSummaryPagerFragment;
import com.quavitor.player.utils.BitmapUtils;
import com.quavitor.player.utils.FormatUtils;
import com.quavitor.player.utils.PermissionsRequester;
import com.quavitor.player.utils.STSharedPreferences;

public class WorkoutResultsSummaryPagerFragment2x extends STAPIFragment
{
    /**
     * Argument and saved-state keys. A local id under ARG_ACTIVE_WORKOUT_ID takes precedence over
     * a system id when both are present.
     */
    private static final String ARG_FIRST_OPEN = "ARG_FIRST_OPEN";
    private static final String ARG_ACTIVE_WORKOUT_ID = "ARG_ACTIVE_WORKOUT_ID";
    private static final String ARG_WORKOUT_SYSTEM_ID = "ARG_WORKOUT_SYSTEM_ID";
    private static final String ARG_IS_SHOOT_AROUND = "ARG_IS_SHOOT_AROUND";
    private static final String ARG_CHALLENGE_ACTIVITY = "ARG_CHALLENGE_ACTIVITY";

    /**
     * Request ids passed to the API call manager. onAPICallSucceeded and onAPICallFailed branch on
     * them, so each must stay distinct.
     */
    private static final int REQUEST_LOAD_RESULTS_SUMMARY = 1;
    private static final int REQUEST_LOAD_DRILL_DEFINITION_DETAILS = 2;
    private static final int REQUEST_LOAD_WORKOUT_DEFINITION_DETAILS = 3;
    private static final int REQUEST_LOAD_BANNER = 4;

    /**
     * Loader ids share one LoaderManager. Id 0 is served by loaderCallbacks, and ids 1 and 2 are
     * served by infoLoaderCallback, which returns null for any other id.
     */
    private static final int LOADER_LOAD_ITEMS = 0;
    private static final int LOADER_LOAD_INFO_FOR_SHARING = 1;
    private static final int LOADER_LOAD_WORKOUT_SHOTS_SUMMARY = 2;

    /**
     * FIRST_OPEN is true only here, and it is the one case in which the end-of-workout banner is
     * requested once the workout info loads.
     */
    public static Bundle createArgumentsForNewLocalWorkout(long activeWorkoutId)
    {
        Bundle args = new Bundle();
        args.putLong(ARG_ACTIVE_WORKOUT_ID, activeWorkoutId);
        args.putBoolean(ARG_FIRST_OPEN, true);
        return args;
    }

    /**
     * Opens an existing local workout without the banner, because FIRST_OPEN is false.
     */
    public static Bundle createArgumentsForLocalWorkout(long activeWorkoutId, boolean isShootAround)
    {
        Bundle args = new Bundle();
        args.putLong(ARG_ACTIVE_WORKOUT_ID, activeWorkoutId);
        args.putBoolean(ARG_IS_SHOOT_AROUND, isShootAround);
        args.putBoolean(ARG_FIRST_OPEN, false);
        return args;
    }

    /**
     * Neither FIRST_OPEN nor a local id is set, so onViewCreated fetches the summary from the
     * server by this system id.
     */
    public static Bundle createArgumentsForSystemId(String workoutSystemId, boolean isShootAround)
    {
        Bundle args = new Bundle();
        args.putString(ARG_WORKOUT_SYSTEM_ID, workoutSystemId);
        args.putBoolean(ARG_IS_SHOOT_AROUND, isShootAround);
        return args;
    }

    /**
     * Challenge results also go through the server fetch, and the challenge flag keeps the share
     * entry out of the options menu.
     */
    public static Bundle createArgumentsForChallengeWorkoutId(String workoutSystemId)
    {
        Bundle args = new Bundle();
        args.putString(ARG_WORKOUT_SYSTEM_ID, workoutSystemId);
        args.putBoolean(ARG_CHALLENGE_ACTIVITY, true);
        return args;
    }

    /**
     * Gates binding to the sync service in onLoadFinished. It is set in onStart so that a load
     * which finishes before the fragment has started only starts the sync without binding.
     */
    private boolean bindSyncService;
    protected FragmentStatePagerCursorAdapter itemsPagerAdapter;
    protected ViewPager pager;
    protected View nextBtn;
    protected View prevBtn;
    private GatoradeBannerViewHolder gatoradeBannerViewHolder;

    protected TextView itemTitle;
    protected TextView itemSubTitle;
    protected ViewGroup headerViewContainer;
    protected ViewGroup footerViewContainer;

    /**
     * Row count of the pager cursor. Page 0 is the overall page, so drill pages number itemCount -
     * 1.
     */
    private int itemCount;
    private int totalWorkoutAttempts;
    private int totalWorkoutMakes;
    private long totalWorkoutCourtTime;
    /**
     * Stays -1 for drill results. onShareClicked and restartWorkout test it being >= 0 to choose
     * between the workout path and the drill path.
     */
    private long workoutDefId = -1;
    private String drillDefId;
    private long workoutUserId;
    private String workoutName;
    private ShotResultSummary[] shotsSummary;
    private String workoutSystemId;
    /**
     * A value of -1 means no local id is known yet, and queries then go by workoutSystemId
     * instead.
     */
    private long activeWorkoutId = -1;
    /**
     * True once the workout or drill definition is fully stored locally or its details request
     * succeeds. It is one of the conditions for showing share.
     */
    private boolean isFullWorkoutOrDrillDefinition;
    private boolean isBannerLoaded = false;
    private boolean isChallengeWorkout = false;
    /**
     * A value of -1 means no page has been chosen yet, so the first cursor load takes the page
     * from ARG_SELECTED_ITEM. Later loads keep the page the user is on.
     */
    private int selectedItem = -1;
    public static final String ARG_SELECTED_ITEM = "ARG_SELECTED_ITEM";

    /**
     * The info loader reads this projection by position, so reordering it changes what
     * onLoadFinished reads. Index 1 is makes, 2 attempts, 3 the drill definition, 4 the workout
     * definition, 5 and 6 the names, 7 the sync flag, 9 the duration, 10 the system id, 11 the
     * user, and 13 and 14 the fully loaded flags.
     */
    private static final String[] workoutInfoProjection = new String[]{
            "POINTS",
            "MAKE_COUNT",
            "ATTEMPT_COUNT",
            "DRILL_DEFINITION_ID",
            "WORKOUT_DEFINITION_ID",
            QuaviTorContract.getTableName(QuaviTorContract.WorkoutDefinitionTable.class)
                    + ".NAME",
            QuaviTorContract.getTableName(QuaviTorContract.DrillDefinitionTable.class)
                    + ".NAME",
            "IS_SYNCED",
            "DATE_TS_END",
            "DURATION",
            QuaviTorContract.getTableName(QuaviTorContract.WorkoutTable.class)
                    + ".SYSTEM_ID",
            "USER_ID",
            "IS_MANUAL",
            QuaviTorContract.getTableName(QuaviTorContract.WorkoutDefinitionTable.class)
                    + ".IS_FULLY_LOADED",
            QuaviTorContract.getTableName(QuaviTorContract.DrillDefinitionTable.class)
                    + ".IS_FULLY_LOADED"
    };

    @Override public void onSaveInstanceState(Bundle outState)
    {
        // Saves only one identifier, matching the precedence used in onCreate: the local id if
        // known, otherwise the system id.
        if(activeWorkoutId >= 0)
            outState.putLong(ARG_ACTIVE_WORKOUT_ID, activeWorkoutId);
        else
            outState.putString(ARG_WORKOUT_SYSTEM_ID, workoutSystemId);
        if(isChallengeWorkout)
            outState.putBoolean(ARG_CHALLENGE_ACTIVITY, true);
        super.onSaveInstanceState(outState);
    }

    @Override public void onStart()
    {
        bindSyncService = true;
        super.onStart();
    }

    @Override public void onStop()
    {
        // Unregisters the sync callback and drops the binding, so the service is not left calling
        // back into a stopped fragment.
        unbindSyncWorkoutService();
        super.onStop();
    }

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Saved state wins over the arguments, because by then the local id may have been learned
        // from the server or from a sync.
        if(savedInstanceState != null)
        {
            if(savedInstanceState.containsKey(ARG_ACTIVE_WORKOUT_ID))
            {
                activeWorkoutId = savedInstanceState.getLong(ARG_ACTIVE_WORKOUT_ID);
            }
            else
            {
                workoutSystemId = savedInstanceState.getString(ARG_WORKOUT_SYSTEM_ID);
            }
            if(savedInstanceState.containsKey(ARG_CHALLENGE_ACTIVITY))
                isChallengeWorkout = true;
        }
        else
        {
            if(getArguments().containsKey(ARG_ACTIVE_WORKOUT_ID))
            {
                activeWorkoutId = getArguments().getLong(ARG_ACTIVE_WORKOUT_ID);
            }
            else
            {
                workoutSystemId = getArguments().getString(ARG_WORKOUT_SYSTEM_ID);
                // The challenge flag is read from arguments only on the system-id path, which is
                // the only path createArgumentsForChallengeWorkoutId produces.
                if(getArguments().containsKey(ARG_CHALLENGE_ACTIVITY))
                    isChallengeWorkout = true;
            }
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with a null parent, so layout params from the root of the layout file are not
        // applied against a container.
        return inflater.inflate(R.layout.fragment_workout_results_summary, null);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Must run first, because it looks up headerViewContainer, into which the header layout is
        // inflated on the next lines.
        initElementsFromParent();
        TitleHelper.ensureTitle(this, "RESULTS");

        LayoutInflater.from(getActivity()).inflate(R.layout.workout_results_pager_header_layout, headerViewContainer, true);

        // Starts the info loaders with whichever id is known. If only a system id is known, they
        // query by SYSTEM_ID until the server reply supplies a local id.
        loadShortWorkoutInfo();
        // The server fetch runs for a system id whenever no local id is known yet, also after
        // recreation, since the earlier instance's reply does not reach this one.
        if((savedInstanceState == null || activeWorkoutId < 0) && workoutSystemId != null)
            loadFromServer();

        View gatoradeBannerView = view.findViewById(R.id.gatorade_banner_layout_view);
        gatoradeBannerViewHolder = new GatoradeBannerViewHolder(gatoradeBannerView, this);
        gatoradeBannerViewHolder.hide();

        // Invalidates the menu so onCreateOptionsMenu sees the owner and definition state once
        // loads complete.
        updateActionButtonsState();
    }

    private void initElementsFromParent()
    {
        // The root view comes from the view field that this class reads, not from the parameter of
        // onViewCreated.
        View parentView = view;
        headerViewContainer = parentView.findViewById(R.id.header_container);
        footerViewContainer = parentView.findViewById(R.id.footer_container);

        itemTitle = parentView.findViewById(R.id.page_title);
        itemTitle.setVisibility(View.GONE);

        itemSubTitle = parentView.findViewById(R.id.page_subtitle);

        nextBtn = parentView.findViewById(R.id.next_button);
        nextBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                next();
            }
        });
        // Both arrows start hidden, and onItemSelected shows each one only when a page exists in
        // that direction.
        nextBtn.setVisibility(View.INVISIBLE);
        prevBtn = parentView.findViewById(R.id.prev_button);
        prevBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                previous();
            }
        });
        prevBtn.setVisibility(View.INVISIBLE);

        pager = parentView.findViewById(R.id.items_pager);
        itemsPagerAdapter = new WorkoutResultsPagerAdapter2x(getChildFragmentManager());
        pager.setAdapter(itemsPagerAdapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override public void onPageSelected(int position)
            {
                // Records the page so a later cursor reload, such as after a sync, returns to it
                // instead of the initial page.
                selectedItem = position;
                onItemSelected(position);
            }

            @Override public void onPageScrollStateChanged(int state)
            {
            }
        });

        // Does nothing until a local id is known. The server reply and the sync callback call it
        // again once one is set.
        loadPageItems();
    }

    private void previous()
    {
        // The bounds checks turn the buttons into no-ops at the ends. With 4 pages, next on page 3
        // does nothing because 3 is not less than 3.
        if(pager.getCurrentItem() > 0)
            pager.setCurrentItem(pager.getCurrentItem() - 1);
    }

    private void next()
    {
        if(pager.getCurrentItem() < itemsPagerAdapter.getCount() - 1)
            pager.setCurrentItem(pager.getCurrentItem() + 1);
    }

    private void updateGatoradeBannerState(InfoBanner infoBanner)
    {
        // A null banner comes from a failed banner request and hides the area; any banner object
        // is shown.
        if(infoBanner == null)
        {
            gatoradeBannerViewHolder.hide();
        }
        else
        {
            gatoradeBannerViewHolder.showBanner(getActivity(), infoBanner);
        }
    }

    private void loadGatoradeBanner(BannerShortWorkoutResults shortWorkoutResults)
    {
        getAPICallManager().callAPIRequest(REQUEST_LOAD_BANNER,
                LoadEndWorkoutBannerRequest.class,
                LoadEndWorkoutBannerRequest.createArguments(shortWorkoutResults));
    }

    private void onSendClicked()
    {
        // Sends by system id, which the info loader refreshes from column 10 each time the workout
        // row loads.
        new FragmentContainerActivity.Builder(
                getActivity(), SendResultsToTheTeamFragment.class)
                .setFragmentArguments(SendResultsToTheTeamFragment.createArguments(workoutSystemId))
                .setActivityTitle(getString(R.string.activity_send_title))
                .startActivity();
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // Only the workout's owner may share. workoutUserId stays 0 until the info loader has read
        // the row.
        boolean isCurrentUser = workoutUserId == STSharedPreferences.getInstance(getActivity()).getUserID();
        // Share is offered only inside these two hosts, for a fully loaded definition, for the
        // owner, and not for a challenge. Any other case gets the done-only menu.
        if((getActivity() instanceof MainActivity || getActivity() instanceof FragmentContainerActivity2x)
                && isFullWorkoutOrDrillDefinition && isCurrentUser && !isChallengeWorkout)
        {
            inflater.inflate(R.menu.done_and_share, menu);
        }
        else
        {
            inflater.inflate(R.menu.done, menu);
        }
    }

    @Override public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        // Done and the left action button both behave as back, leaving the results screen through
        // the activity's back handling.
        if(item.getItemId() == R.id.done
                || item.getItemId() == R.id.leftActionButton)
        {
            FragmentActivity activity = getActivity();
            if(activity != null)
                activity.onBackPressed();
        }
        else if(item.getItemId() == R.id.share_btn)
        {
            onShareClicked();
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    protected void loadPageItems()
    {
        // Restarting, rather than only initialising, makes the loader re-query with the new id
        // after activeWorkoutId changes.
        if(activeWorkoutId >= 0)
            getLoaderManager().restartLoader(LOADER_LOAD_ITEMS, null, loaderCallbacks);
    }

    protected void onItemsLoaded(Cursor cursor)
    {
        // Hands ownership of the cursor to the adapter, which builds one child fragment per row.
        itemsPagerAdapter.swapCursor(cursor);
        itemCount = cursor.getCount();

        if(cursor.getCount() > 0)
        {
            if(selectedItem < 0)
            {
                // Bundle.getInt returns 0 when the key is absent, so without ARG_SELECTED_ITEM the
                // overall page opens.
                selectedItem = getArguments() != null ? getArguments().getInt(ARG_SELECTED_ITEM) : 0;
            }
            pager.setCurrentItem(selectedItem);
            // Called directly because setCurrentItem fires no page-selected callback when the
            // pager is already on that page, and the arrows and titles must still update.
            onItemSelected(selectedItem);
        }
    }

    private void loadWorkoutDefinitionDetails()
    {
        getAPICallManager().callAPIRequest(REQUEST_LOAD_WORKOUT_DEFINITION_DETAILS,
                GetWorkoutDefinitionDetailsRequest.class,
                GetWorkoutDefinitionDetailsRequest.createArguments(workoutDefId));
    }

    private void loadDrillDefinitionDetails()
    {
        getAPICallManager().callAPIRequest(REQUEST_LOAD_DRILL_DEFINITION_DETAILS,
                GetDrillDefinitionDetailsRequest.class,
                GetDrillDefinitionDetailsRequest.createArguments(drillDefId));
    }

    protected void onItemSelected(int selectedItem)
    {
        // Example with 4 pages on page 2: both arrows show, and the title uses drills_quantity
        // with "2" and "3". On page 0 the title reads OVERALL.
        boolean firstItem = selectedItem == 0;
        boolean lastItem = selectedItem == itemsPagerAdapter.getCount() - 1;
        prevBtn.setVisibility(firstItem ? View.INVISIBLE : View.VISIBLE);
        nextBtn.setVisibility(lastItem ? View.INVISIBLE : View.VISIBLE);

        // With one page there is no drill count to show, so the title line is hidden entirely.
        if(itemCount > 1)
        {
            itemTitle.setText(pager.getCurrentItem() == 0
                    ? "OVERALL"
                    : getString(R.string.drills_quantity, String.valueOf(pager.getCurrentItem()), String.valueOf(itemCount - 1)));
            itemTitle.setVisibility(View.VISIBLE);
        }
        else
        {
            itemTitle.setVisibility(View.GONE);
        }
        CharSequence title = itemsPagerAdapter.getPageTitle(selectedItem);
        // The subtitle keeps its old text when the adapter gives no title for the page.
        if(title != null)
            itemSubTitle.setText(title.toString().toUpperCase());
    }

    private void onShareClicked()
    {
        // onPreExecute runs on the UI thread and builds the off-screen share card from the totals
        // already loaded. doInBackground renders that view to a bitmap and writes it to the shared
        // temp file, and onPostExecute opens the share dialog.
        AsyncTask<Void, Void, Void> savePhotoTask = new AsyncTask<Void, Void, Void>()
        {
            View shareView;
            boolean imageSaved;

            @Override protected void onPreExecute()
            {
                super.onPreExecute();
                startLoadingIndicator();

                shareView = View.inflate(getActivity(), R.layout.workout_results_share_layout, null);
                TextView drillNameView = shareView.findViewById(R.id.workout_name);
                // Relies on the info loader having set workoutName, which is given "Shoot around"
                // when the row has no name.
                drillNameView.setText(workoutName.toUpperCase());

                ShotResultsLocationsView locationsView = shareView.findViewById(R.id.shots_court_map);
                locationsView.setLocations(shotsSummary);

                TextView shotsMadeText = shareView.findViewById(R.id.shots_made);
                TextView courtTimeText = shareView.findViewById(R.id.court_time);
                courtTimeText.setText(FormatUtils.formatDuration(totalWorkoutCourtTime));
                shotsMadeText.setText(getString(R.string.shots_made_value, totalWorkoutMakes, totalWorkoutAttempts));
            }

            @Override protected Void doInBackground(Void... params)
            {
                Bitmap capturedBitmap = BitmapUtils.loadBitmapFromView(shareView);
                try
                {
                    BitmapUtils.saveBitmapToFile(capturedBitmap, ShareDialogFragment.getDefaultTempFileToShareImage(getContext()));
                    imageSaved = true;
                }
                catch(Exception e)
                {
                    // A failed save is only logged. imageSaved stays false, so onPostExecute stops
                    // the spinner without opening the dialog.
                    Crashlytics.logException(e);
                }
                return null;
            }

            @Override protected void onPostExecute(Void aVoid)
            {
                stopLoadingIndicator();
                if(!imageSaved)
                    return;
                DialogFragment dialog = new ShareDialogFragment();
                dialog.setArguments(
                        ShareDialogFragment.createArguments(
                                getContext(),
                                workoutDefId >= 0 ? ShareDialogFragment.DialogMode.WORKOUT_COMPLETE
                                        : ShareDialogFragment.DialogMode.DRILL_COMPLETE)
                );
                dialog.show(getActivity().getSupportFragmentManager(), null);
            }
        };

        // The task is executed only from the success callback, so the temp image is written only
        // after the storage permission is granted.
        PermissionsRequester.requestPermissions(getActivity(), new PermissionsRequester.OnRequestListener()
        {
            @Override public void onSuccess()
            {
                savePhotoTask.execute();
            }
        }, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    private void restartWorkout()
    {
        // Reopens the same definition by its SYSTEM_ID, passing the id as the selection argument
        // and 0 as the first argument of createArguments.
        if(workoutDefId >= 0)
        {
            Mixpanel.track("User starts a workout");
            String[] args = new String[]{String.valueOf(workoutDefId)};
            new FragmentContainerActivity.Builder(
                    getActivity(), WorkoutDefinitionPagerFragment.class)
                    .setFragmentArguments(
                            WorkoutDefinitionPagerFragment.createArguments(
                                    0,
                                    "SYSTEM_ID = ?",
                                    args,
                                    null
                            )
                    )
                    .setActivityTitle(getString(R.string.title_activity_workout_details))
                    .startActivity();
        }
        else
        {
            Mixpanel.track("User starts a drill");
            String[] args = new String[]{drillDefId};
            new FragmentContainerActivity.Builder(
                    getActivity(), DrillsDefinitionDetailsPagerFragment.class)
                    .setFragmentArguments(
                            DrillsDefinitionDetailsPagerFragment.createArguments(
                                    0,
                                    "SYSTEM_ID = ?",
                                    args,
                                    null
                            )
                    )
                    .setActivityTitle(getString(R.string.title_activity_drill_details))
                    .startActivity();
        }
        // Finishes the host so that back from the new definition screen does not return to these
        // results.
        getActivity().finish();
    }

    private void askRestartWorkout()
    {
        STMessageDialogFragment dialogFragment = new WorkoutResultsSummaryPagerFragment.RestartConfirmationDialogFragment();
        dialogFragment.setArguments(
                new STMessageDialogFragment.Configurator(1)
                        .setMessage(getString(R.string.restart_workout_confirmation_message))
                        .setPositiveButtonText(getString(R.string.yes_btn))
                        .setNegativeButtonText(getString(R.string.no_btn))
                        .buildArguments()
        );
        dialogFragment.setCancelable(false);
        // Shown through the child fragment manager, so the dialog's getParentFragment() is this
        // fragment. setCancelable(false) forces the user to pick Yes or No.
        dialogFragment.show(getChildFragmentManager(), null);
    }

    private Intent syncWorkout()
    {
        // Returns the intent that started the service, which bindSyncWorkoutService reuses to bind
        // to it.
        return SyncWorkoutsService.startSyncWorkout(getActivity(), activeWorkoutId);
    }

    /**
     * Bind flag 0 does not create the service, so the service must already be started by
     * startSyncWorkout. Skips if a binding is already held.
     */
    private void bindSyncWorkoutService(Intent intent)
    {
        if(!syncServiceBound)
        {
            syncServiceBound = getActivity().bindService(intent, syncServiceConnection, 0);
        }
    }

    private void unbindSyncWorkoutService()
    {
        // Unregisters the callback before unbinding, so the service holds no reference to this
        // fragment after it stops.
        if(syncWorkoutsService != null)
        {
            syncWorkoutsService.unregisterWorkoutCallback(syncWorkoutsServiceCallback);
            syncWorkoutsService = null;
        }
        if(syncServiceBound)
        {
            getActivity().unbindService(syncServiceConnection);
            syncServiceBound = false;
        }
    }

    /**
     * Set only between onServiceConnected and unbinding or disconnection, so null means no
     * callback is registered.
     */
    private SyncWorkoutsService syncWorkoutsService;
    private boolean syncServiceBound;

    private ServiceConnection syncServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            SyncWorkoutsService.SyncWorkoutServiceBinder binder
                    = (SyncWorkoutsService.SyncWorkoutServiceBinder) service;
            syncWorkoutsService = binder.getServiceInstance();
            // Registers for the id current at connect time. The service reports back through
            // onWorkoutSynced with the local and system ids.
            syncWorkoutsService.registerWorkoutCallback(activeWorkoutId, syncWorkoutsServiceCallback);
        }

        @Override public void onServiceDisconnected(ComponentName name)
        {
            syncWorkoutsService = null;
        }
    };

    private SyncWorkoutsService.ISyncWorkoutServiceCallback syncWorkoutsServiceCallback =
            new SyncWorkoutsService.ISyncWorkoutServiceCallback()
            {
                @Override public void onWorkoutSynced(long localWorkoutId, long systemWorkoutId)
                {
                    // Replaces the stored id with the id the service reports, then restarts both
                    // the pager loader and the info loaders so every view reflects the synced row.
                    activeWorkoutId = systemWorkoutId;
                    loadPageItems();
                    loadShortWorkoutInfo();
                }

                @Override public void onWorkoutSynFailed(long localWorkoutId, String reason)
                {
                    // Shows the reason from the service inside the sync_failed message; the local
                    // results stay on screen.
                    showError(getString(R.string.sync_failed, reason));
                }
            };

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>()
    {
        @Override public Loader<Cursor> onCreateLoader(int id, Bundle args)
        {
            if(id == LOADER_LOAD_ITEMS)
            {
                // Passes no selection string, only arguments from getSelectionArgs, which the URI
                // from getUri consumes.
                return new CursorLoader(getActivity(),
                        getUri(),
                        null,
                        null,
                        getSelectionArgs(),
                        null);
            }
            return null;
        }

        @Override public void onLoadFinished(Loader<Cursor> loader, Cursor data)
        {
            if(loader.getId() == LOADER_LOAD_ITEMS)
            {
                onItemsLoaded(data);
            }
        }

        @Override public void onLoaderReset(Loader<Cursor> loader)
        {
            // Releases the adapter's cursor when the loader resets, so pages no longer read from a
            // closed cursor.
            itemsPagerAdapter.swapCursor(null);
        }
    };

    private void loadFromServer()
    {
        // The spinner is stopped in both the success and the failure branch of
        // REQUEST_LOAD_RESULTS_SUMMARY.
        startLoadingIndicator();
        getAPICallManager().callAPIRequest(
                REQUEST_LOAD_RESULTS_SUMMARY,
                GetWorkoutResultsSummary.class,
                GetWorkoutResultsSummary.createArguments(workoutSystemId));
    }

    private void loadShortWorkoutInfo()
    {
        // Both loaders share infoLoaderCallback, which picks its query by loader id.
        getLoaderManager().restartLoader(LOADER_LOAD_INFO_FOR_SHARING, null, infoLoaderCallback);
        getLoaderManager().restartLoader(LOADER_LOAD_WORKOUT_SHOTS_SUMMARY, null, infoLoaderCallback);
    }

    private LoaderManager.LoaderCallbacks<Cursor> infoLoaderCallback = new LoaderManager.LoaderCallbacks<Cursor>()
    {
        @Override public Loader<Cursor> onCreateLoader(int id, Bundle args)
        {
            // Queries by local _id when one is known, and otherwise by SYSTEM_ID. For example,
            // before the server reply, activeWorkoutId is -1 and the system id string is bound.
            String where = QuaviTorContract.getTableName(QuaviTorContract.WorkoutTable.class) + "._id = ? ";
            String[] selectionArgs = new String[]{String.valueOf(activeWorkoutId)};
            if(activeWorkoutId < 0)
            {
                where = QuaviTorContract.getTableName(QuaviTorContract.WorkoutTable.class) + ".SYSTEM_ID = ? ";
                selectionArgs = new String[]{workoutSystemId};
            }
            if(id == LOADER_LOAD_INFO_FOR_SHARING)
            {
                return new CursorLoader(getActivity(),
                        QuaviTorContract.contentUri(QuaviTorContract.WorkoutDetailsJoin.class),
                        workoutInfoProjection,
                        where,
                        selectionArgs,
                        null);
            }
            else if(id == LOADER_LOAD_WORKOUT_SHOTS_SUMMARY)
            {
                return new CursorLoader(getActivity(),
                        QuaviTorContract.contentUri(QuaviTorContract.ShotSummaryTable.class),
                        null,
                        "WORKOUT_ID = ? ",
                        selectionArgs,
                        null);
            }
            return null;
        }

        @Override public void onLoadFinished(Loader<Cursor> loader, Cursor data)
        {
            if(loader.getId() == LOADER_LOAD_INFO_FOR_SHARING)
            {
                // An empty cursor, such as a system id not yet stored locally, leaves all totals
                // and flags as they were.
                if(data.moveToFirst())
                {
                    workoutUserId = data.getLong(11);
                    // A non-null workout definition id marks a workout, and the drill columns are
                    // used otherwise. A definition not yet fully loaded triggers a details request
                    // whose success enables share.
                    if(!data.isNull(4))
                    {
                        workoutDefId = data.getLong(4);
                        workoutName = data.getString(5);
                        isFullWorkoutOrDrillDefinition = data.getInt(13) == 1;
                        if(!isFullWorkoutOrDrillDefinition)
                            loadWorkoutDefinitionDetails();
                    }
                    else
                    {
                        drillDefId = data.getString(3);
                        workoutName = data.getString(6);
                        isFullWorkoutOrDrillDefinition = data.getInt(14) == 1;
                        if(!isFullWorkoutOrDrillDefinition)
                            loadDrillDefinitionDetails();
                    }
                    totalWorkoutMakes = data.getInt(1);
                    totalWorkoutAttempts = data.getInt(2);
                    totalWorkoutCourtTime = data.getLong(9);
                    // Column 7 is the sync flag. Any value other than 1 starts the sync service,
                    // and binding happens only once onStart has set bindSyncService.
                    if(data.getInt(7) != 1)
                    {
                        Intent syncWorkoutIntent = syncWorkout();
                        if(bindSyncService)
                            bindSyncWorkoutService(syncWorkoutIntent);
                    }
                    workoutSystemId = data.getString(10);
                    if(workoutName == null)
                        workoutName = "Shoot around";
                    BannerShortWorkoutResults res = new BannerShortWorkoutResults();
                    res.setAttemptCount(totalWorkoutAttempts);
                    res.setCourtTime(totalWorkoutCourtTime);
                    res.setWorkoutDefinitionId(workoutDefId);
                    res.setDrillDefinitionId(drillDefId);
                    res.setMakeCount(totalWorkoutMakes);
                    // The banner is requested at most once and only on first open. isBannerLoaded
                    // is set after a successful response, so a repeat load before the response
                    // arrives asks again.
                    if(getArguments().getBoolean(ARG_FIRST_OPEN, false) && !isBannerLoaded)
                        loadGatoradeBanner(res);

                    updateActionButtonsState();
                }
            }
            else if(loader.getId() == LOADER_LOAD_WORKOUT_SHOTS_SUMMARY)
            {
                // The array is sized to all rows, but only rows with a positive location that maps
                // to a positive zone are stored, packed from index 0. With 5 rows and 2 skipped,
                // slots 3 and 4 stay null.
                shotsSummary = new ShotResultSummary[data.getCount()];
                int i = 0;
                if(data.moveToFirst())
                {
                    // Column indexes are looked up by name here, unlike the info cursor, because
                    // this loader uses the table's default projection.
                    int shotLocIndex = data.getColumnIndex("SHOT_LOCATION");
                    int makeCountIndex = data.getColumnIndex("MAKE_COUNT");
                    int attemptCountIndex = data.getColumnIndex("ATTEMPT_COUNT");
                    do
                    {
                        int shotLocation = data.getInt(shotLocIndex);
                        if(shotLocation > 0
                                && QuaviTorConstants.ZONES_LOCATIONS_MAPPING.get(shotLocation, -1) > 0)
                        {
                            ShotResultSummary shot = new ShotResultSummary();
                            shot.setLocation(shotLocation);
                            shot.setAttemptCount(data.getInt(attemptCountIndex));
                            shot.setMakeCount(data.getInt(makeCountIndex));
                            shotsSummary[i] = shot;
                            i++;
                        }
                    }
                    while(data.moveToNext());
                }
            }
        }

        @Override public void onLoaderReset(Loader<Cursor> loader)
        {

        }
    };

    private void updateActionButtonsState()
    {
        // Makes the activity rebuild its menu, which re-runs onCreateOptionsMenu with the current
        // owner and definition state.
        getActivity().invalidateOptionsMenu();
        long userID = STSharedPreferences.getInstance(getActivity()).getUserID();
        int i = workoutUserId < userID ? -1 : workoutUserId == userID ? 0 : 1;
    }

    protected Uri getUri()
    {
        return QuaviTorContract.contentUriNoNotify(QuaviTorContract.WorkoutResultsRawQuery.class);
    }

    protected String[] getSelectionArgs()
    {
        // The same local id is supplied for each of the two selection arguments that the results
        // query URI takes.
        return new String[]{
                String.valueOf(activeWorkoutId),
                String.valueOf(activeWorkoutId),
        };
    }

    @Override public void onAPICallSucceeded(int requestId, Bundle responseData, Bundle customData)
    {
        if(requestId == REQUEST_LOAD_RESULTS_SUMMARY)
        {
            stopLoadingIndicator();
            // The summary reply gives the local id of the stored workout. From then on, both the
            // pager and the info loaders query by _id.
            activeWorkoutId = responseData.getLong("RESPONSE_ARG_WORKOUT_ID");
            loadPageItems();
            loadShortWorkoutInfo();
        }
        else if(requestId == REQUEST_LOAD_DRILL_DEFINITION_DETAILS
                || requestId == REQUEST_LOAD_WORKOUT_DEFINITION_DETAILS)
        {
            // A successful details request counts as the definition being loaded, which can now
            // enable share.
            isFullWorkoutOrDrillDefinition = true;
            updateActionButtonsState();
        }
        else if(requestId == REQUEST_LOAD_BANNER)
        {
            // The banner is read from the reply using LoadMidWorkoutBannerRequest's reader. It is
            // marked loaded only on success, so a failed request can be tried again on a later
            // load.
            updateGatoradeBannerState(LoadMidWorkoutBannerRequest.getResultBanner(responseData));
            isBannerLoaded = true;
        }
    }

    @Override public void onAPICallFailed(int requestId, String errorMsg, Bundle customData)
    {
        if(requestId == REQUEST_LOAD_RESULTS_SUMMARY)
        {
            stopLoadingIndicator();
            showError(errorMsg);
        }
        else if(requestId == REQUEST_LOAD_DRILL_DEFINITION_DETAILS
                || requestId == REQUEST_LOAD_WORKOUT_DEFINITION_DETAILS)
        {
            // Failure keeps share hidden and rebuilds the menu accordingly.
            isFullWorkoutOrDrillDefinition = false;
            updateActionButtonsState();
        }
        else if(requestId == REQUEST_LOAD_BANNER)
        {
            updateGatoradeBannerState(null);
        }
    }

    /**
     * Confirmation dialog for restarting. The positive button runs the parent fragment's
     * restartWorkout inside an AsyncTask.
     */
    public static class RestartConfirmationDialogFragment extends STMessageDialogFragment
    {
        private WorkoutResultsSummaryPagerFragment2x workoutResultsFragment;

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // Casts the parent fragment, so the dialog must be shown through the child fragment
            // manager of a WorkoutResultsSummaryPagerFragment2x.
            workoutResultsFragment = ((WorkoutResultsSummaryPagerFragment2x) getParentFragment());
        }

        @Override
        protected void onPositiveClicked()
        {
            // The task captures workoutResultsFragment, which was set in onCreate, so the parent
            // is fixed once the dialog has been created.
            AsyncTask<Void, Void, Void> restartTask = new AsyncTask<Void, Void, Void>()
            {
                @Override protected Void doInBackground(Void... params)
                {
                    workoutResultsFragment.restartWorkout();
                    return null;
                }
            };

            restartTask.execute();
        }

        @Override
        protected void onNegativeClicked()
        {
        }
    }
}
