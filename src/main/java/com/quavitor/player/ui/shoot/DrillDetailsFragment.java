/*
 * Shows one drill, loaded by its id, with its description, an optional YouTube video and a
 * one-page shots pager. Start training inserts a new workout row in the background, closes this
 * screen and opens a full-screen countdown activity for that workout. Enter manually opens
 * ManualEntryFragment2x with this fragment as target; its result comes back through
 * onManualDrillReady. There it is saved together with any assignment id, the stack goes back to
 * ShootFragment, and the results summary is shown.
 */
package com.quavitor.player.ui.shoot;

import android.content.ContentResolver;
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
import com.quavitor.player.ManualEntryFragment2x;
import com.quavitor.player.Mixpanel;
import com.quavitor.player.R;
import com.quavitor.player.VideoActivity;
import com.quavitor.player.WorkoutResultsSummaryPagerFragment2x;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.model.Drill2x;
import com.quavitor.player.model.ShootingModel;
import com.quavitor.player.obj.ManualDrill;
import com.quavitor.player.ui.ExceptionsHandler;
import com.quavitor.player.ui.SensorsPanelFragment;
import com.quavitor.player.ui.TitleHelper;
import com.quavitor.player.ui.YouTubeFragment;
import com.quavitor.player.ui.profile.FragmentContainerActivity;
import com.quavitor.player.ui.workouts.DrillCountdownFragment;
import com.quavitor.player.ui.workouts.manual.SaveManualWorkoutAsyncTask;
import com.quavitor.player.utils.STSharedPreferences;
import com.quavitor.player.utils.ViewUtils;
import com.quavitor.player.utils.YouTubeHelper;
import com.quavitor.player.utils.loaders.DataLoadOperationCallBack;
import com.quavitor.player.utils.log.Log;
import com.quavitor.player.utils.ui.FragmentSwitchHelper;
import com.quavitor.player.utils.ui.bundles.Args;

import java.util.ArrayList;
import java.util.List;

public class DrillDetailsFragment extends Fragment implements ManualEntryFragment2x.ManualDrillEntryListener {
    private static final String TAG = DrillDetailsFragment.class.getName();
    /**
     * Key for the optional assignment id; it is absent when createFor is called with a null
     * assignment id.
     */
    private static final String KEY_ASSIGNED_ID = "KEY_ASSIGNED_ID";

    /**
     * Shows the default title until the drill loads, then the drill name. The title is set again
     * on each resume.
     */
    private final TitleHelper titleHelper = new TitleHelper(this, R.string.title_activity_drill_details);


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getLoaderManager().initLoader(0, null, new DataLoadOperationCallBack<Drill2x>(getContext(), new ShootingModel.GetDrillOperation(getDrillID()), false) {
            @Override
            public void onOperationSuccess(Drill2x result) {
                displayDrill(result);
            }

            @Override
            public void onOperationFailed(Throwable t) {
                ExceptionsHandler.handleUserAwareExceptionNew(getContext(), t, "Can't load drill details");
            }
        });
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
                // Opens the entry form in drill mode for this drill id; the middle argument is
                // passed as 0.
                Bundle arguments = ManualEntryFragment2x.createArguments(getDrillID(), 0, ManualEntryFragment2x.ManualEntryViewMode.DRILL_MANUAL_ENTRY.getValue());
                Fragment manualEntryFragment = new ManualEntryFragment2x();
                // the manual drill result is delivered back to this fragment
                manualEntryFragment.setTargetFragment(DrillDetailsFragment.this, 0);
                manualEntryFragment.setArguments(arguments);
                FragmentSwitchHelper.showNextFragment(DrillDetailsFragment.this, manualEntryFragment);
            }
        });

        view.findViewById(R.id.btn_start_training).setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // The workout insert and the navigation only run inside the Runnable handed to
               // SensorsPanelFragment.
               SensorsPanelFragment.performActionIfSensorsReady(DrillDetailsFragment.this, new Runnable() {
                   @Override
                   public void run() {
                       new AsyncTask<Void, Void, Long>() {
                           @Override
                           protected Long doInBackground(Void... params) {
                               // The insert runs off the main thread. parseId reads the trailing
                               // numeric segment of the returned Uri, so a Uri ending in /42 gives
                               // workout id 42.
                               ContentValues workoutObject = createNewWorkout(getDrillID());
                               ContentResolver contentResolver = getActivity().getContentResolver();
                               Uri workoutUri = contentResolver.insert(QuaviTorContract.contentUri(QuaviTorContract.WorkoutTable.class), workoutObject);
                               return ContentUris.parseId(workoutUri);
                           }

                           @Override
                           protected void onPostExecute(Long workoutId) {
                               FragmentActivity activity = getActivity();
                               // The fragment may have been detached while the insert ran; in that
                               // case nothing is opened.
                               if (activity == null) {
                                   return;
                               }
                               // Pops this details screen first, so going back from the countdown
                               // does not return here.
                               activity.onBackPressed();
                               new FragmentContainerActivity.Builder(activity, DrillCountdownFragment.class)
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

        // A single drill id gives a one-page pager, so the drill switcher is hidden below.
        List<String> drillIds = new ArrayList<>();
        drillIds.add(getDrillID());

        ViewPager drillsPager = (ViewPager) view.findViewById(R.id.drill_shots_pager);

        drillsPager.setAdapter(new DrillDetailsPagerAdapter(drillsPager, getChildFragmentManager(), DrillShotsFragment.class, drillIds));
        view.findViewById(R.id.drillSwitcher).setVisibility(View.GONE);
        ViewUtils.setText(view, R.id.btn_start_training, R.string.start_drill);
    }

    @Override
    public void onResume() {
        super.onResume();
        titleHelper.setTitle();
    }

    /**
     * Initial row for a live drill workout: zero makes and attempts, not completed, not synced,
     * not manual, start time now, and the user taken from shared preferences.
     */
    protected ContentValues createNewWorkout(String drillId) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("IS_SYNCED", false);
        initialValues.put("IS_COMPLETED", false);
        initialValues.put("MAKE_COUNT", 0);
        initialValues.put("ATTEMPT_COUNT", 0);
        initialValues.put("DATE_TS_START", System.currentTimeMillis());
        initialValues.put("DRILL_DEFINITION_ID", drillId);
        initialValues.put("IS_LOCAL_ONLY", false);
        initialValues.put("IS_SHOOT_AROUND", false);
        initialValues.put("USER_ID", Long.valueOf(STSharedPreferences.getInstance(getActivity()).getUserID()));
        initialValues.put("USER_NAME", STSharedPreferences.getInstance(getActivity()).getUserName());
        initialValues.put("IS_MANUAL", false);
        initialValues.put("IS_MULTIPLAYER", false);
        return initialValues;
    }

    private void displayDrill(final Drill2x drill) {
        titleHelper.setTitle(drill.name);

        View view = getView();
        ViewUtils.setText(view, R.id.trainingDescription, drill.description);
        // The video area is hidden when the drill has no video URL, and no thumbnail or play
        // action is set up.
        view.findViewById(R.id.video_container).setVisibility((drill.videoUrl == null) ? View.GONE: View.VISIBLE);

        if (drill.videoUrl != null) {
            View thumbnail = view.findViewById(R.id.video_thumbnail);
            YouTubeThumbnailView thumbnailView = (YouTubeThumbnailView) thumbnail;

            YouTubeHelper.loadVideoPreview(thumbnailView, drill.videoUrl, TAG);
            view.findViewById(R.id.play_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Mixpanel.track("Watch Video button is clicked");
                    VideoActivity.startFor(getContext(), drill.name, YouTubeFragment.createArguments(drill.videoUrl));
                }
            });
        }
    }

    private String getDrillID() {
        return Args.ID.getTyped(DrillDetailsFragment.this);
    }

    private String getAssignedID(){
        // Returns null when no assignment id was stored; that null is passed unchanged to
        // SaveManualWorkoutAsyncTask.
        return getArguments().getString(KEY_ASSIGNED_ID);
    }

    public static DrillDetailsFragment createFor(String drillId, String assignedId) {
        // The drill id is stored under Args.ID, which getDrillID reads back. The assignment id is
        // added only when it is non-null.
        Bundle bundle = Args.ID.getBundle(drillId);
        if(assignedId!= null) {
            bundle.putString(KEY_ASSIGNED_ID, assignedId);
        }
        DrillDetailsFragment res = new DrillDetailsFragment();
        res.setArguments(bundle);
        return res;
    }

    public static DrillDetailsFragment createFor(String drillId) {
       return createFor(drillId, null);
    }


    @Override
    public void onManualDrillReady(ManualDrill drill, int viewMode) {
        Log.d(TAG, "Manual drill ready");
        new SaveManualWorkoutAsyncTask(getActivity(), drill, false, getAssignedID()) {
            @Override
            protected void onPostExecute(Long workoutId) {
                // The base task's own post-processing runs first. The stack is then unwound to
                // ShootFragment before the summary for the saved workout is opened.
                super.onPostExecute(workoutId);
                FragmentSwitchHelper.throwOut(DrillDetailsFragment.this, ShootFragment.class);
                showDrillResultByManualEntry(workoutId);
            }
        }.execute();
    }

    private void showDrillResultByManualEntry(long workoutId) {
        WorkoutResultsSummaryPagerFragment2x fragment = new WorkoutResultsSummaryPagerFragment2x();
        // Opens the summary for the locally saved workout on the parent fragment.
        fragment.setArguments(WorkoutResultsSummaryPagerFragment2x.createArgumentsForLocalWorkout(workoutId, false));
        FragmentSwitchHelper.showNextFragment(getParentFragment(), fragment);
    }

}
