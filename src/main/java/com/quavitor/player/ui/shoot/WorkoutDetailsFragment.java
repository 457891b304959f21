/*
 * Shows one workout definition and lets the user run it live or enter its results by hand. When
 * the fragment is created, a loader fetches the definition by the ID in its arguments, and
 * displayWorkout then fills the title, the description, an optional video preview and a pager with
 * one page per drill. Starting the workout waits for the sensors to be ready, then inserts a fresh
 * workout row off the main thread. It then closes this screen and opens a full-screen countdown
 * for the new row's ID. Manual entry opens ManualWorkoutFragment with this fragment as its target.
 */
package com.quavitor.player.ui.shoot;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.youtube.player.YouTubeThumbnailView;
import com.quavitor.player.Mixpanel;
import com.quavitor.player.R;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.model.ShootingModel;
import com.quavitor.player.model.Workout2x;
import com.quavitor.player.ui.ExceptionsHandler;
import com.quavitor.player.ui.SensorsPanelFragment;
import com.quavitor.player.ui.TitleHelper;
import com.quavitor.player.ui.profile.FragmentContainerActivity;
import com.quavitor.player.ui.workouts.DrillCountdownFragment;
import com.quavitor.player.ui.workouts.WorkoutsVideoListFragment;
import com.quavitor.player.ui.workouts.manual.ManualWorkoutFragment;
import com.quavitor.player.utils.STSharedPreferences;
import com.quavitor.player.utils.ViewUtils;
import com.quavitor.player.utils.YouTubeHelper;
import com.quavitor.player.utils.loaders.DataLoadOperationCallBack;
import com.quavitor.player.utils.ui.FragmentSwitchHelper;
import com.quavitor.player.utils.ui.bundles.Args;

/**
 * Implements ManualWorkoutReadyListener so the manual-entry screen it opens can report back
 * through onManualWorkoutReady.
 */
public class WorkoutDetailsFragment extends Fragment implements ManualWorkoutFragment.ManualWorkoutReadyListener {

    private static final String TAG = WorkoutDetailsFragment.class.getName();

    /**
     * Argument key for the optional assignment ID; createFor writes it only when it is non-null.
     */
    private static final String KEY_ASSIGNED_ID = "KEY_ASSIGNED_ID";

    /**
     * Starts with a fixed string resource; displayWorkout swaps in the workout's name once it
     * loads, and onResume re-applies the current title.
     */
    private final TitleHelper titleHelper = new TitleHelper(this, R.string.title_activity_workout_details);

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loader 0 runs the fetch for the definition whose ID is in the arguments, so a Bundle
        // without Args.ID fails here in onCreate.
        getLoaderManager().initLoader(0, null, new DataLoadOperationCallBack<Workout2x>(getContext(), new ShootingModel.GetWorkoutOperation(getWorkoutID()), false) {
            @Override
            public void onOperationSuccess(final Workout2x data) {
                displayWorkout(data);
            }

            @Override
            public void onOperationFailed(Throwable ex) {
                // A failed load only reports the error; the views keep their layout defaults.
                ExceptionsHandler.handleUserAwareExceptionNew(WorkoutDetailsFragment.this.getContext(), ex, "Can't load drill details");
            }
        });
    }

    private long getWorkoutID() {
        // The cast expects the value that createFor stored through Args.ID.getBundle.
        return (long) Args.ID.getTyped(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_workout_drill_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.btn_enter_manually).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAssignedID may be null, which is the case when the fragment came from the
                // one-argument createFor.
                Bundle arguments = ManualWorkoutFragment.createArguments(getWorkoutID(), getAssignedID());
                Fragment fragment = new ManualWorkoutFragment();
                // Links the manual screen to this fragment, which carries the ready listener that
                // leaves the flow afterwards.
                fragment.setTargetFragment(WorkoutDetailsFragment.this, 0);
                fragment.setArguments(arguments);
                FragmentSwitchHelper.showNextFragment(WorkoutDetailsFragment.this, fragment);
            }
        });

        view.findViewById(R.id.btn_start_training).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Runnable runs only once the sensors panel reports ready, so no workout row
                // is created before then.
                SensorsPanelFragment.performActionIfSensorsReady(WorkoutDetailsFragment.this, new Runnable() {
                    @Override
                    public void run() {
                        Mixpanel.track("User starts a workout");
                        new AsyncTask<Void, Void, Long>() {
                            @Override
                            protected Long doInBackground(Void... params) {
                                // Runs on a background thread because the provider insert may
                                // touch the database; the new row's ID is read from the last
                                // segment of the returned URI.
                                ContentValues contentValues = createNewWorkout(getWorkoutID());
                                Uri uri = getActivity().getContentResolver().insert(QuaviTorContract.contentUri(QuaviTorContract.WorkoutTable.class), contentValues);
                                return ContentUris.parseId(uri);
                            }

                            @Override
                            protected void onPostExecute(Long workoutId) {
                                // The insert can finish after the fragment has been detached, in
                                // which case there is no activity to navigate with and the result
                                // is dropped.
                                FragmentActivity parentActivity = getActivity();
                                if (parentActivity == null) {
                                    return;
                                }
                                // Pops this details screen first, so returning from the countdown
                                // does not land back on it.
                                parentActivity.onBackPressed();

                                // Hands the inserted row's ID, not the definition ID, to the
                                // countdown, which runs full screen with no action bar.
                                new FragmentContainerActivity.Builder(parentActivity, DrillCountdownFragment.class)
                                        .setFragmentArguments(DrillCountdownFragment.createArgumentsForActiveWorkout(workoutId))
                                        .setHasActionBar(false)
                                        .setFullScreen()
                                        .startActivity();
                            }
                        }.execute();
                    }
                });
            }
        });

        ViewUtils.setText(view, R.id.btn_start_training, R.string.start_workout);
    }

    @Override
    public void onResume() {
        super.onResume();
        titleHelper.setTitle();
    }

    /**
     * Builds a new, not-yet-synced workout row with zero makes and attempts, started now and tied
     * to the current user. The parameter is the definition ID, stored as WORKOUT_DEFINITION_ID.
     */
    protected ContentValues createNewWorkout(long workoutId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("IS_SYNCED", false);
        contentValues.put("IS_COMPLETED", false);
        contentValues.put("MAKE_COUNT", 0);
        contentValues.put("ATTEMPT_COUNT", 0);
        contentValues.put("DATE_TS_START", System.currentTimeMillis());
        contentValues.put("WORKOUT_DEFINITION_ID", workoutId);
        contentValues.put("IS_LOCAL_ONLY", false);
        contentValues.put("IS_SHOOT_AROUND", false);
        contentValues.put("USER_ID", STSharedPreferences.getInstance(getActivity()).getUserID());
        contentValues.put("USER_NAME", STSharedPreferences.getInstance(getActivity()).getUserName());
        contentValues.put("IS_MANUAL", false);
        contentValues.put("IS_MULTIPLAYER", false);
        return contentValues;
    }

    private void displayWorkout(final Workout2x data) {
        titleHelper.setTitle(data.name);

        View view = getView();

        // Assumes the view exists when the loader delivers; the view is inflated in onCreateView,
        // after onCreate.
        ViewUtils.setText(view, R.id.trainingDescription,  data.description);

        // The video area is hidden entirely when there is no video URL, and the preview and play
        // button are wired only when there is one.
        view.findViewById(R.id.video_container).setVisibility(data.videoUrl == null ? View.GONE : View.VISIBLE);

        if (data.videoUrl != null) {
            YouTubeHelper.loadVideoPreview((YouTubeThumbnailView) view.findViewById(R.id.video_thumbnail), data.videoUrl, TAG);

            view.findViewById(R.id.play_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment fragment = new WorkoutsVideoListFragment();
                    fragment.setArguments(WorkoutsVideoListFragment.createArguments(data.id));
                    FragmentSwitchHelper.showNextFragment(WorkoutDetailsFragment.this, fragment);
                }
            });
        }

        final ViewPager drillDetailsPager = (ViewPager) view.findViewById(R.id.drill_shots_pager);
        // Builds one child page per drill ID in the workout.
        drillDetailsPager.setAdapter(new DrillDetailsPagerAdapter(drillDetailsPager, getChildFragmentManager(), DrillDetailsChildFragment.class, data.getDrillIDs()));

        final View drillSwitcher = view.findViewById(R.id.drillSwitcher);
        drillSwitcher.findViewById(R.id.btnNextDrill).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ViewPager clamps out-of-range indexes, so Next on the last drill or Previous on
                // the first leaves the page where it is.
                drillDetailsPager.setCurrentItem(drillDetailsPager.getCurrentItem() + 1);
                displayDrillNumber(drillDetailsPager);
            }
        });
        drillSwitcher.findViewById(R.id.btnPreviousDrill).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drillDetailsPager.setCurrentItem(drillDetailsPager.getCurrentItem() - 1);
                displayDrillNumber(drillDetailsPager);
            }
        });

        // Called once here because the page-change listener fires only on later changes, not for
        // the initial page.
        displayDrillNumber(drillDetailsPager);
        drillDetailsPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Covers swipes, which do not go through the Next and Previous buttons.
                displayDrillNumber(drillDetailsPager);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void displayDrillNumber(ViewPager drillDetailsPager) {
        // Converts the zero-based page index to a one-based label, so page index 2 of a 5-drill
        // workout is formatted with 3 and 5.
        String number = getString(R.string.text_drill_number,
                (drillDetailsPager.getCurrentItem() + 1),
                drillDetailsPager.getAdapter().getCount());
        ViewUtils.setText(getView().findViewById(R.id.drillSwitcher), R.id.drillNumber, number);
    }

    private String getAssignedID() {
        // Returns null when createFor was called without an assignment ID.
        return getArguments().getString(KEY_ASSIGNED_ID);
    }

    @Override
    public void onManualWorkoutReady() {
        // Manual entry is complete, so this screen is left via FragmentSwitchHelper.throwOut with
        // ShootFragment as the target class.
        FragmentSwitchHelper.throwOut(this, ShootFragment.class);
    }

    public static WorkoutDetailsFragment createFor(long workoutID) {
        return createFor(workoutID, null);
    }

    public static WorkoutDetailsFragment createFor(long workoutID, String assignedID) {
        WorkoutDetailsFragment fragment = new WorkoutDetailsFragment();

        Bundle bundle = Args.ID.getBundle(workoutID);
        // A null assignment ID leaves the key out, and getAssignedID then reads null.
        if (assignedID != null) {
            bundle.putString(KEY_ASSIGNED_ID, assignedID);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

}
