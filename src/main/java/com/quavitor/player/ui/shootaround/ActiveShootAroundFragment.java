/*
 * Runs a live shoot-around session: it counts attempts and makes per player from sensor callbacks,
 * shows an elapsed or countdown timer, and on completion saves the results through the content
 * resolver and opens a results screen. Players are kept in insertion order, keyed by user name,
 * with the local user first. A wrist event opens a three-second window, and a net event inside
 * that window is credited to the same player. A single-player session can end by itself after a
 * time, a make count or an attempt count. Otherwise it ends through a confirm dialog, which plays
 * a sound, saves workout rows on a background task and then opens the results screen.
 */
package com.quavitor.player.ui.shootaround;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quavitor.player.ArcView;
import com.quavitor.player.R;
import com.quavitor.player.common.widgets.dialogs.STMessageDialogFragment;
import com.quavitor.player.containerutils.FragmentContainerActivityBuilder2x;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.sensorlibrary.MultiplayerSensorDevice;
import com.quavitor.player.sensorlibrary.SensorService;
import com.quavitor.player.ui.SensorFragment;
import com.quavitor.player.ui.profile.FragmentContainerActivity;
import com.quavitor.player.utils.STSharedPreferences;
import com.quavitor.player.utils.ViewUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class ActiveShootAroundFragment extends SensorFragment {

  private static final String ARG_LOCAL_ONLY = "ARG_LOCAL_ONLY";
  private static final String ARG_SINGLE_PLAYER_MODE = "ARG_SINGLE_PLAYER_MODE";
  private static final String ARG_SINGLE_PLAYER_OPTION_VALUE = "ARG_SINGLE_PLAYER_OPTION_VALUE";
  private static final String ARG_MULTIPLAYER_DEVICES = "ARG_MULTIPLAYER_DEVICES";

  private static final String TAG = ActiveShootAroundFragment.class.getName();

  /**
   * Sum of attempts across all players. The complete button and the back key use it to choose
   * between the confirm dialog that saves (above zero) and the empty-shots dialog that leaves
   * without saving.
   */
  private int shootAroundTotalAttemptCount = 0;
  /**
   * Player whose attempt is still inside the three-second window opened by a wrist event. A net
   * event in that window credits its make to this player. It is set back to null when the window
   * runs out or the make is counted.
   */
  private ShootAroundPlayer activePlayer;
  private boolean isMultiplayerMode = false;
  /**
   * Keyed by user name in insertion order, so the local user put first in onCreate is element 0
   * when a single-player session is saved.
   */
  private LinkedHashMap<String, ShootAroundPlayer> players = new LinkedHashMap<>();
  /**
   * Stays -1 in multiplayer mode, so the rules for modes 1, 2 and 3 never apply there.
   */
  private int singlePlayerMode = -1;
  /**
   * Seconds in mode 1, makes in mode 2 and attempts in mode 3.
   */
  private int singlePlayerOptionVaue;

  private TextView minCounterField;
  private TextView secCounterField;
  private TextView msCounterField;

  private ActiveShootAroundAdapter activeShootAroundAdapter;

  @Override
  public void onBind() {
    // Adds the wall-clock time since the previous tick to duration. When prevTimerCallTime is 0,
    // the tick only sets the reference and adds nothing.
    foreground.timeRunnable = new Runnable() {

      @Override
      public void run() {
        long currentTimerCallTime = System.currentTimeMillis();
        if (prevTimerCallTime == 0) {
          prevTimerCallTime = currentTimerCallTime;
        }
        duration += currentTimerCallTime - prevTimerCallTime;
        showTime(duration);
        prevTimerCallTime = currentTimerCallTime;
        // mode 1 counts down from the option value in seconds
        if (!isMultiplayerMode && singlePlayerMode == 1
            && duration >= singlePlayerOptionVaue * 1000) {
          // For example, an option of 60 ends the session on the first tick at or past 60000 ms.
          // That tick does not repost, so ticking stops.
          complete();
        } else {
          // Reposts every 100 ms, which matches the tenths digit shown by showTime.
          handler.postDelayed(foreground.timeRunnable, 100);
        }
      }
    };
  }

  /**
   * The bundle has no device list, and that absence is what makes onCreate pick single-player
   * mode.
   */
  public static Bundle createArgumentsForSinglePlayer(boolean isLocalOnly, int singlePlayerMode,
      int singlePlayerOptionValue) {
    Bundle args = new Bundle();
    args.putBoolean(ARG_LOCAL_ONLY, isLocalOnly);
    args.putInt(ARG_SINGLE_PLAYER_MODE, singlePlayerMode);
    args.putInt(ARG_SINGLE_PLAYER_OPTION_VALUE, singlePlayerOptionValue);
    return args;
  }

  /**
   * Only the devices are stored, so local-only reads as false by the getBoolean default and
   * singlePlayerMode stays -1.
   */
  public static Bundle createArgumentsForMultiplayer(ArrayList<MultiplayerSensorDevice> devices) {
    Bundle args = new Bundle();
    args.putParcelableArrayList(ARG_MULTIPLAYER_DEVICES, devices);
    return args;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    List<MultiplayerSensorDevice> multiplayerDevices = null;

    // The key's presence alone selects multiplayer mode, even when the list is empty.
    if (getArguments().containsKey(ARG_MULTIPLAYER_DEVICES)) {
      multiplayerDevices = getArguments().getParcelableArrayList(ARG_MULTIPLAYER_DEVICES);
      this.isMultiplayerMode = true;
    } else {

      this.isMultiplayerMode = false;
      this.singlePlayerMode = getArguments().getInt(ARG_SINGLE_PLAYER_MODE);
      this.singlePlayerOptionVaue = getArguments().getInt(ARG_SINGLE_PLAYER_OPTION_VALUE);
    }

    // Must run after isMultiplayerMode is set, because it chooses between plain sensor listening
    // and the multiplayer listener.
    initSensorService();

    String userName = STSharedPreferences.getInstance(getActivity()).getUserName();

    // The local user goes in first. A device with the same user name replaces this entry's player,
    // but the LinkedHashMap keeps the first position.
    players.put(userName, new ShootAroundPlayer(userName, sensorService.getConnectedWrist()));

    if (multiplayerDevices != null) {
      for (MultiplayerSensorDevice md : multiplayerDevices) {
        players.put(md.getUserName(), new ShootAroundPlayer(md.getUserName(), md.getSensorPeripheralObject()));
      }
    }
  }

  private void initSensorService() {

    // Single-player mode relies on the base class's sensor callbacks. Multiplayer mode instead
    // routes shots reported per user through onWristSensorEvent and onNetSensorEvent.
    if (!isMultiplayerMode) {
      startListeningSensors();

    } else {
      sensorService.setMultiplayerMode(true);
      sensorService.setMyMultiplayerListener(new SensorService.MultiplayerListener() {
        @Override
        public void onTriedToConnectDevice(String deviceName, boolean success) {

        }

        @Override
        public void onShotTakenbyUser(final String user) {
          // Counting touches the list adapter and views, which Android requires on the UI thread,
          // so each callback is posted there.
          getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              onWristSensorEvent(user);
            }
          });
        }

        @Override
        public void onShotMadebyUser(final String user) {
          // The user argument is dropped here. The make goes to activePlayer, which only a wrist
          // event in the last three seconds sets, so in multiplayer mode a make with no open
          // window is not counted.
          getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              onNetSensorEvent();

            }
          });
        }

        @Override
        public void onFoundMultiplayerDevices(List<MultiplayerSensorDevice> multiplayerDevices) {

        }
      });
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_active_shoot_around2x, container, false);
  }


  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    final ListView countersListView = (ListView) view.findViewById(R.id.counters_list_view);
    countersListView.setAdapter(this.activeShootAroundAdapter = new ActiveShootAroundAdapter(getActivity()));

    // The adapter gets a new list holding the same player objects, so notifyDataSetChanged shows
    // their updated counters.
    this.activeShootAroundAdapter.setPlayers(new ArrayList<>(this.players.values()));

    pauseLayout = view.findViewById(R.id.pause_layout);
    // Starts hidden. A tap on it resumes the timer.
    pauseLayout.setVisibility(View.GONE);
    pauseLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startOrResumeTimer();
      }
    });


    minCounterField = view.findViewById(R.id.court_min);
    secCounterField = view.findViewById(R.id.court_sec);
    msCounterField = view.findViewById(R.id.court_millisec);

    // A tap on any player row pauses a running timer or resumes a stopped one.
    countersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isTimerRunning) {
          pauseTimer(true);
        } else {
          startOrResumeTimer();
        }
      }
    });

    // Uses getView(), so it can only run once the view is inflated.
    checkModeAndSetValue();

    // With mode 1 and an option of 60, duration 0 shows 01:00.0 before the first tick.
    showTime(duration);

    Button completeButton = (Button) view.findViewById(R.id.complete_button);
    completeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Zero attempts leads to a dialog that leaves without saving. Any attempt leads to the
        // confirm dialog that saves.
        if (shootAroundTotalAttemptCount > 0) {
          askToEndShootAround();
        } else {
          // The timer is paused before either dialog, and each dialog's negative button resumes
          // it.
          pauseTimer(false);
          EmptyShotsAlertDialogFragment.newInstance(getActivity())
              .show(getChildFragmentManager(), null);
        }
      }
    });
    // The root view must be focusable to receive the key events handled below.
    view.setFocusableInTouchMode(true);
    view.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {

        // Only ACTION_UP is handled, so one press acts once. Returning true consumes back, so the
        // screen does not close without a dialog.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
          if (shootAroundTotalAttemptCount > 0) {
            askToEndShootAround();
          } else {
            pauseTimer(false);
            EmptyShotsAlertDialogFragment.newInstance(getActivity())
                .show(getChildFragmentManager(), null);
          }
          return true;
        }
        return false;
      }
    });


  }

  /**
   * For example, mode 2 with an option of 20 shows "20 makes". Mode 1 and multiplayer leave the
   * label untouched.
   */
  private void checkModeAndSetValue() {
    // mode 2 ends after a number of makes, mode 3 after a number of attempts
    boolean mackesMode = singlePlayerMode == 2 ? true : false;
    boolean attemptsMode = singlePlayerMode == 3 ? true : false;

    if (mackesMode || attemptsMode) {
      ViewUtils.changeVisibility(getView(), R.id.active_shoot_around_makes_attempts_text_view, true);
      ViewUtils
          .setText(getView(), R.id.active_shoot_around_makes_attempts_text_view, singlePlayerOptionVaue + (mackesMode
              ? " makes" : " attempts"));
    }
  }

  /**
   * Location-tagged shots are ignored on this screen.
   */
  @Override
  protected void onShootAwayAttemptWithLocation(String sensorId, int location) {
  }

  @Override
  protected void onShootAwayScoredWithLocation(String sensorId, int location) {
  }

  /**
   * Credits an attempt to the player with this id, without the three-second window or a progress
   * update. An unknown id leaves activePlayer null and counts nothing.
   */
  @Override
  protected void onShootAwayAttempt(String sensorId) {
    ShootAroundPlayer singlePlayer = players.get(sensorId);
    this.activePlayer = singlePlayer;

    if (activePlayer != null) {
      activePlayer.attempt();
      shootAroundTotalAttemptCount++;
      activeShootAroundAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Makes do not touch shootAroundTotalAttemptCount, which counts attempts only.
   */
  @Override
  protected void onShootAwayScored(String sensorId) {
    ShootAroundPlayer singlePlayer = players.get(sensorId);
    this.activePlayer = singlePlayer;
    if (activePlayer != null) {
      activePlayer.make();
      activeShootAroundAdapter.notifyDataSetChanged();
    }
  }

  @Override
  protected void onWristSensorEvent(String sensorId) {
    // An attempt inside the window of the attempt that reached the target drops that window's
    // completion check, so the session ends here and this attempt is not counted.
    if (!isMultiplayerMode && singlePlayerMode == 3 && activePlayer != null
        && activePlayer.getAttempts() == singlePlayerOptionVaue) {
      // With an option of 10, the tenth attempt sets attempts to 10, and an eleventh wrist event
      // within three seconds lands here.
      waitingShotsHandler.removeCallbacksAndMessages(null);
      complete();
      return;
    }
    // Cancels the previous attempt's window, so its completion check and reset cannot fire after
    // this new attempt.
    waitingShotsHandler.removeCallbacksAndMessages(null);
    ShootAroundPlayer singlePlayer = players.get(sensorId);
    this.activePlayer = singlePlayer;
    if (activePlayer != null) {
      activePlayer.attempt();
      shootAroundTotalAttemptCount++;
      // Closes the window after three seconds with no make. In single-player mode it first checks
      // whether the attempt target has been reached.
      waitingShotsHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          if (!isMultiplayerMode) {
            completeIfReady();
          }
          ActiveShootAroundFragment.this.activePlayer = null;
        }
      }, 1000 * 3);
      activeShootAroundAdapter.notifyDataSetChanged();
      float progress;
      int shotsMade = activePlayer.getMakes();
      float shotAttempts = activePlayer.getAttempts();
      // The float divisor makes this a real division, so 3 makes over 4 attempts gives 0.75.
      // Attempts is at least 1 here because it was just incremented.
      progress = shotsMade / shotAttempts;
      ArcView progressBar = (ArcView) getView().findViewById(R.id.progressView);
      progressBar.setPercentage(progress);
    }
  }

  @Override
  protected void onNetSensorEvent() {

    // The sound plays on every net event, including ones that end up not counted.
    foreground.playSound(4, null);

    // A single-player make with no open window first counts an attempt for the local user, so the
    // make is paired with an attempt.
    if (!isMultiplayerMode && activePlayer == null) {
      activePlayer = players.get(STSharedPreferences.getInstance(getActivity()).getUserName());
      activePlayer.attempt();
      shootAroundTotalAttemptCount++;
    }

    if (activePlayer != null) {
      // Cancels the window runnable, because this method does the completion check and the reset
      // itself.
      waitingShotsHandler.removeCallbacksAndMessages(null);
      activePlayer.make();
      activeShootAroundAdapter.notifyDataSetChanged();
      float progress;
      int shotsMade = activePlayer.getMakes();
      float shotAttempts = activePlayer.getAttempts();
      progress = shotsMade / shotAttempts;
      ArcView progressBar = (ArcView) getView().findViewById(R.id.progressView);
      progressBar.setPercentage(progress);
      if (!isMultiplayerMode) {
        completeIfReady();
      }
      // Closes the window, so a second net event needs a new wrist event or, in single-player
      // mode, adds its own attempt.
      activePlayer = null;
    }
  }

  /**
   * Uses exact equality and reads activePlayer, so callers call it only while activePlayer is set.
   * In mode 2 with an option of 20, the twentieth make ends the session.
   */
  private void completeIfReady() {
    if (singlePlayerMode == 2 && activePlayer.getMakes() == singlePlayerOptionVaue
        || singlePlayerMode == 3 && activePlayer.getAttempts() == singlePlayerOptionVaue) {
      complete();
    }
  }

  @Override
  protected void complete() {
    // Saving waits for sound 2 to finish, then starts the task matching the mode.
    super.complete();

    foreground.playSound(2,
        new MediaPlayer.OnCompletionListener() {
          @Override
          public void onCompletion(MediaPlayer mp) {

            if (!players.isEmpty()) {
              ShootAroundPlayer[] playerArray = players.values()
                  .toArray(new ShootAroundPlayer[players.size()]);

              if (isMultiplayerMode) {
                new CompleteMultiplayerShootAroundTask(playerArray).execute();
              } else {
                // Element 0 is the local user, the only entry in single-player mode.
                new CompleteShootAroundTask(playerArray[0]).execute();
              }
            }
            // The service is stopped right after the task starts, not after it has saved.
            getActivity().stopService(foregroundService);
          }
        });
  }

  /**
   * Shows minutes, seconds and tenths. In mode 1 it shows the time remaining instead of the time
   * elapsed.
   */
  private void showTime(long time) {

    int min;
    long remainTime;
    int remainSec;
    int milSec;

    if (!isMultiplayerMode && singlePlayerMode == 1) {
      // Example: an option of 60 at 15300 ms gives 44700 remaining, so min is 0, remainSec is 44
      // and milSec is 700/100 = 7, shown as 00:44.7.
      remainTime = (singlePlayerOptionVaue*1000) - time;
      double timeInDouble = remainTime * 1.0;
      min = (int) ((timeInDouble) / 60000);
      remainSec = (int) ((timeInDouble) / 1000 - (min * 60));
      milSec = (int) (remainTime - ((remainSec + (min * 60)) * 1000)) / 100;
    } else {
      // Example: 75250 ms gives min 1, remainSec 15 and milSec 250/100 = 2, shown as 01:15.2.
      double timeInDouble = time * 1.0;
      min = (int) ((timeInDouble) / 60000);
      remainSec = (int) ((timeInDouble) / 1000 - (min * 60));
      milSec = (int) (time - ((remainSec + (min * 60)) * 1000)) / 100;

    }

    minCounterField.setText(String.format(Locale.getDefault(), "%02d", min));
    secCounterField.setText(String.format(Locale.getDefault(), "%02d", remainSec));
    msCounterField.setText(String.format(Locale.getDefault(), "%1d", milSec));
  }

  /**
   * commitAllowingStateLoss lets the dialog be added even after the state is saved. In that case
   * the dialog is not restored with the state.
   */
  private void askToEndShootAround() {
    pauseTimer(false);
    ConfirmCompleteShootAroundDialogFragment dialog = ConfirmCompleteShootAroundDialogFragment.newInstance(getActivity());
    FragmentManager manager = getChildFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();
    transaction.add(dialog, null);
    transaction.commitAllowingStateLoss();
  }


  /**
   * Confirm dialog shown when shots exist. Because it cannot be cancelled, the user must either
   * resume or end and save.
   */
  public static class ConfirmCompleteShootAroundDialogFragment extends STMessageDialogFragment {

    private ActiveShootAroundFragment activeShootAroundFragment;

    public static ConfirmCompleteShootAroundDialogFragment newInstance(Context context) {
      ConfirmCompleteShootAroundDialogFragment fragment = new ConfirmCompleteShootAroundDialogFragment();
      final STMessageDialogFragment.Configurator configurator = new Configurator(1);
      final Bundle args = configurator
          .setMessage(context.getString(R.string.end_shoot_around_dialog_header))
          .setPositiveButtonText(context.getString(R.string.yes_btn))
          .setNegativeButtonText(context.getString(R.string.no_btn))
          .buildArguments();
      fragment.setArguments(args);
      fragment.setCancelable(false);
      return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The cast only works when the dialog is added through this fragment's child fragment
      // manager, which both call sites do.
      activeShootAroundFragment = (ActiveShootAroundFragment) getParentFragment();
    }

    @Override
    protected void onNegativeClicked() {
      activeShootAroundFragment.startOrResumeTimer();
    }

    @Override
    protected void onPositiveClicked() {
      // Ends the session through complete(), which saves the results.
      activeShootAroundFragment.complete();
    }
  }

  /**
   * Shown when no attempt was counted. Its positive button leaves without saving anything.
   */
  public static class EmptyShotsAlertDialogFragment extends STMessageDialogFragment {

    private ActiveShootAroundFragment activeShootAroundFragment;

    public static EmptyShotsAlertDialogFragment newInstance(Context context) {
      EmptyShotsAlertDialogFragment fragment = new EmptyShotsAlertDialogFragment();
      final STMessageDialogFragment.Configurator configurator = new Configurator(1);
      final Bundle args = configurator
        .setMessage(context.getString(R.string.end_shoot_around_dialog_header))
        .setExtraMessage(context.getString(R.string.active_shoot_around_attempts_extra_message))
        .setPositiveButtonText(context.getString(R.string.yes_btn))
        .setNegativeButtonText(context.getString(R.string.no_btn))
        .buildArguments();
      fragment.setArguments(args);
      fragment.setCancelable(false);
      return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      activeShootAroundFragment = (ActiveShootAroundFragment) getParentFragment();
    }

    @Override
    protected void onNegativeClicked() {
      activeShootAroundFragment.startOrResumeTimer();
    }

    @Override
    protected void onPositiveClicked() {
      // finish() is called without complete(), so no workout row is written.
      activeShootAroundFragment.finish();
    }
  }

  /**
   * Saves a single-player session: it inserts a workout row, links a drill-history row to it and
   * returns the workout id for the results screen.
   */
  private class CompleteShootAroundTask extends AsyncTask<Void, Void, Long> {

    private ShootAroundPlayer player;

    private CompleteShootAroundTask(ShootAroundPlayer player) {
      this.player = player;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected Long doInBackground(Void... params) {
      // The end time is the start plus the counted duration, not the wall-clock time at saving.
      long endTime = startTime + duration;
      ContentResolver contentResolver = getActivity().getContentResolver();
      boolean localOnly = getArguments().getBoolean(ARG_LOCAL_ONLY, false);

      ContentValues cv = new ContentValues();
      cv.put("USER_ID", STSharedPreferences.getInstance(getActivity()).getUserID());
      cv.put("USER_NAME", player.getUserName());
      cv.put("DATE_TS_START", startTime);
      cv.put("MAKE_COUNT", player.getMakes());
      cv.put("ATTEMPT_COUNT", player.getAttempts());
      // The results screen totals the field-goal and free-throw columns; shoot-around shots are field goals.
      cv.put("FIELDGOAL_MAKES", player.getMakes());
      cv.put("FIELDGOAL_ATTEMPTS", player.getAttempts());
      cv.put("POINTS", 0);
      // Integer division stores whole seconds, so 95400 ms becomes 95.
      cv.put("DURATION", duration / 1000);
      cv.put("IS_COMPLETED", true);
      cv.put("DATE_TS_END", endTime);
      cv.put("IS_SHOOT_AROUND", true);
      cv.put("IS_LOCAL_ONLY", localOnly);
      cv.put("IS_SYNCED", false);
      cv.put("IS_MULTIPLAYER", false);
      Uri resultUri = contentResolver.insert(QuaviTorContract.contentUri(QuaviTorContract.WorkoutTable.class), cv);
      // The new workout id is read from the Uri returned by the insert, and the history row below
      // refers to it.
      long insertedWorkoutId = ContentUris.parseId(resultUri);

      ContentValues trackingValues = new ContentValues();
      trackingValues.put("USER_ID", STSharedPreferences.getInstance(getActivity()).getUserID());
      trackingValues.put("NAME", getString(R.string.shoot_around_workout_item_name));
      trackingValues.put("WORKOUT_ID", insertedWorkoutId);
      trackingValues.put("IS_SHOOT_AROUND", true);
      trackingValues.put("DATE_TS_START", startTime);
      trackingValues.put("MAKE_COUNT", player.getMakes());
      trackingValues.put("ATTEMPT_COUNT", player.getAttempts());
      trackingValues.put("POINTS", 0);
      trackingValues.put("DATE_TS_END", endTime);
      trackingValues.put("COURT_TIME", duration / 1000);
      trackingValues.put("IS_MULTIPLAYER", false);
      trackingValues.put("IS_SYNCED", false);

      trackingValues.put("IS_MANUAL", false);

      contentResolver.insert(QuaviTorContract.contentUri(QuaviTorContract.WorkoutDrillHistoryTable.class), trackingValues);
      return insertedWorkoutId;
    }

    @Override
    protected void onPostExecute(Long workoutId) {
      // Opens the results for the saved workout, then closes this screen.
      FragmentContainerActivityBuilder2x.startWithFragment(getActivity(),
          ShootAroundResultsFragment.class,
          ShootAroundResultsFragment.createArgumentsForLocalWorkout(workoutId.longValue())
      );
      finish();
    }
  }

  /**
   * Saves a multiplayer session: it writes one workout row per player, all tied together by a
   * shared group id.
   */
  private class CompleteMultiplayerShootAroundTask extends AsyncTask<Void, Void, Long> {

    private ShootAroundPlayer[] players;

    private CompleteMultiplayerShootAroundTask(ShootAroundPlayer[] players) {
      this.players = players;
    }

    @Override
    protected Long doInBackground(Void... params) {
      boolean localOnly;
      long endTime = startTime + duration;
      ContentResolver contentResolver = getActivity().getContentResolver();
      Uri resultUri;
      // nanoTime gives a group id shared by every row of this save and returned for the results
      // screen.
      long localGroupId = System.nanoTime();

      localOnly = getArguments().getBoolean(ARG_LOCAL_ONLY, false);

      for (ShootAroundPlayer player : players) {
        ContentValues cv = new ContentValues();
        cv.put("USER_NAME", player.getUserName());
        cv.put("DATE_TS_START", startTime);
        cv.put("MAKE_COUNT", player.getMakes());
        cv.put("ATTEMPT_COUNT", player.getAttempts());
        cv.put("POINTS", 0);
        cv.put("DURATION", duration / 1000);
        cv.put("IS_COMPLETED", true);
        cv.put("DATE_TS_END", endTime);
        cv.put("IS_SHOOT_AROUND", true);
        cv.put("IS_LOCAL_ONLY", localOnly);
        cv.put("IS_SYNCED", false);
        cv.put("IS_MULTIPLAYER", true);
        cv.put("MULTIPLAYER_WORKOUT_LOCAL_GROUP_ID", localGroupId);
        // Only the local user's row gets a USER_ID. The other players' rows carry only their user
        // names.
        if (player.getUserName().equals(STSharedPreferences.getInstance(getActivity()).getUserName())) {
          cv.put("USER_ID", STSharedPreferences.getInstance(getActivity()).getUserID());
        }
        resultUri = contentResolver.insert(QuaviTorContract.contentUri(QuaviTorContract.WorkoutTable.class), cv);
        long insertedWorkoutId = ContentUris.parseId(resultUri);

        // Only the local user gets a drill-history row, and it is linked to that user's workout
        // and to the group.
        if (player.getUserName().equals(STSharedPreferences.getInstance(getActivity()).getUserName())) {
          ContentValues trackingValues = new ContentValues();
          trackingValues.put("USER_ID", STSharedPreferences.getInstance(getActivity()).getUserID());
          trackingValues.put("NAME", getString(R.string.shoot_around_workout_item_name));
          trackingValues.put("WORKOUT_ID", insertedWorkoutId);
          trackingValues.put("IS_SHOOT_AROUND", true);
          trackingValues.put("DATE_TS_START", startTime);
          trackingValues.put("MAKE_COUNT", player.getMakes());
          trackingValues.put("ATTEMPT_COUNT", player.getAttempts());
          trackingValues.put("POINTS", 0);
          trackingValues.put("DATE_TS_END", endTime);
          trackingValues.put("COURT_TIME", duration / 1000);
          trackingValues.put("IS_MULTIPLAYER", true);
          trackingValues.put("IS_SYNCED", false);
          trackingValues.put("MULTIPLAYER_WORKOUT_LOCAL_GROUP_ID", localGroupId);
          contentResolver.insert(QuaviTorContract.contentUri(QuaviTorContract.WorkoutDrillHistoryTable.class), trackingValues);
        }
      }
      return localGroupId;
    }

    @Override
    protected void onPostExecute(Long localGroupId) {
      // Opens the multiplayer results for the whole group, then closes this screen.
      new FragmentContainerActivity.Builder(getActivity(), MultiplayerShootAroundResultsFragment.class)
          .setActivityTitle(getString(R.string.title_activity_shoot_around_results))
          .setFragmentArguments(
              MultiplayerShootAroundResultsFragment.createArgumentsForLocalMultiplayerWorkoutsGroup(localGroupId.longValue()))
          .startActivity();
      finish();
    }
  }

}
