/*
 * Abstract base for workout screens driven by wrist and net sensors. onCreate starts and binds the
 * SensorForeground service, restores the saved timer state, registers a local receiver for sensor
 * connect and disconnect broadcasts, and puts SensorService into workout mode; onDestroy reverses
 * each of these. The workout timer runs by posting foreground.timeRunnable on handler, and the
 * isTimerRunning flag both gates sensor callbacks and is toggled by connect, disconnect and dialog
 * events. Subclasses implement onBind and the event hooks, call startListeningSensors, and end
 * through complete, finish or deleteWorkout.
 */
package com.quavitor.player.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quavitor.player.R;
import com.quavitor.player.QuaviTorConstants;
import com.quavitor.player.common.widgets.dialogs.STMessageDialogFragment;
import com.quavitor.player.sensorlibrary.SensorForeground;
import com.quavitor.player.sensorlibrary.SensorService;
import com.quavitor.player.sensorlibrary.ShootawayBLEUtility;
import com.quavitor.player.sensorlibrary.QuavitorDevice;
import com.quavitor.player.ui.sensors.setup.ConnectSensorsWizardDialogFragment;
import com.quavitor.player.utils.STSharedPreferences;

import java.util.Date;

public abstract class SensorFragment extends STBaseFragment {
	private static final String TAG = SensorFragment.class.getName();
	/**
	 * hideReconnectDeviceAlert looks the reconnect dialog up by this same literal string in the
	 * child fragment manager.
	 */
	public static final String RECONNECT_DIALOG_TAG = "ReconnectDialogTag";
	/**
	 * One wizard instance per fragment: it is shown when a sensor disconnects and dismissed when
	 * one connects.
	 */
	private ConnectSensorsWizardDialogFragment connectSensorsWizardDialogFragment;

	protected ShootawayBLEUtility shootawayBLEUtility;
	protected View pauseLayout;

	/**
	 * Epoch milliseconds of the first start; 0 until then, and pauses do not reset it.
	 */
	protected long startTime = 0;
	protected Handler handler = new Handler();
	/**
	 * Starts as true, so the timer starts as soon as the service binds unless a restored state
	 * says it was paused.
	 */
	protected boolean isTimerRunning = true;
	protected long prevTimerCallTime = 0;
	protected long duration = 0;
	protected Handler waitingShotsHandler = new Handler();
    protected SensorService sensorService;
	protected SensorForeground foreground;
	protected Intent foregroundService;
	private ServiceConnection foregroundConnection;

	@Override
	public void onStop() {
		// The null token removes every pending callback and message, so nothing queued on this
		// handler runs after stop.
		waitingShotsHandler.removeCallbacksAndMessages(null);
        super.onStop();
	}

	/**
	 * buttonPressed is not read. The flag is cleared even before the service binds, so a later
	 * bind does not start the timer.
	 */
	protected void pauseTimer(boolean buttonPressed) {

		prevTimerCallTime = 0;
		if (foreground != null) {
			handler.removeCallbacks(foreground.timeRunnable);
		}
		isTimerRunning = false;

	}

	protected void startOrResumeTimer() {
		// startTime is set only on the first start. Without a bound service, only the flag
		// changes; onServiceConnected posts the runnable later.
		if (startTime == 0) {
			startTime = System.currentTimeMillis();
		}
		if (foreground != null) {
			handler.post(foreground.timeRunnable);
			foreground.playSound(1, null);
		}
		isTimerRunning = true;
	}

	protected void showConnectionLostAlert() {
		pauseTimer(false);

		LostDevicesConnectionAlertDialogFragment dialogFragment = LostDevicesConnectionAlertDialogFragment.newInstance(getActivity());
		dialogFragment.setCancelable(false);
		// commitAllowingStateLoss lets the dialog be added even after state is saved, for example
		// when the connection drops in the background.
		getChildFragmentManager().beginTransaction().add(dialogFragment, null).commitAllowingStateLoss();
	}

	protected void hideReconnectDeviceAlert() {
		// Uses the same tag as RECONNECT_DIALOG_TAG; returns nothing when no reconnect dialog is
		// showing.
		STMessageDialogFragment fragment  = (STMessageDialogFragment) getChildFragmentManager().findFragmentByTag("ReconnectDialogTag");
		if (fragment != null) {
			fragment.dismissAllowingStateLoss();
		}
	}

	protected void showReconnectDeviceAlert(int type) {
		pauseTimer(false);

		// Only WRIST_SENSOR selects the wrist label; any other type gets the net label.
		String deviceName = getString(type == QuaviTorConstants.SensorType.WRIST_SENSOR ? R.string.wrist_string_parameter : R.string.net_string_parameter);
		String message = getString(R.string.reconnecting_device_message, deviceName);
		STMessageDialogFragment fragment = new STMessageDialogFragment();
		fragment.setArguments(new STMessageDialogFragment.Configurator(3)
				.setMessage(message)
				.setIcon(R.drawable.noconnection)
				.buildArguments());
		fragment.setCancelable(false);
		getChildFragmentManager().beginTransaction().add(fragment, RECONNECT_DIALOG_TAG).commitAllowingStateLoss();
	}

	protected void restoreState(Bundle savedInstanceState) {
		// Needs a non-null bundle; keys missing from it read as 0 or false.
		startTime = savedInstanceState.getLong(EXTRA_START_TIME);
		duration = savedInstanceState.getLong(EXTRA_DURATION);
		isTimerRunning = savedInstanceState.getBoolean(EXTRA_IS_TIMER_RUNNING);
		prevTimerCallTime = savedInstanceState.getLong(EXTRA_TIMER_CALL_TIME);
	}

	protected static final String EXTRA_START_TIME = "EXTRA_START_TIME";
	protected static final String EXTRA_DURATION = "EXTRA_DURATION";
	protected static final String EXTRA_IS_TIMER_RUNNING = "EXTRA_IS_TIMER_RUNNING";
	protected static final String EXTRA_TIMER_CALL_TIME = "EXTRA_TIMER_CALL_TIME";

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putLong(EXTRA_START_TIME, startTime);
		outState.putLong(EXTRA_DURATION, duration);
		outState.putBoolean(EXTRA_IS_TIMER_RUNNING, isTimerRunning);
		outState.putLong(EXTRA_TIMER_CALL_TIME, prevTimerCallTime);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Enables the options menu so the menu hooks in STBaseFragment run for these screens.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		foregroundService = new Intent(getActivity(), SensorForeground.class);
		// Starting the service as well as binding it keeps it running after the later unbind in
		// onDestroy.
		getActivity().startService(foregroundService);
		foregroundConnection = new ServiceConnection() {
			public void onServiceDisconnected(ComponentName name) {
			}

			public void onServiceConnected(ComponentName name, IBinder service) {
				SensorForeground.LocalBinder binder = (SensorForeground.LocalBinder) service;
				foreground = binder.getService();
				onBind();
				// The cached service is used by pauseTimer and startOrResumeTimer; onBind is
				// called before the timer is touched.
				handler.post(foreground.timeRunnable);
				if (isTimerRunning) {
					startOrResumeTimer();
				}
			}
		};
		getActivity().bindService(foregroundService, foregroundConnection, Context.BIND_AUTO_CREATE);

		if (savedInstanceState != null) {
			// Binding callbacks arrive later on the main thread, so onServiceConnected sees the
			// isTimerRunning value restored here.
			restoreState(savedInstanceState);
		}

		connectSensorsWizardDialogFragment = ConnectSensorsWizardDialogFragment.newInstance();
		connectSensorsWizardDialogFragment.setOnSensorChosenListener(onSensorChosenListener);

		IntentFilter filter = new IntentFilter();
		filter.addCategory(SensorService.INTENT_ACTION_SENSOR_STATUS_CATEGORY);
		filter.addAction(SensorService.INTENT_ACTION_WRIST_DISCONNECTED);
		filter.addAction(SensorService.INTENT_ACTION_NET_DISCONNECTED);
		filter.addAction(SensorService.INTENT_ACTION_WRIST_CONNECTED);
		filter.addAction(SensorService.INTENT_ACTION_NET_CONNECTED);
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(sensorsDisconnectsReceiver, filter);
        // Workout mode stays on until onDestroy turns it off.
        sensorService = SensorService.getSensorService(getActivity());
        sensorService.setWorkoutMode(true);
	}

	/**
	 * Called on the main thread each time the service connects, after foreground has been set.
	 */
	public abstract void onBind();

	protected void startListeningSensors() {
		// Replaces the service's single listener. Each callback switches to the UI thread and
		// needs the fragment to be attached, because getActivity() must be non-null; score and
		// shot events are ignored while the timer is paused.
		sensorService.setListener(new SensorService.SensorListener() {
			@Override
			public void onShotScored(Date scoreTime) {
				if (isTimerRunning) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onNetSensorEvent();
						}
					});

				}
			}

			@Override
			public void onShotTaken(Date scoreTime) {
				if (isTimerRunning) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The user name is read from preferences at the time of each wrist
							// event.
							onWristSensorEvent(STSharedPreferences.getInstance(getActivity()).getUserName());
						}
					});
				}
			}

			@Override
			public void onShotMissed(Date date) {

			}

			@Override
			public void onReconnecting(String type) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// "NET" maps to type 1 and anything else to 2. These must agree with
						// QuaviTorConstants.SensorType values.
						if (type.equals("NET")) {
							showReconnectDeviceAlert(1);
						} else {
							showReconnectDeviceAlert(2);
						}
					}
				});
			}

			@Override
			public void onHideConnectionMessage() {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideReconnectDeviceAlert();
					}
				});

			}

			@Override
			public void onFinalLostConnection() {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showConnectionLostAlert();
					}
				});
			}
		});
	}

	@Override
	public void onDestroy() {
        sensorService.setWorkoutMode(false);
        sensorService.setListener(null);
        sensorService.setMyMultiplayerListener(null);
		// Needs the activity to still be attached; clearing the listeners first stops callbacks
		// from arriving once the fragment is gone.
		getActivity().unbindService(foregroundConnection);
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(sensorsDisconnectsReceiver);
		super.onDestroy();
	}

	/**
	 * On a connect it resumes a paused timer and dismisses the wizard; on a disconnect it pauses,
	 * shows the wizard unless it is already visible, and plays sound 2.
	 */
	protected BroadcastReceiver sensorsDisconnectsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (SensorService.INTENT_ACTION_WRIST_CONNECTED.equals(intent.getAction())
					|| SensorService.INTENT_ACTION_NET_CONNECTED.equals(intent.getAction())) {
				if (!isTimerRunning) {
					startOrResumeTimer();
				}
				if (isAdded() && getActivity() != null) {
					connectSensorsWizardDialogFragment.dismiss();
				}
			} else if (SensorService.INTENT_ACTION_WRIST_DISCONNECTED.equals(intent.getAction())
					|| SensorService.INTENT_ACTION_NET_DISCONNECTED.equals(intent.getAction())) {
				if (isTimerRunning) {
					pauseTimer(false);
				}
				// The isVisible check keeps back-to-back wrist and net disconnects from showing
				// the same wizard instance twice.
				if (!connectSensorsWizardDialogFragment.isVisible() && isAdded() && getActivity() != null) {
					connectSensorsWizardDialogFragment.show(getActivity().getSupportFragmentManager());
				}
				if (foreground != null) {
					foreground.playSound(2, null);
				}
			}
		}
	};
	/**
	 * Called on the UI thread with the user name from preferences when a wrist shot is taken while
	 * the timer runs.
	 */
	protected abstract void onWristSensorEvent(String userName);

	protected abstract void onNetSensorEvent();

	protected abstract void onShootAwayAttemptWithLocation(String userName, int location);

	protected abstract void onShootAwayAttempt(String userName);

	protected abstract void onShootAwayScoredWithLocation(String userName, int location);

	protected abstract void onShootAwayScored(String userName);

	protected void finish() {
		// Finishes the host activity first, then detaches the listeners and unregisters the
		// receiver; onDestroy later clears the listeners and unregisters again.
		getActivity().finish();
        if (sensorService != null) {
            sensorService.setListener(null);
            sensorService.setMyMultiplayerListener(null);
        }
		if (shootawayBLEUtility != null) {
			shootawayBLEUtility.setShootAwayListener(null);
		}
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(sensorsDisconnectsReceiver);
	}

	protected void deleteWorkout() {
		// Reached from the lost-connection dialog's negative button.
		finish();
	}

	/**
	 * Stops broadcasts and shot events and pauses the timer, but leaves the activity open and the
	 * multiplayer listener set; reached from the dialog's positive button.
	 */
	protected void complete() {
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(sensorsDisconnectsReceiver);
		if (sensorService != null) {
            sensorService.setListener(null);
        }
		pauseTimer(false);
	}

	/**
	 * Picking a sensor in the wizard resumes the timer, whatever its current state.
	 */
	private ConnectSensorsWizardDialogFragment.OnSensorChosenListener onSensorChosenListener = new ConnectSensorsWizardDialogFragment.OnSensorChosenListener() {
		@Override
		public void onSensorChosen(QuavitorDevice device) {
			startOrResumeTimer();
		}
	};

	/**
	 * Non-cancelable dialog shown when the connection is lost for good; the positive button
	 * completes the workout and the negative one deletes it.
	 */
	public static class LostDevicesConnectionAlertDialogFragment extends STMessageDialogFragment {

		public static LostDevicesConnectionAlertDialogFragment newInstance(Context activity) {
			String message = activity.getString(R.string.lost_devices_connection_message_new);
			LostDevicesConnectionAlertDialogFragment dialogFragment = new LostDevicesConnectionAlertDialogFragment();
			dialogFragment.setArguments(new STMessageDialogFragment.Configurator(3)
					.setMessage(message)
					.setPositiveButtonText(activity.getString(R.string.submit_drill))
					.setNegativeButtonText(activity.getString(R.string.cancel_drill))
					.setIcon(R.drawable.noconnection)
					.buildArguments());
			dialogFragment.setCancelable(false);
			return dialogFragment;
		}

		private SensorFragment activeFragment;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The parent is cast to SensorFragment, which holds when showConnectionLostAlert adds
			// the dialog to its child fragment manager; any other parent would throw
			// ClassCastException.
			activeFragment = (SensorFragment) getParentFragment();
		}

		@Override
		protected void onNegativeClicked() {
			activeFragment.deleteWorkout();
		}

		@Override
		protected void onPositiveClicked() {
			activeFragment.complete();
		}
	}
}
