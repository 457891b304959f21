/*
 * Hosts one child fragment at a time in fragment_container and can add sensor status to it: an
 * options-menu icon for the wrist and net sensors, a strip with one row per sensor, and a
 * menu-driven SensorsPanelFragment. Content is swapped through setContent, which first turns the
 * sensor panel off. setHasSensorPanel(true) registers a local receiver for the four connect and
 * disconnect actions. Each broadcast and each resume rebuilds the menu icon and both rows from
 * SensorService queries. Toggling the strip slides mainLayout by the strip's measured height, and
 * a Handler closes it five seconds after it opens.
 */
package com.quavitor.player.common.widgets;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quavitor.player.R;
import com.quavitor.player.QuaviTorConstants;
import com.quavitor.player.common.STTextAppearanceSpan;
import com.quavitor.player.containerutils.FragmentContainerActivityBuilder2x;
import com.quavitor.player.sensorlibrary.SensorService;
import com.quavitor.player.ui.STBaseFragment;
import com.quavitor.player.ui.SensorsPanelFragment;
import com.quavitor.player.ui.sensors.setup.ChooseSensorFragment;
import com.quavitor.player.utils.PermissionsRequester;

public class ContentContainerFragment extends STBaseFragment {
    public static final String TAG = ContentContainerFragment.class.getName();

    /**
     * Built on the first showSensorsNoConnectionPanel call and reused after that; cancelled on
     * pause and on every strip toggle.
     */
    private Toast noConnectionToast;

    private View mainLayout;
    private View sensorStatusPanel;
    private TextView wristSensorStatusView;
    private TextView netSensorStatusView;
    /**
     * Tracks the slide-down strip inside this layout; isSensorPanelShowing separately tracks
     * whether SensorsPanelFragment was attached from the menu.
     */
    private boolean isSensorPanelOpened = false;
    private boolean isSensorPanelShowing = false;
    /**
     * Holds only the pending auto-close callback; removeCallbacksAndMessages(null) in
     * autoClosePanel and onPause drops every pending one.
     */
    private Handler animationHandler = new Handler();
    /**
     * True while a toggle animation runs, so toggles in between are ignored; the animation's end
     * action resets it.
     */
    private boolean isAnimatingSensorPanel;

    private SensorService sensorService;
    /**
     * Decides whether onPrepareOptionsMenu sets the indicator icon.
     */
    private boolean hasSensorPanel = false;
    private View activityIndicatorView;

/**
 * Every matching action gets the same full refresh; the receiver does not check which sensor
 * changed.
 */
private final BroadcastReceiver sensorsReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
        updateSensorStatusUI();
    }
};

    /**
     * The framework recreates fragments through this no-argument constructor.
     */
    public ContentContainerFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_content_container, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched here so it is ready before onViewCreated and onResume use it.
        sensorService = SensorService.getSensorService(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activityIndicatorView = view.findViewById(R.id.activity_indicator_view);
        mainLayout = view.findViewById(R.id.main_layout);
        sensorStatusPanel = view.findViewById(R.id.sensors_status_panel);


        wristSensorStatusView = view.findViewById(R.id.status_panel_wrist_sensor);
        // Asks for fine location permission first, and only in onSuccess starts
        // ChooseSensorFragment with the wrist sensor type and its title.
        wristSensorStatusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionsRequester.requestPermissions(getActivity(), new PermissionsRequester.OnRequestListener() {
                    @Override
                    public void onSuccess() {
                        FragmentContainerActivityBuilder2x.startWithBackButtonFragment(getContext(), ChooseSensorFragment.class,
                                ChooseSensorFragment.createArguments(QuaviTorConstants.SensorType.WRIST_SENSOR,
                                        getString(R.string.activity_wrist_sensor)));
                    }
                }, Manifest.permission.ACCESS_FINE_LOCATION);
            }
        });
        netSensorStatusView = view.findViewById(R.id.status_panel_net_sensor);
        // Same flow as the wrist row, but with NET_SENSOR and the net sensor title.
        netSensorStatusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionsRequester.requestPermissions(getActivity(), new PermissionsRequester.OnRequestListener() {
                    @Override
                    public void onSuccess() {
                        FragmentContainerActivityBuilder2x.startWithBackButtonFragment(getContext(), ChooseSensorFragment.class,
                                ChooseSensorFragment.createArguments(QuaviTorConstants.SensorType.NET_SENSOR,
                                        getString(R.string.activity_net_sensor)));
                    }
                }, Manifest.permission.ACCESS_FINE_LOCATION);
            }
        });
    }

    /**
     * Turns the sensor panel off (flag, menu, strip and receiver) before replacing whatever child
     * sits in fragment_container; commit() only schedules the transaction, so the new child
     * attaches on a later main-loop pass.
     */
    public void setContent(Fragment fragment, String tag){
        setHasSensorPanel(false);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, tag)
                .commit();
    }

    /**
     * Does nothing when a fragment with this tag is already in the child manager, so a second call
     * with the same tag keeps the existing instance and leaves the sensor panel state alone.
     */
    public void setContent(String className, Bundle args, String tag){
        FragmentManager fm = getChildFragmentManager();
        if (fm.findFragmentByTag(tag) == null){
            Fragment fragment = Fragment.instantiate(getActivity(), className, args);
            setContent(fragment, tag);
        }
    }

    @Override
    protected View getActivityIndicatorView() {
        return activityIndicatorView;
    }

    @Override
    public void setHasSensorPanel(boolean hasSensorPanel) {
        this.hasSensorPanel = hasSensorPanel;
        setHasOptionsMenu(hasSensorPanel);
        closeSensorPanel();
        // Requires the fragment to be attached, since getActivity() is dereferenced directly.
        getActivity().invalidateOptionsMenu();
        if (hasSensorPanel){
            IntentFilter filter = new IntentFilter();
            // A broadcast must carry one of the four actions below to match; the category adds no
            // further restriction for intents that carry no categories.
            filter.addCategory(SensorService.INTENT_ACTION_SENSOR_STATUS_CATEGORY);
            filter.addAction(SensorService.INTENT_ACTION_WRIST_DISCONNECTED);
            filter.addAction(SensorService.INTENT_ACTION_NET_DISCONNECTED);
            filter.addAction(SensorService.INTENT_ACTION_WRIST_CONNECTED);
            filter.addAction(SensorService.INTENT_ACTION_NET_CONNECTED);

            LocalBroadcastManager.getInstance(getContext()).registerReceiver(sensorsReceiver, filter);
        } else {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(sensorsReceiver);
        }
    }

    @Override
    public void showSensorsNoConnectionPanel() {
        // A layout is inflated on every call, but only the first one is used, because the toast is
        // built once and reused.
        View layout = View.inflate(getActivity(), R.layout.no_connection_panel_layout, null);

        if (noConnectionToast == null) {
            noConnectionToast = new Toast(getActivity());
            noConnectionToast.setView(layout);
            // Pins the toast to the top at full width, pushed down by the support action bar's
            // height so it sits below the bar, or 0 when there is no bar.
            noConnectionToast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL,
                    0,
                    getSupportActionBar() != null ? getSupportActionBar().getHeight() : 0);
            noConnectionToast.setDuration(Toast.LENGTH_SHORT);
        }

        noConnectionToast.show();
    }

    @Override
    public void onResume() {
        super.onResume();

        // An open strip is closed at once without animation when Bluetooth is on and both sensors
        // are connected; otherwise the five-second auto-close is restarted, since onPause cleared
        // it.
        if (isSensorPanelOpened) {
            if (sensorService.isBluetoothEnabled() && sensorService.isNetConnected() && sensorService.isWristConnected()) {
                toggleSensorPanel(false);
            } else {
                autoClosePanel();
            }
        }
        // Asks for fresh battery readings only for sensors that are connected while Bluetooth is
        // enabled.
        if(sensorService.isBluetoothEnabled()){
            if(sensorService.isNetConnected()){
                sensorService.getbattery("NET");
            }
            if(sensorService.isWristConnected()){
                sensorService.getbattery("WRIST");
            }
        }
        updateSensorStatusUI();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The framework calls this only after setHasOptionsMenu(true), which only
        // setHasSensorPanel(true) sets.
        inflater.inflate(R.menu.sensor_panel_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (hasSensorPanel) {
            MenuItem sensorStatusMenu = menu.findItem(R.id.sensor_status);
            // The normal icon needs both sensors; if either one is disconnected, the alert icon is
            // shown.
            boolean sensorsConnected = isBLEDeviceConnected();

            if (sensorsConnected) {
                sensorStatusMenu.setIcon(R.drawable.sensor_indicator);
            } else {
                sensorStatusMenu.setIcon(R.drawable.sensor_indicator_alert);
            }
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each tap attaches or detaches SensorsPanelFragment in the parent manager, using this
        // fragment's view id as the container, and flips the flag so the next tap does the
        // opposite.
        if (item.getItemId() == R.id.sensor_status) {
            if (isSensorPanelShowing) {
                SensorsPanelFragment.detach(getFragmentManager());
            } else {
                SensorsPanelFragment.attach(getFragmentManager(), getView().getId());
            }
            isSensorPanelShowing = !isSensorPanelShowing;
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Any visible toast is cancelled even when the toggle is then skipped because an animation is
     * running.
     */
    private void toggleSensorPanel(boolean animateToggle) {
        if (noConnectionToast != null) {
            noConnectionToast.cancel();
        }
        if (isAnimatingSensorPanel) {
            return;
        }

        // requestLayout only schedules a pass, so getMeasuredHeight returns the height from the
        // last completed measure.
        sensorStatusPanel.requestLayout();
        int sensorStatusPanelHeight = sensorStatusPanel.getMeasuredHeight();

        // Example: with a 120 px strip, opening adds +120 to mainLayout's translation and closing
        // adds -120, so the two moves cancel out.
        float yDelta = isSensorPanelOpened ? -sensorStatusPanelHeight : sensorStatusPanelHeight;
        // The animated path lasts 200 ms and blocks other toggles until it ends; the direct path
        // moves at once. In both, the opened flag flips immediately.
        if (animateToggle) {
            isAnimatingSensorPanel = true;
            mainLayout.animate()
                    .translationY(mainLayout.getTranslationY() + yDelta)
                    .setDuration(200)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            isAnimatingSensorPanel = false;
                        }
                    })
                    .start();
        } else {
            mainLayout.setTranslationY(mainLayout.getTranslationY() + yDelta);
        }
        isSensorPanelOpened = !isSensorPanelOpened;

        // Each opening schedules the close five seconds later.
        if (isSensorPanelOpened) {
            autoClosePanel();
        }
    }

    @Override
    public void onPause() {
        if (noConnectionToast != null) {
            noConnectionToast.cancel();
        }
        // Stops a pending auto-close from running while paused; onResume reschedules it if the
        // strip is still open.
        animationHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unregisters here too, in case the panel was still on when the fragment is destroyed.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(sensorsReceiver);
        super.onDestroy();
    }

    private void autoClosePanel() {
        // Clearing earlier callbacks first leaves at most one pending close. The callback rechecks
        // the flag because the strip may have been closed some other way in the meantime.
        animationHandler.removeCallbacksAndMessages(null);

        animationHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isSensorPanelOpened) {
                    toggleSensorPanel(true);
                }
            }
        }, 5000);
    }

    /**
     * Unknown sensor types count as not connected.
     */
    private boolean isSensorConnected(int sensorType){
        if(sensorType == QuaviTorConstants.SensorType.WRIST_SENSOR){
            return sensorService.isWristConnected();
        } else if(sensorType == QuaviTorConstants.SensorType.NET_SENSOR){
            return sensorService.isNetConnected();
        } else {
            return false;
        }
    }

    private boolean isBLEDeviceConnected(){
        return sensorService.isNetConnected() && sensorService.isWristConnected();
    }

    /**
     * Returns -1 for an unknown type or a sensor that is not connected; callers only ask after
     * checking the connection.
     */
    private int getSensorBatteryLevel(int sensorType){
        if(sensorType == QuaviTorConstants.SensorType.WRIST_SENSOR){
            if(sensorService.isWristConnected()){
                return sensorService.getWristBatteryValue();
            }
        } else if(sensorType == QuaviTorConstants.SensorType.NET_SENSOR){
            if(sensorService.isNetConnected()){
                return sensorService.getNetBatteryValue();
            }
        }
        return -1;
    }

    /**
     * Returns null when the sensor is not connected or the type is unknown; updateSensorPanelUI
     * treats null as not connected.
     */
    private String getConnectedSensorName(int sensorType){
        if(sensorType == QuaviTorConstants.SensorType.WRIST_SENSOR){
            if(sensorService.isWristConnected()){
                return sensorService.getConnectedWrist().getName();
            }
        } else if(sensorType == QuaviTorConstants.SensorType.NET_SENSOR){
            if(sensorService.isNetConnected()){
                return sensorService.getConnectedNet().getName();
            }
        }
        return null;
    }

    private void updateSensorStatusUI(){
        // Broadcasts can arrive after detach, when getActivity() would be null, so nothing is
        // touched unless the fragment is added.
        if(isAdded()){
            getActivity().invalidateOptionsMenu();
            updateSensorPanelUI();
        }
    }

    /**
     * For each row, a connected sensor with a name gets an orange tick at the end and the text
     * "name / battery_value", for example with level 80. Otherwise the row gets a warning icon at
     * the start, the not-found message and the find-device label.
     */
    private void updateSensorPanelUI() {
        String wristSensorName = getConnectedSensorName(QuaviTorConstants.SensorType.WRIST_SENSOR);
        String netSensorName = getConnectedSensorName(QuaviTorConstants.SensorType.NET_SENSOR);

        if(isSensorConnected(QuaviTorConstants.SensorType.WRIST_SENSOR) && wristSensorName != null){
            wristSensorStatusView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.orange_tick), null);
            wristSensorStatusView.setText(getSensorSpannable(wristSensorName, getString(R.string.battery_value, getSensorBatteryLevel(QuaviTorConstants.SensorType.WRIST_SENSOR))));
        } else {
            wristSensorStatusView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.warning), null, null, null);
            wristSensorStatusView.setText(getSensorSpannable(getString(R.string.no_wrist_sensor_found), getString(R.string.find_device_lbl)));
        }

        if(isSensorConnected(QuaviTorConstants.SensorType.NET_SENSOR) && netSensorName != null){
            netSensorStatusView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.orange_tick), null);
            netSensorStatusView.setText(getSensorSpannable(netSensorName, getString(R.string.battery_value, getSensorBatteryLevel(QuaviTorConstants.SensorType.NET_SENSOR))));
        } else {
            netSensorStatusView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.warning), null, null, null);
            netSensorStatusView.setText(getSensorSpannable(getString(R.string.no_net_sensor_found), getString(R.string.find_device_lbl)));
        }
    }

    /**
     * Builds two uppercased lines: the first is styled as a title, and the second, from the
     * newline onward, as a subtitle. Example: "Wrist" and "Find device" give "WRIST\nFIND DEVICE"
     * with a title span of 0–5 and a subtitle span of 5–17. Inclusive bounds make text inserted at
     * a span's edge take on its style.
     */
    private Spannable getSensorSpannable(String text, String subText) {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        builder.append(text.toUpperCase());
        STTextAppearanceSpan textAppearanceSpan = new STTextAppearanceSpan(getActivity(), R.style.sensor_panel_title_text_appearance);
        STTextAppearanceSpan subTextAppearanceSpan = new STTextAppearanceSpan(getActivity(), R.style.sensor_panel_subtitle_text_appearance);

        builder.setSpan(textAppearanceSpan, 0, builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        builder.append("\n");
        builder.append(subText.toUpperCase());
        builder.setSpan(subTextAppearanceSpan, text.length(), builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return builder;
    }

    /**
     * No-op when the strip is closed; otherwise animates it shut, unless an animation is already
     * running, in which case toggleSensorPanel ignores the call.
     */
    public void closeSensorPanel() {
        if (!isSensorPanelOpened) {
            return;
        }

        toggleSensorPanel(true);
    }
}
